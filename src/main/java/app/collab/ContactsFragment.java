/*
 * Shows a list of customer contacts. ContactsLoadTask pages customers out of the local ContactDao
 * through a ContactCallback, filling both allContacts (the full set) and contacts (the list the
 * adapter shows). filterContacts narrows contacts by searching allContacts, while startFetch runs
 * FetchContactsTask, which pages a remote person search by cursor, stores each page in the DAOs
 * and replaces what is shown. Two local broadcast receivers and onActivityResult keep both lists
 * in step with profile edits and deletions. onCreateView must run before onActivityCreated,
 * because the latter uses recyclerView and the load task uses loadingLayout.
 */
package app.collab;

import app.api.InteractionApi;
import app.adapter.ContactAdapter;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.ContactSearch;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.UserAnalytics;
import app.chat.sync.ContactConverter;
import app.listeners.ContactCallbackListener;
import app.listeners.DispatchClickListener;
import filters.SearchFilter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactsFragment extends Fragment {
    InteractionApi contactService;
    MobileHelper2 networkHelper;
    ChatHelper contactHelper;
    private ContactSearch searchHelper;
    private SharedPreferences prefs;
    View rootView;
    ContactAdapter adapter;
    RecyclerView recyclerView;
    Context context;
    TextView emptyText;
    LatoTextView addButton;
    /**
     * The adapter wraps this exact list, so changes made here appear once the adapter is notified;
     * allContacts is never wrapped and serves as the source for filtering.
     */
    ArrayList<EntityJDO> contacts = new ArrayList<>();
    ArrayList<EntityJDO> allContacts = new ArrayList<>();
    View headerView;
    LinearLayout loadingLayout;
    /**
     * Set when the arguments contain the "select_contact" key, whatever its value; a click then
     * returns the contact to the host activity instead of opening its profile.
     */
    private boolean selectMode = false;
    LatoTextView hintView;
    /**
     * Null when no filter is active, because filterContacts stores an empty query as null.
     */
    String searchQuery;

    /**
     * Tags the profile screen launch so onActivityResult can tell its results apart.
     */
    private int requestCode = 1000;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        if (context != null) {
            new PreferenceStore(context).getPreferences().edit();
            // The load task starts before the layout manager is set; its batches reach the list
            // only later, on the UI thread.
            new ContactsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setItemPrefetchEnabled(true);
            recyclerView.setLayoutManager(layoutManager);

            IntentFilter updateFilter = new IntentFilter();
            IntentFilter deleteFilter = new IntentFilter();

            deleteFilter.addAction("CUSTOMER_PROFILE_DELETE");

            updateFilter.addAction("customer_profile_update");

            // Both receivers are unregistered in onDestroy.
            LocalBroadcastManager.getInstance(context).registerReceiver(deleteReceiver, deleteFilter);

            LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, updateFilter);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only a successful result from the profile screen that carries data is applied.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            EntityJDO entityJDO = (EntityJDO) data.getExtras().get("entity_jdo");
            if (entityJDO != null) {
                // Lookups use EntityJDO.equals. The edited entity replaces its entry in both
                // lists, but only the shown list needs an adapter refresh.
                int index = contacts.indexOf(entityJDO);
                if (index != -1) {
                    contacts.set(index, entityJDO);
                    adapter.notifyDataSetChanged();
                }
                int allIndex = allContacts.indexOf(entityJDO);
                if (allIndex != -1) {
                    allContacts.set(allIndex, entityJDO);
                }
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup mainLayout, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, mainLayout, false);

        recyclerView = rootView.findViewById(R.id.list);
        emptyText = rootView.findViewById(R.id.empty_tv);
        headerView = rootView.findViewById(R.id.header);
        hintView = rootView.findViewById(R.id.hint_message);
        loadingLayout = rootView.findViewById(R.id.layout_loading);
        addButton = rootView.findViewById(R.id.add_contact_btn);

        context = getContext();
        contactService = new InteractionApi();
        networkHelper = new MobileHelper2();
        prefs = new PreferenceStore(context).getPreferences();
        contactHelper = new ChatHelper();
        searchHelper = new ContactSearch();

        Bundle args = getArguments();
        if (args != null && args.containsKey("select_contact")) {
            selectMode = true;
        }

        addButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), AddNewContactActivity.class).putExtra("contact", "contact"));
            getActivity().overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
        });

        hintView.setOnClickListener(new DispatchClickListener(this, 14));

        return rootView;
    }

    /**
     * Does nothing, silently, when the query is null or empty; only a missing network produces a
     * toast.
     */
    public static void startFetch(ContactsFragment f) {
        if (MobileHelper2.isNetworkAvailable(f.context)) {
            if (f.searchQuery != null && !f.searchQuery.isEmpty())
                f.new FetchContactsTask(f.searchQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            CallDialogs.showToast(f.context, "There is no internet connection");
        }
    }

    /**
     * Publishes each page of remote results as it arrives. The first page replaces the shown list,
     * and later pages merge into it.
     */
    private final class FetchContactsTask extends AsyncTask<Void, List<EntityJDO>, Boolean> {
        boolean firstUpdate = true;
        ContactCollection result;
        String searchTerm;

        public FetchContactsTask(String searchTerm) {
            this.searchTerm = searchTerm;
        }

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = CallDialogs.showProgressDialog(context, "Fetching contacts...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // With the is_fhir preference set, each request picks SearchFilter.forType(2) for
                // a numeric term and forType(1) otherwise; without it, every request uses "ALL".
                boolean fhir = prefs.getBoolean("is_fhir", false);
                String searchType = "ALL";

                String cursor = null;
                // The first request goes out with a null cursor, and the loop repeats for as long
                // as a page leaves a non-null cursor.
                do {
                    if (fhir) {
                        searchType = contactHelper.isNumeric(searchTerm) ? SearchFilter.forType(2) : SearchFilter.forType(1);
                    }
                    HttpHelper response = contactService.searchPersons(prefs.getString("account_id", ""), searchTerm, searchType, prefs.getString("fullAuth_accessToken", ""), cursor);

                    // Any status other than 200 ends paging, but the task still returns true.
                    if (response.getResponseStatusCode() == 200) {
                        response.getResponseData();
                        JSONObject personObject = new JSONObject(response.getResponseData());

                        result = ContactConverter.parseContactArray(personObject.getJSONObject("data").getJSONArray("customers").toString(), EntityJDO.ContactType.CUSTOMER);

                        ContactDao contactDao = new ContactDao(context);
                        contactDao.insertContacts(result.getContactList());

                        ContactMethodDao contactMethodDao = new ContactMethodDao(context);
                        contactMethodDao.insertContactMethods(result.getContactMethodList());

                        // An empty cursor, or a response with no cursor field, also ends paging.
                        // For example, a first page that returns "abc" leads to a second request
                        // with "abc", and a second page that returns "abc" again stops the loop.
                        if (personObject.getJSONObject("data").has("cursor")) {
                            // stop paging when the server returns the same cursor again
                            if (cursor != null && cursor.equals(personObject.getJSONObject("data").getString("cursor"))) {
                                cursor = null;
                            } else {
                                cursor = personObject.getJSONObject("data").getString("cursor");

                                if (cursor.isEmpty())
                                    cursor = null;
                            }
                        } else {
                            cursor = null;
                        }
                        List<EntityJDO> personList = result.getEntityList();

                        // For each contact whose first name is "unknown" (in any case), the first
                        // ACTIVE method with a non-empty value and type exactly "phone" becomes
                        // its first name; the break stops at that first match.
                        for (EntityJDO jdo : personList) {
                            if (jdo.getFirstName().equalsIgnoreCase("unknown")) {
                                for (ContactMethod method : jdo.getContactMethods()) {
                                    if (method.getStatus().equalsIgnoreCase("ACTIVE")) {
                                        if (method.getValue() != null && !method.getValue().equals("")) {
                                            if (method.getType().equals("phone")) {
                                                jdo.setFirstName(method.getValue());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Hands this page to onProgressUpdate on the UI thread. Fetched contacts
                        // go only into the shown list, not into allContacts, so clearing the
                        // filter later restores the local set.
                        publishProgress(personList);
                    } else {
                        cursor = null;
                    }
                } while (cursor != null);
                return true;
            } catch (Exception e) {
                SentryReporter.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog may already be gone, because the first progress update dismisses it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(List<EntityJDO>... values) {
            super.onProgressUpdate(values);
            // Only the first page clears the list, so the results replace the local contacts
            // instead of being appended to them.
            if (firstUpdate) {
                firstUpdate = false;
                contacts.clear();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Removing entries equal to the incoming ones before adding keeps repeats across pages
            // from doubling up. For example, a list of [A,B] and a page of [B,C] give [A,B,C].
            contacts.removeAll(values[0]);
            contacts.addAll(values[0]);

            // If the first page is empty, passing true makes the empty view show the
            // hint_fetch_contacts text instead of no_contacts_message.
            refreshAdapter(true);
            hintView.setVisibility(View.GONE);

        }

    }

    /**
     * Not private because ContactCallback casts its target to this class and calls
     * onProgressUpdate on it directly.
     */
    final class ContactsLoadTask extends AsyncTask<Void, List<EntityJDO>, Void> {
        ContactDao database;

        public ContactsLoadTask() {
            // Built in onActivityCreated after context is set, so the DAO gets a non-null context.
            database = new ContactDao(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Batches arrive through ContactCallback.onBatch, which calls onProgressUpdate
            // directly rather than through publishProgress. That is why onProgressUpdate posts its
            // work to the UI thread itself.
            ContactCallback callback = new ContactCallback(this);
            database.getCustomersPaged(callback);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(List<EntityJDO>... values) {
            super.onProgressUpdate(values);
            // If the fragment is detached, the batch is dropped entirely, including from
            // allContacts.
            Activity activity = getActivity();
            if (activity == null)
                return;
            activity.runOnUiThread(() -> {
                loadingLayout.setVisibility(View.GONE);
                allContacts.addAll(values[0]);
                // While the adapter does not exist, each batch is added and refreshAdapter tries
                // to create it. An empty first batch therefore leaves the adapter null, and the
                // next batch takes this path again.
                if (adapter == null) {
                    contacts.addAll(values[0]);
                    refreshAdapter(false);
                } else {
                    // With a search active, the new batch is kept out of the shown list, and the
                    // search is rerun over allContacts so its results include the batch.
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        filterContacts(searchQuery);
                    } else {
                        contacts.addAll(values[0]);
                        // The start index is the new size minus the batch size. For example, 50
                        // shown contacts plus a batch of 20 notify an insertion at 50 with a count
                        // of 20.
                        adapter.notifyItemRangeInserted(contacts.size() - values[0].size(), values[0].size());
                    }
                }
            });
        }

    }

    /**
     * Puts the contact at the top of the shown list only, not in allContacts, so the next filter
     * pass drops it unless it also arrives through a batch or a broadcast.
     */
    public void addContact(EntityJDO jdo) {
        contacts.add(0, jdo);
        recyclerView.scrollToPosition(contacts.indexOf(jdo));
        refreshAdapter(false);
    }

    /**
     * Removes a deleted contact only when it is in the shown list and its ID matches. A contact
     * currently hidden by a filter stays in allContacts.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EntityJDO jdo = null;
            Bundle bundle = intent.getBundleExtra("entity");
            if (bundle != null) {
                jdo = (EntityJDO) bundle.get("entity_jdo");
            }
            int index = contacts.indexOf(jdo);
            if (index >= 0 && jdo.getID().equals(contacts.get(index).getID())) {
                contacts.remove(jdo);
                allContacts.remove(jdo);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * A contact that is shown is replaced in place and added to allContacts if absent. Otherwise,
     * every allContacts entry with the same ID is replaced, or the contact is appended, and the
     * current filter is rerun so the update shows up if it matches.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EntityJDO jdo = null;
            Bundle bundle = intent.getBundleExtra("entity");
            if (bundle != null) {
                jdo = (EntityJDO) bundle.get("entity_jdo");
            }
            if (jdo == null)
                return;
            int index = contacts.indexOf(jdo);
            if (index >= 0) {
                if (jdo.getID().equals(contacts.get(index).getID())) {
                    contacts.set(index, jdo);
                    int allIndex = allContacts.indexOf(jdo);
                    if (allIndex >= 0)
                        allContacts.set(allIndex, jdo);
                    else
                        allContacts.add(jdo);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The loop does not stop at the first hit, so every entry sharing the ID is
                // replaced.
                Boolean present = false;
                for (int i = 0; i < allContacts.size(); i++) {
                    if (allContacts.get(i).getID().equals(jdo.getID())) {
                        allContacts.set(i, jdo);
                        present = true;
                    }
                }
                if (!present)
                    allContacts.add(jdo);
                // An empty query makes filterContacts copy all of allContacts into the shown list.
                filterContacts(searchQuery != null ? searchQuery : "");
            }

        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    /**
     * pos indexes the shown, possibly filtered, list. In select mode the chosen contact goes back
     * under "entity" as RESULT_OK and the host activity finishes. Otherwise the profile opens for
     * a result, so edits made there come back through onActivityResult.
     */
    public static void onContactClick(ContactsFragment f, int pos) {

        ArrayList<EntityJDO> tempContacts = f.contacts;

        if (f.selectMode) {

            ChatHelper.hideKeyboard(f.getActivity());

            final Intent intent = new Intent();
            intent.putExtra("entity",
                    tempContacts.get(pos));

            f.getActivity().setResult(Activity.RESULT_OK, intent);
            f.getActivity().finish();

        } else {
            EntityJDO jdo = tempContacts.get(pos);
            Intent profileIntent = new Intent(f.context, ViewProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity_jdo", jdo);
            bundle.putString("source_activity", "CustomersContactsFragment");
            bundle.putBoolean("is_entity_type", true);
            profileIntent.putExtra("bundle_detail", bundle);
            f.startActivityForResult(profileIntent, f.requestCode);
            f.getActivity().overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            // Logs a "Customer Profile" analytics event with the current user details each time a
            // profile is opened.
            new UserAnalytics(f.context).logEvent("Customer Profile", new UserAnalytics(f.context).getUserDetails());
        }

    }

    /**
     * s must not be null, since equals is called on it. An empty string clears searchQuery and
     * restores the full list. Any other query searches allContacts, and the outcome goes to a
     * PeopleLoadCallback.
     */
    public void filterContacts(String s) {
        String query = s.equals("") ? null : s;
        searchQuery = query;
        hintView.setVisibility(View.GONE);
        if (!s.isEmpty()) {
            searchHelper.search(s, allContacts, new PeopleLoadCallback(this, s));
        } else {
            contacts.clear();
            contacts.addAll(allContacts);
            refreshAdapter(false);
        }
    }

    /**
     * Creates the adapter only once contacts is non-empty, passing the current searchQuery, which
     * may be null. When the list is empty, it hides the list and shows the message chosen by
     * emptyFetchRequired. Exceptions are reported to SentryReporter and swallowed.
     */
    public void refreshAdapter(Boolean emptyFetchRequired) {
        try {
            if (adapter == null) {
                if (contacts != null && contacts.size() > 0) {
                    adapter = new ContactAdapter(this.context, contacts, new ContactCallbackListener(this, 4));
                    adapter.applyQuery(searchQuery);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                adapter.applyQuery(searchQuery);
                adapter.notifyDataSetChanged();
            }

            if (contacts.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                if (emptyFetchRequired)
                    emptyText.setText(getString(R.string.hint_fetch_contacts));
                else
                    emptyText.setText(getString(R.string.no_contacts_message));
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            SentryReporter.captureException(e);
            e.printStackTrace();
        }
    }

}
