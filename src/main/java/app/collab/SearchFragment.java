/*
 * Fragment that lists recent conversations and searches contacts, showing either list through one
 * ContactsAdapter backed by shownEntities. On creation it loads recents with RecentsLoader when a
 * network is active. Offline, it replays the cached "recent_chatted_list" JSON through the same
 * onPostExecute. Each text change calls filterRecents, which either restores recentChats for a
 * blank query or passes the query and the setRecents corpus to ContactSearch, whose callback lands
 * in showSearchResults. ContactFetchTask pages through the remote person search and streams each
 * page into shownEntities, and every path ends in refreshAdapter. Row taps reach onItemClick,
 * which records a recent chat, broadcasts updates and opens a chat for the entity's type.
 */
package app.collab;

import app.api.ApiRequests;
import app.api.InteractionApi;
import app.adapter.ContactsAdapter;
import app.callbacks.ContactSelectionListener;
import app.chat3.ChatSupportManager;
import app.chat.sync.ContactConverter;
import app.listeners.ActionClickListener;
import app.listeners.ActivityClickListener;
import app.listeners.CommonActivityClickRouter;
import app.listeners.ContextMenuClickListener;
import app.listeners.DispatchClickListener;
import filters.SearchFilter;
import app.settings.SocketManager;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.ChatSupportContactFetcher;
import app.chat.ContactSearch;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ContactSelectionListener because refreshAdapter passes this fragment to the adapter
 * as its row-tap listener, so taps arrive in onItemClick.
 */
public class SearchFragment extends Fragment implements ContactSelectionListener {
    public LatoEditText searchInput;
    private LinearLayout sectionLayout, customerLayout;
    private Context context;
    private SharedPreferences prefs;
    private RecyclerView resultsList;
    /**
     * Set once in onCreateView from the voice client's default business number. Together with the
     * is_customer_enabled preference, it decides whether the customer row may be shown.
     */
    boolean hasBusinessNumber = false;
    private LatoTextView noResultText, titleText, clearButton, customerLabel;
    private RelativeLayout loadingLayout;
    private AppCompatImageView voiceButton;

    private FragmentActivity activity;

    private InteractionApi contactApi;
    private ChatHelper utils;
    /**
     * Local matcher that filterRecents hands the query and the recents corpus to; results come
     * back through a callback rather than a return value.
     */
    private ContactSearch searchTask;
    private ContactsAdapter resultsAdapter;
    /**
     * Search corpus supplied by setRecents; while it is empty, filterRecents does nothing at all.
     */
    private ArrayList<EntityJDO> recents = new ArrayList<>();
    /**
     * Recent conversations from RecentsLoader or from the cached preference, shown whenever the
     * query is blank.
     */
    private ArrayList<EntityJDO> recentChats = new ArrayList<>();
    /**
     * The list the adapter holds directly. It is only cleared and refilled in place, never
     * replaced, so notifyDataSetChanged in refreshAdapter sees every change.
     */
    private ArrayList<EntityJDO> shownEntities = new ArrayList<>();
    private ObjectMapper mapper;
    /**
     * Trimmed search text passed to the adapter as its search query; null while recents are shown.
     */
    private String query = null;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentReviewOrder = inflater.inflate(R.layout.search_activity_layout, container, false);
        context = getContext();
        activity = getActivity();
        searchInput = fragmentReviewOrder.findViewById(R.id.searchActivityEditText);
        titleText = fragmentReviewOrder.findViewById(R.id.customPageTitle);
        clearButton = fragmentReviewOrder.findViewById(R.id.seachActivitySearchClearButton);
        customerLabel = fragmentReviewOrder.findViewById(R.id.customerHeader);
        resultsList = fragmentReviewOrder.findViewById(R.id.contactListSearchResults);
        voiceButton = fragmentReviewOrder.findViewById(R.id.searchActivityVoiceButton);
        sectionLayout = fragmentReviewOrder.findViewById(R.id.sectionViewLayout);
        customerLayout = fragmentReviewOrder.findViewById(R.id.customerViewLayout);
        noResultText = fragmentReviewOrder.findViewById(R.id.noContactsFoundText);
        loadingLayout = fragmentReviewOrder.findViewById(R.id.loadingLayout);
        prefs = new PreferenceStore(context).getPreferences();
        contactApi = new InteractionApi();
        utils = new ChatHelper();
        mapper = new ObjectMapper();
        searchTask = new ContactSearch();
        // The spinner stays up and the list hidden until RecentsLoader.onPostExecute swaps them.
        loadingLayout.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Online, conversations are fetched in the background. Offline, the cached JSON is parsed
        // and onPostExecute is called directly on this thread, so the same merge and display path
        // runs. If the cache cannot be parsed, only the stack trace is printed and the spinner
        // remains.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            new RecentsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            try {
                List<EntityJDO> recentChatted = new ObjectMapper().readValue(prefs.getString("recent_chatted_list", "[]"), new EntityListTypeRef());
                new RecentsLoader().onPostExecute(recentChatted);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Any exception from the voice client leaves hasBusinessNumber false, which hides the
        // customer row below.
        try {
            String lastNumber = VoiceClient.client().getDefaultBusinessNumber(getContext());
            hasBusinessNumber = lastNumber != null && !lastNumber.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The customer row needs both the preference (default true) and a non-empty business
        // number.
        if (prefs.getBoolean("is_customer_enabled", true) && hasBusinessNumber) {
            customerLayout.setVisibility(View.VISIBLE);
        } else {
            customerLayout.setVisibility(View.GONE);
        }
        // When is_well_received_enable (default false) is on, the section row stays hidden;
        // filterRecents only re-shows it when the flag is off.
        if(prefs.getBoolean("is_well_received_enable",false)){
            sectionLayout.setVisibility(View.GONE);
        }else{
            sectionLayout.setVisibility(View.VISIBLE);
        }
        //region button click
        voiceButton.setOnClickListener(new CommonActivityClickRouter(this, 13));
        customerLabel.setOnClickListener(new ActivityClickListener(this,17));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters; filterRecents reads the field itself rather than
                // using s.
                filterRecents(SearchFragment.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
        sectionLayout.setOnClickListener(new DispatchClickListener(this,16));
        customerLayout.setOnClickListener(new ContextMenuClickListener(this,15));
        //endregion
        clearButton.setOnClickListener(new ActionClickListener(this,13));
        return fragmentReviewOrder;
    }

    /**
     * Hides the soft keyboard, then runs the host activity's back handling.
     */
    public static void closeSearch(SearchFragment self){
        ChatHelper.hideKeyboard(self.getActivity());
        self.activity.onBackPressed();
    }

    //region onActivity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A recognizer result puts its first transcription into the field, which fires the
        // TextWatcher and so runs a search; the cursor is then moved to the end. A successful
        // result for request 1011, which startNewSms uses, closes this screen.
        if (requestCode == (1010) && resultCode == Activity.RESULT_OK && data != null) {
            // perform search
            ArrayList<String> voiceSearchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchInput.setText(voiceSearchList.get(0));
            searchInput.setSelection(voiceSearchList.get(0).length());
        } else if (requestCode == (1011) && resultCode == Activity.RESULT_OK) {
            activity.onBackPressed();
        }
    }//endregion

    /**
     * Requires the host activity to be a SearchActivity, because of the cast.
     */
    public static void resetSearchActivity(SearchFragment self){
        ((SearchActivity)self.activity).showListFragment();
    }

    //region fetch recents || tasks
    private final class RecentsLoader extends AsyncTask<Void, Void, List<EntityJDO>> {
        /**
         * The DAOs are created in onPreExecute and then used in doInBackground. results gathers
         * entities in the order the server lists conversations.
         */
        ContactDao contactDao;
        StreamDao streamDao;
        ContactMethodDao contactMethodDao;
        ArrayList<EntityJDO> results = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contactDao = new ContactDao(context);
            streamDao = new StreamDao(context);
            contactMethodDao = new ContactMethodDao(context);
        }

        @Override
        protected List<EntityJDO> doInBackground(Void... params) {
            try {
                // With no stored access token no request is made, and the empty list makes
                // onPostExecute fall back to the cached list.
                String accessToken = prefs.getString("fullAuth_accessToken", "");
                if (accessToken.trim().isEmpty()) return new ArrayList<>();
                HttpHelper helper = ApiRequests.getAccountDetails(accessToken);
                // A body is parsed only for status 200 or 201 with "ok" true and a
                // data.conversations array; any other response leaves results empty.
                if (helper.getResponseStatusCode() == HttpURLConnection.HTTP_OK || helper.getResponseStatusCode() == HttpURLConnection.HTTP_CREATED) {
                    if (helper.getResponseData() != null) {
                        JSONObject obj = new JSONObject(helper.getResponseData());
                        boolean ok = obj.has("ok") && obj.getBoolean("ok");
                        if (ok && obj.has("data")) {
                            JSONObject data = obj.getJSONObject("data");
                            if (data != null && data.has("conversations")) {
                                JSONArray convArray = data.getJSONArray("conversations");
                                if (convArray != null && convArray.length() > 0) {
                                    String user = prefs.getString("id", "");
                                    for (int i = 0; i < convArray.length(); i++) {
                                        JSONObject currentObj = convArray.getJSONObject(i);
                                        String convID = currentObj.has("convId") ? currentObj.getString("convId") : "";
                                        // Conversations without a convId are skipped. DIRECT and
                                        // CUSTOMER types (any case) resolve to the other
                                        // participant; every other type is treated as a group
                                        // stream.
                                        if (!convID.equals("")) {
                                            if (currentObj.has("convType") && (currentObj.getString("convType").equalsIgnoreCase("DIRECT") || currentObj.getString("convType").equalsIgnoreCase("CUSTOMER"))) {
                                                //conversation
                                                String contactID = utils.getOtherParticipantId(convID, user);
                                                // The contact is taken from the socket cache first,
                                                // then the local database, then the server. The
                                                // first non-null source wins, and a contact found
                                                // nowhere is dropped.
                                                if (!contactID.equalsIgnoreCase("")) {
                                                    EntityJDO contact = SocketManager.cachedEntities.get(contactID);
                                                    if (contact == null) contact = contactDao.findEntityById(contactID);
                                                    if (contact == null) contact = ApiRequests.loadCustomer(context, contactID);
                                                    if (contact != null) {
                                                        //success - updating entity
                                                        if (contact.getContactMethods().size() == 0) {
                                                            // A contact with no contact methods gets them from
                                                            // the local contact-method table by its ID.
                                                            contact.setContactMethods(contactMethodDao.getContactMethods(contact.getID()));
                                                        }
                                                        results.add(contact);
                                                    }
                                                    Objects.toString(contact);
                                                }
                                            } else {
                                                //group chat
                                                EntityJDO stream = streamDao.getStreamByGroupId(convID);
                                                // A group stream comes from the local table by group
                                                // ID, with a server fetch as fallback.
                                                if (stream == null) stream = ApiRequests.fetchStream(context, convID);
                                                if (stream != null) results.add(stream);
                                                Objects.toString(stream);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                // A network or JSON failure ends the loop, but the entities gathered before it are
                // still returned.
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<EntityJDO> entityJDO) {
            super.onPostExecute(entityJDO);
            // A non-empty result overwrites the cached recent_chatted_list and recentChats. A null
            // or empty result reloads recentChats from that cache instead.
            if (entityJDO != null && entityJDO.size() > 0) {
                //clear old and save to sp
                try {
                    prefs.edit().putString("recent_chatted_list", new ObjectMapper().writeValueAsString(entityJDO)).apply();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                recentChats.clear();
                recentChats.addAll(entityJDO);
            } else {
                ArrayList recentList = new ArrayList<>();
                try {
                    recentList.addAll(new ObjectMapper().readValue(prefs.getString("recent_chatted_list", "[]"), new EntityListTypeRef()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recentChats.clear();
                // A cached list of exactly one element is dropped when that element is a String;
                // lists of any other size are taken as they are.
                if (recentList.size() == 1) {
                    if (!recentList.get(0).getClass().getSimpleName().equals("String")) {
                        recentChats.addAll(recentList);
                    }
                } else {
                    recentChats.addAll(recentList);
                }
            }
            ((SearchActivity)activity).mergeEntities(recentChats);
            // The stored support user, if any, is moved or inserted at the front. The move relies
            // on EntityJDO equality, since getRecentUser parses a fresh object on every call.
            if (getRecentUser() != null) {
                if (recentChats.contains(getRecentUser())) {
                    recentChats.remove(getRecentUser());
                    recentChats.add(0, getRecentUser());
                } else {
                    recentChats.add(0, getRecentUser());
                }
            }
            // shownEntities is refilled from recentChats, then the spinner is swapped for the
            // list.
            shownEntities.clear();
            shownEntities.addAll(recentChats);
            loadingLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            refreshAdapter(false);
        }
    }

    /**
     * Nothing changes on screen until setRecents has supplied a non-empty corpus.
     */
    static void filterRecents(SearchFragment self){
        ArrayList<EntityJDO> shown = self.shownEntities;
        ArrayList<EntityJDO> recents = self.recents;
        if (recents.size() > 0) {
            ArrayList<EntityJDO> filtered = new ArrayList<>();
            String userInput = self.searchInput.getText().toString().toLowerCase();
            boolean isValidPhoneNumber = self.utils.isNumeric(userInput);
            // A blank or whitespace-only query returns to the recents view: query is cleared, and
            // the customer and section rows follow the same rules as onCreateView. The customer
            // label is hidden and recentChats is shown under the "Recents" title.
            if (userInput.equalsIgnoreCase("") || userInput.trim().equalsIgnoreCase("")) {
                //recent chats
                self.query = null;
                if (self.prefs.getBoolean("is_customer_enabled", true) && self.hasBusinessNumber) {
                    self.customerLayout.setVisibility(View.VISIBLE);
                } else {
                    self.customerLayout.setVisibility(View.GONE);
                }
                if(!self.prefs.getBoolean("is_well_received_enable",false)) {
                    self.sectionLayout.setVisibility(View.VISIBLE);
                }
                self.customerLabel.setVisibility(View.GONE);
                shown.clear();
                shown.addAll(self.recentChats);
                self.titleText.setText("Recents");
                self.refreshAdapter(false);
            } else {
                //search contact
                self.query = userInput.trim();
                long networkStartTime = System.currentTimeMillis();
                long networkCompleteTime = System.currentTimeMillis();
                // ContactSearch receives the trimmed query. Its callback passes the untrimmed
                // lower-cased input to showSearchResults, which uses it only for the length check
                // on the customer label.
                self.searchTask.search(self.query,recents,(entityResults -> showSearchResults(self, userInput, (List<EntityJDO>) entityResults)));
            }
        }
    }
    //endregion

    //region fetch contacts - if online
    private final class ContactFetchTask extends AsyncTask<Void,List<EntityJDO>, Boolean> {
        String searchText;
        /**
         * firstUpdate makes the first published page replace the displayed list and close the
         * progress dialog; later pages append to it.
         */
        boolean firstUpdate = true;
        Dialog progressDialog;
        ContactCollection collection;

        public ContactFetchTask(String searchText) {
            this.searchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CallDialogs.showProgressDialog(context,"Fetching contacts...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                boolean isFHIR = prefs.getBoolean("is_fhir", false);
                String searchFilter = searchText;
                String searchType = "ALL";
                // cursor is null for the first page; each later request sends the cursor from the
                // previous response.
                String cursor = null;
                if (isFHIR) {
                    // FHIR accounts search by SearchFilter.forType(2) for numeric input and
                    // forType(1) otherwise. Other accounts always use "ALL".
                    searchType = utils.isNumeric(searchFilter) ? SearchFilter.forType(2) : SearchFilter.forType(1);
                }
                // Pages are requested until the server stops returning a new, non-empty cursor.
                // Example: responses with cursors "a", then "b", then "b" again give three
                // requests, and the repeated "b" ends the loop. A non-200 status also ends it.
                do {
                    //request
                    HttpHelper httpHelper = contactApi.searchPersons(prefs.getString("account_id", ""), searchFilter, searchType, prefs.getString("fullAuth_accessToken", ""), cursor);
                    //processing response
                    if (httpHelper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                        // The data.customers array is parsed as CUSTOMER contacts, and the page is
                        // written to the local contact and contact-method tables before it is
                        // published.
                        String responseData = httpHelper.getResponseData();
                        JSONObject resp = new JSONObject(httpHelper.getResponseData());
                        //converting to JDO
                        collection = ContactConverter.parseContactArray(resp.getJSONObject("data").getJSONArray("customers").toString(), EntityJDO.ContactType.CUSTOMER);
                        //saving to db
                        new ContactDao(context).insertContacts(collection.getContactList());
                        new ContactMethodDao(context).insertContactMethods(collection.getContactMethodList());
                        //checking cursor
                        if (resp.getJSONObject("data").has("cursor") && (cursor == null || !cursor.equals(resp.getJSONObject("data").getString("cursor")))) {
                            cursor = resp.getJSONObject("data").getString("cursor");
                            //checking if it's valid
                            if (cursor.isEmpty()) {
                                cursor = null;
                            }
                        } else {
                            cursor = null;
                        }
                        //unknown contacts are named after their active phone number
                        List<EntityJDO> contacts = collection.getEntityList();
                        for (EntityJDO contact : contacts) {
                            if (contact.getFirstName().equalsIgnoreCase("unknown")) {
                                // Only the first matching phone method is used; a contact with no
                                // ACTIVE, non-empty phone keeps its name.
                                for (ContactMethod method : contact.getContactMethods()) {
                                    if (method.getStatus().equalsIgnoreCase("ACTIVE") && method.getValue() != null && !method.getValue().equals("") && method.getType().equals("phone")) {
                                        contact.setFirstName(method.getValue());
                                        break;
                                    }
                                }
                            }
                        }
                        // publishProgress hands the page to onProgressUpdate on the UI thread
                        // while the loop continues with the next request.
                        publishProgress(contacts);
                    } else {
                        cursor = null;
                    }
                } while (cursor != null);
                return true;
            } catch (Exception e) {
                // Any exception, including a missing data or customers key, is reported through
                // SentryReporter and ends the whole fetch with false. Pages already published stay
                // shown.
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(List<EntityJDO>[] values) {
            super.onProgressUpdate(values);
            shownEntities.size();
            if (firstUpdate) {
                firstUpdate = false;
                shownEntities.clear();
                shownEntities.size();
                //stopping progress dialog
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            // Passing true lets an empty result set the "No result found" text in refreshAdapter.
            shownEntities.addAll(values[0]);
            shownEntities.size();
            refreshAdapter(true);
            customerLabel.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            //stopping progress dialog
            if (progressDialog.isShowing()) {
                // The dialog is still showing here only when no page was ever published; otherwise
                // onProgressUpdate already cancelled it.
                progressDialog.dismiss();
            }
        }
    }//endregion

    /**
     * Searches with the field's current trimmed text. Without an active connection it only shows a
     * toast and starts nothing.
     */
    public static void fetchContactsIfOnline(SearchFragment self){
        ConnectivityManager cm = (ConnectivityManager) self.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            self.new ContactFetchTask(self.searchInput.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            CallDialogs.showToast(self.context,"There is no internet connection");
        }
    }

    //region recently_viewed
    private void broadcastRecentlyViewed(EntityJDO model) {
        // Sends the entity in a Bundle under "entity", nested as the "bundle_detail" extra, on the
        // local broadcast action "recently_viewed_entity".
        Intent entityIntent = new Intent("recently_viewed_entity");
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", model);
        entityIntent.putExtra("bundle_detail", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(entityIntent);
    }//endregion

    public static void showSearchResults(SearchFragment self, String userInput, List<EntityJDO> entityResults) {
        // Each result whose ID has a cached socket entity takes that entity's presence before the
        // shown list is replaced; other results keep their own presence.
        ArrayList<EntityJDO> shown = self.shownEntities;
        long networkCompleteTime = System.currentTimeMillis();
        /*loading user presence*/
        for (int i = 0; i < entityResults.size(); i++) {
            EntityJDO cachedEntity = SocketManager.cachedEntities.get(entityResults.get(i).getID());
            if (cachedEntity != null) {
                entityResults.get(i).setPresenceJDO(cachedEntity.getPresenceJDO());
            }
        }
        shown.clear();
        shown.addAll(entityResults);
        self.titleText.setText("Results");
        // Search results hide both the section and customer rows. The customer label appears only
        // when customers are enabled and ChatHelper.isLongEnough accepts the input.
        self.sectionLayout.setVisibility(View.GONE);
        self.customerLayout.setVisibility(View.GONE);
        if (self.prefs.getBoolean("is_customer_enabled", true)) {
            if (ChatHelper.isLongEnough(userInput)) {
                self.customerLabel.setVisibility(View.VISIBLE);
            } else {
                self.customerLabel.setVisibility(View.GONE);
            }
        } else {
            self.customerLabel.setVisibility(View.GONE);
        }
        self.refreshAdapter(false);

    }

    public static void closeSearchActivity(SearchFragment self) {
        ((SearchActivity)self.activity).showListFragment();

    }

    /**
     * A single space is the absent default, so an unset key returns null without parsing. A stored
     * value that fails to parse also gives null.
     */
    private EntityJDO getRecentUser(){
        if (!prefs.getString("support_recent_user", " ").equals(" ")) {
            try {
                return mapper.readValue(prefs.getString("support_recent_user", " "), new EntityTypeRef());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //region onItemClick
    @Override
    public void onItemClick(View v, int position) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
        // Out-of-range positions are ignored. A valid tap resets the entity's recent priority to
        // 0, saves it as a recent chat and broadcasts recents_chat_update before routing by user
        // type.
        if (position >= 0 && position < shownEntities.size()) {
            EntityJDO clickedContact = shownEntities.get(position);
            //updating contact - priority
            clickedContact.getRtmRecentJDO().setPriority(0);
            //saving to recent - chats method
            new ChatHelper(context).saveRecentChat(clickedContact);
            Intent intent = new Intent();
            intent.putExtra("recent_chat_update", true);
            intent.setAction("recents_chat_update");
            LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
            // For customers with no default business number, the chat opens with need_early_access
            // and the method returns before finish, so this screen stays open. With a number, an
            // SMS event is tracked first.
            if (clickedContact.getUserType() != null && clickedContact.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                //customers
                broadcastRecentlyViewed(clickedContact);
                String defaultOfficeNumber = null;
                try {
                   defaultOfficeNumber = VoiceClient.client().getDefaultBusinessNumber(context);
                }catch (Exception e){e.printStackTrace();}
                if (defaultOfficeNumber == null) {
                    startActivity(new Intent(context, ChatActivity.class).putExtra("entity", clickedContact).putExtra("need_early_access", true));
                    return;
                } else {
                    tracker.sendEvent("SMS Chat", "From Search", "");
                    startActivity(new Intent(context, ChatActivity.class).putExtra("entity", clickedContact));
                }

            } else if (clickedContact.getUserType() != null && clickedContact.getUserType() == EntityJDO.ContactType.SUPPORT) {
                //support
                new PreferenceStore(context).putValue(true, "support_contact_is_pinned");
                tracker.sendEvent("Support Channel", "Open", "");
                broadcastRecentlyViewed(clickedContact);
                if(!prefs.getString("support_recent_user", "").isEmpty()) {
                    try {
                        EntityJDO recentSupportUser = new ObjectMapper().readValue(prefs.getString("support_recent_user", ""), EntityJDO.class);
                        ChatSupportManager.getInstance(context).startChat(new ChatSupportContactFetcher(context).getCurrentUserInfo(), recentSupportUser.getPhotoID(), recentSupportUser.getFirstName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (clickedContact.getUserType() != null && clickedContact.getUserType() != EntityJDO.ContactType.SUPPORT) {
                // Every other typed entity opens ChatActivity, tracked as a direct chat for
                // CONTACT entities and a collab chat otherwise. An entity with a null user type
                // gets only the recent-chat update above.
                broadcastRecentlyViewed(clickedContact);
                if (clickedContact.getType() == EntityJDO.EntityType.CONTACT) {
                    tracker.sendEvent("Direct Chat", "From Search", "");
                } else {
                    tracker.sendEvent("Collab Chat", "From Search", "");
                }
                startActivity(new Intent(context, ChatActivity.class).putExtra("entity", clickedContact));
            }
            // Every valid tap except the customer early-access case closes this activity with the
            // slide animation.
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
        }
    }//endregion

    //region populate results
    public final void refreshAdapter(Boolean fromNetwork) {
        // The adapter is created once around shownEntities itself, so later calls only update the
        // query and notify it. The recycled view pool is cleared first so old row views are
        // discarded.
        resultsList.getRecycledViewPool().clear();
        ArrayList<EntityJDO> shown = shownEntities;
        shown.size();
        shown.removeAll(new ArrayList<>());
        if (resultsAdapter == null) {
            resultsAdapter = new ContactsAdapter(context, shown, this);
            resultsAdapter.setSearchQuery(query);
            LinearLayoutManager contactLayoutManager = new LinearLayoutManager(context);
            resultsList.setLayoutManager(contactLayoutManager);
            resultsList.setAdapter(resultsAdapter);
        } else {
            resultsAdapter.setSearchQuery(query);
            resultsAdapter.notifyDataSetChanged();
        }
        // An empty list hides the RecyclerView and shows noResultText. Only network-driven
        // refreshes set its text to "No result found "; other refreshes keep whatever text it
        // already had.
        if (shown.size() > 0) {
            resultsList.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
        } else {
            if (fromNetwork) {
                noResultText.setText("No result found ");
            }
            noResultText.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        }
    }
    //endregion

    public static void startNewSms(SearchFragment self) {
        // Tracks the event, then opens ChatActivity in new-SMS mode with request code 1011, the
        // code onActivityResult answers by going back.
        AnalyticsTracker.getInstance(self.activity).sendEvent("SMS", "New SMS", "");
        Intent intent = new Intent(self.context, ChatActivity.class);
        intent.putExtra("new_sms", true);
        self.activity.startActivityForResult(intent, 1011);
        self.activity.overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
    }

    /**
     * Replaces the search corpus in place and puts the stored support user at the front, as
     * RecentsLoader does for recentChats. It does not refresh the display.
     */
    public void setRecents(ArrayList<EntityJDO> recents) {
        ArrayList<EntityJDO> r = this.recents;
        r.clear();
        r.addAll(recents);
        if (getRecentUser() != null) {
            if (!r.contains(getRecentUser())) {
                r.add(0, getRecentUser());
            } else {
                r.remove(getRecentUser());
                r.add(0, getRecentUser());
            }
        }
    }

}
