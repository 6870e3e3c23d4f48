/*
 * Screen for naming a new collab, choosing its members and posting it to the server. onCreateView
 * binds the views, colours the create button by whether the trimmed name is empty, and wires
 * clicks to index-based router listeners that are given this fragment. The static methods take the
 * fragment as an explicit argument and work on its selectedPeople list, which addPeople fills,
 * removePerson trims and the background CreateCollabTask reads to build the request. On a 200 or
 * 201 reply the new stream opens in ChatActivity and the host activity finishes; other replies
 * show an error toast.
 */
package app.collab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.CreateCollabActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AwCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.helpers.CommonHelper;

import app.adapter.ContactListAdapter;
import app.api.ApiRequests;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.sync.SyncDataParser;
import app.listeners.ActionClickRouter;
import app.listeners.ActivityClickRouter;
import app.listeners.CommonActivityClickRouter;
import app.listeners.ToolbarClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollabFragment extends Fragment {

    private LatoEditText nameInput;
    private LatoTextView createButton,peopleCountText,doneButton;

    private AppCompatImageView backButton;

    private FragmentActivity activity;
    private Context context;
    private SharedPreferences preferences;
    private CommonHelper commonHelper;
    /**
     * Passed to the members adapter together with the list; built with this fragment in
     * onCreateView.
     */
    private RecentItemClickListener selectionHelper;

    // UI elements and data holders for selected people
    private LinearLayout addPeopleLayout;
    private RecyclerView membersList;
    /**
     * Created with the fragment, so it is never null; the members adapter is built over it and
     * CreateCollabTask reads it when building the request.
     */
    private ArrayList<EntityJDO> selectedPeople = new ArrayList<>();
    private ContactListAdapter membersAdapter;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate( R.layout.fragment_create_collab,container,false );

        nameInput=view.findViewById( R.id.collab_name_input );
        createButton =view.findViewById( R.id.create_button );
        peopleCountText=view.findViewById( R.id.members_count_text );
        doneButton =view.findViewById( R.id.done_button );
        addPeopleLayout =view.findViewById( R.id.add_people_layout );
        membersList =view.findViewById( R.id.members_list );


        backButton=view.findViewById(R.id.back_button);

        // Context, activity, helper and preferences are only set here, so the static methods and
        // the task rely on onCreateView having run first.
        context=getContext();
        activity=getActivity();
        commonHelper=new CommonHelper();
        preferences=new PreferenceStore( context ).getPreferences();
        selectionHelper=new RecentItemClickListener( this );

        nameInput.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than the s argument and trims it, so a name of only
                // spaces counts as empty and keeps the hint colour.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    createButton.setTextColor( context.getResources().getColor( R.color.text_color_hint ) );
                } else {
                    createButton.setTextColor( context.getResources().getColor( R.color.app_blue ) );
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        } );
        // Each router gets this fragment and a fixed index that selects which action it performs.
        createButton.setOnClickListener(new ToolbarClickListener(this, 20));
        addPeopleLayout.setOnClickListener(new ActivityClickRouter(this, 19));
        doneButton.setOnClickListener(new ActionClickRouter(this, 14));
        backButton.setOnClickListener(new CommonActivityClickRouter(this, 11));

        return  view;
    }

    public static void goBack(CollabFragment output){
        output.activity.onBackPressed();
    }

    public static void createCollab(CollabFragment output){
        String name = output.nameInput.getText().toString().trim();
        // A blank name returns silently with no toast; the button colour set in onTextChanged is
        // the only cue.
        if (name.isEmpty()) return;

        // Require at least one member to create a collab
        if (output.selectedPeople.size() < 1) {
            CallDialogs.showToast( output.context, "Add at least one person to create a collab"  );
            return;
        }

        // The task starts only when the network check passes, and runs on the shared thread pool
        // rather than the serial default executor.
        if(output.commonHelper.isNetworkAvailable( output.context )){
            output.new CreateCollabTask( name ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            CallDialogs.showToast( output.context, "There is no internet connection" );
        }
    }

    public static void sendSelectedPeople(CollabFragment output){
        ArrayList<EntityJDO> list = output.selectedPeople;
        FragmentActivity activity = output.activity;
        // A copy of the list is handed over, so the receiving activity gets its own ArrayList; any
        // other host activity type receives nothing.
        if (activity instanceof SearchActivity)
            ((SearchActivity) activity).updateListFragment( new ArrayList<EntityJDO>( list ) );
        else if (activity instanceof CreateCollabActivity) {
            ((CreateCollabActivity) activity).showContactsFragment( new ArrayList<EntityJDO>( list ) );
        }
    }

    public static void removePerson(CollabFragment output, int pos){
        ArrayList<EntityJDO> list = output.selectedPeople;
        // deselect the person before removing it
        EntityJDO person = list.get( pos );
        person.setSelected( false );
        list.remove( pos );
        // Only CreateCollabActivity is told of the change, and it receives the live list rather
        // than a copy.
        if (output.activity instanceof CreateCollabActivity) {
            ((CreateCollabActivity) output.activity).updateContacts( list );
        }
        output.refreshAdapter();
        // The count follows the list size: removing one of three people shows "2 People".
        output.peopleCountText.setText( list.size() + " People" );
    }

    public static void submitPeople(CollabFragment output){
        ArrayList<EntityJDO> list = output.selectedPeople;
        FragmentActivity activity = output.activity;
        // Same hand-off as sendSelectedPeople: a copy goes to SearchActivity or
        // CreateCollabActivity.
        if (activity instanceof SearchActivity)
            ((SearchActivity) activity).updateListFragment( new ArrayList<EntityJDO>( list ) );
        else if (activity instanceof CreateCollabActivity) {
            ((CreateCollabActivity) activity).showContactsFragment( new ArrayList<EntityJDO>( list ) );
        }
    }

    private void refreshAdapter() {
        // The first call creates the adapter and layout manager over selectedPeople; later calls
        // only notify the existing adapter, so the list must be changed in place rather than
        // reassigned.
        if (membersAdapter == null) {
            membersAdapter = new ContactListAdapter( context, selectedPeople, selectionHelper, true );
            membersList.setLayoutManager( new LinearLayoutManager( context ) );
            membersList.setAdapter( membersAdapter );
        } else {
            membersAdapter.notifyDataSetChanged();
        }
    }
    public final void clearPeople() {
        selectedPeople.clear();
        refreshAdapter();
    }

    public final void addPeople(ArrayList<EntityJDO> members) {
        // Replaces rather than appends: the current selection is cleared and the given members
        // copied in, so a duplicate entity in members appears twice.
        selectedPeople.clear();
        selectedPeople.addAll( members );
        peopleCountText.setText( selectedPeople.size() + " People" );
        refreshAdapter();
        nameInput.requestFocus();
    }

    /**
     * Creates the collab off the UI thread: shows a progress dialog, posts the request in the
     * background, then handles the reply on the UI thread. As an inner class it reads
     * selectedPeople, preferences and context from the enclosing fragment.
     */
    private final class CreateCollabTask extends android.os.AsyncTask<Void, Void, HttpHelper> {

        String collabName;
        Dialog progressDialog;

        public CreateCollabTask (String name){
            this.collabName=name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog is dismissed first in onPostExecute, on both the success and failure
            // paths.
            progressDialog = CallDialogs.showProgressDialog( context, "Creating Collab" );
        }

        @Override
        protected HttpHelper doInBackground(Void... params) {
            try {
                // Build JSON request with selected member IDs
                java.util.List<String> memberIds = new ArrayList<>();
                for (EntityJDO person : selectedPeople) {
                    memberIds.add( person.getID() );
                }
                java.util.Map<String, Object> body = new java.util.HashMap<>();
                body.put( "name", collabName );
                body.put( "public", false );
                body.put( "members", memberIds );
                // Jackson turns the map into a JSON object such as
                // {"name":"Team","public":false,"members":["a","b"]}; HashMap does not fix key
                // order.
                String content = (new ObjectMapper()).writeValueAsString( body );
                // A missing token or account id falls back to an empty string rather than failing
                // here.
                String accessToken = preferences.getString( "fullAuth_accessToken", "" );
                String acc_id = preferences.getString( "account_id", "" );
                return ApiRequests.postToUser( accessToken,acc_id,content );
            } catch (Exception e) {SentryReporter.SentryEvents.captureException(e); e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(HttpHelper response) {
            super.onPostExecute( response );
            progressDialog.dismiss();
            // Only 200 and 201 count as success; a null response or any other status, such as 400
            // or 500, takes the failure branch.
            if (response != null && (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201)) {
                try {
                    JSONObject jsonObject = new JSONObject( response.getResponseData() );
                    JSONObject jsonDataObject = jsonObject.getJSONObject( "data" );

                    SyncDataParser dataParser = new SyncDataParser();
                    // The reply's data object is parsed into a collection, and the first stream's
                    // id loads the stored entity passed to the chat screen.
                    AwCollection aw_collection = dataParser.parseStream( context, jsonDataObject );
                    EntityJDO ent = new StreamDao( context ).getStreamByGroupId( aw_collection.getStreamJDOList().get( 0 ).getId() );

                   AnalyticsTracker.getInstance(context).sendEvent("Collab Creation","Success","");

                    Intent intent = new Intent( context, ChatActivity.class );
                    intent.putExtra( "entity", ent );
                    startActivity( intent );
                    // After the chat screen starts, the host list is refreshed or its contacts
                    // reset, then the host activity finishes.
                    if (activity instanceof SearchActivity)
                        ((SearchActivity) activity).refreshList();
                    else if (activity instanceof CreateCollabActivity)
                        ((CreateCollabActivity) activity).resetContacts();
                    activity.finish();
                } catch (JSONException e) { SentryReporter.SentryEvents.captureException(e);  e.printStackTrace();  }
            } else {
                AnalyticsTracker.getInstance(context).sendEvent("Collab Creation","Failure","");
                CallDialogs.showToast( context,"Something went wrong" );
            }
        }
    }
}
