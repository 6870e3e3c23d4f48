/*
 * Shows the user's call history as a list of rows, where each row is a CallLogJDOCollection
 * grouping one or more CallHistoryJDO entries with the newest at index 0. Logs are fetched through
 * VoiceClient.getCallLogs with a fetch type: ONLAND on resume and on the "SyncRecentCall"
 * broadcast, ONSWIPE on pull-to-refresh, and ONSCROLL when the last row comes into view. Every
 * result lands in fetchListener, which either replaces or extends allLogs and visibleLogs. Live
 * calls arrive through the "ACTION_ADD_CALL_LOG" local broadcast and are merged into an existing
 * row or added as a new top row. CallLogAdapter draws visibleLogs, and filter rebuilds that list
 * from allLogs. Tapping a row places a call after a CALL_PHONE permission check, and results from
 * the profile screens write the chosen contact back onto matching logs.
 */
package app.collab;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.callbacks.OnCallLogFetchCompletedListener;
import com.dalsanix.voiceclientsdk.db.CallHistoryTable;
import com.dalsanix.voiceclientsdk.enums.CallLogFetchType;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO;
import com.dalsanix.voiceclientsdk.jdos.CallLogJDOCollection;
import com.dalsanix.voiceclientsdk.jdos.Contact;
import com.google.i18n.phonenumbers.NumberParseException;

import app.api.ApiRequests;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MessageFormatter;
import app.chat.PermissionHelper;
import app.chat.PreferenceStore;
import app.chat.TimeUtils;
import app.chat.sync.SyncDataParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Must be hosted by a FragmentActivity. The two per-view receivers are registered in onCreateView
 * and removed in onDestroyView; verificationReceiver is removed in onDestroy.
 */
public class RecentCallsFragment extends Fragment {

    CallLogAdapter adapter;
    FragmentActivity activity;
    RecyclerView recyclerView;
    com.dalsanix.anywhereworks.database.ContactDao contactDatabase;
    private TimeUtils dateFormatter;
    /**
     * Rows currently on screen, so adapter position N is visibleLogs.get(N). It is a raw list of
     * CallLogJDOCollection, cast on every read.
     */
    ArrayList visibleLogs = new ArrayList();
    /**
     * Every row delivered by fetches, unfiltered; filter copies from here. Rows created by
     * callLogReceiver go only into visibleLogs and pendingLogs.
     */
    ArrayList allLogs = new ArrayList();
    /**
     * Rows that callLogReceiver created for live calls. They are kept so a later broadcast for the
     * same call can replace the log in place; a row is removed after its first match.
     */
    ArrayList pendingLogs = new ArrayList();
    ChatHelper callFormatter = new ChatHelper();
    ProgressBar progressBar;
    VoiceClient voiceClient;
    /**
     * Newest log of the tapped row, used by callSelected to pick the number. When it is null,
     * callSelected reads it again from selectedIndex.
     */
    CallHistoryJDO selectedCall;
    CallDialogs callUtil;
    private PermissionHelper permissions;
    private int selectedIndex;
    ProgressBar footerProgress;
    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Read from prefs key "id" in onCreateView. Accepted-user names are not resolved for calls
     * this user answered.
     */
    String currentUserId = "";
    /**
     * Last text passed to filter; the adapter highlights it in names while it is non-empty.
     */
    private String searchQuery = "";
    /**
     * Last-visible position from the previous scroll event. A page load fires only when this grows
     * to the final row, so repeated events at the bottom do not fire again. Swipe refresh resets
     * it to 0.
     */
    int lastVisiblePosition = 0;
    /**
     * While true, scroll paging is suppressed because visibleLogs holds only a filtered subset of
     * allLogs.
     */
    private boolean isFiltering = false;

    /**
     * Single callback for all three fetch types. It also answers VoiceClient's contact lookups and
     * contact creation by phone number.
     */
    OnCallLogFetchCompletedListener fetchListener = new OnCallLogFetchCompletedListener() {
        @Override
        public void onCallLogFetched(List<CallLogJDOCollection> historyList, CallLogFetchType type, boolean noMoreDataAvailable) {
            // Every spinner is hidden whichever fetch type finished.
            progressBar.setVisibility(View.GONE);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            if (footerProgress.getVisibility() != View.GONE) {
                footerProgress.setVisibility(View.GONE);
            }
            // Once true, it stays true until a swipe refresh clears it, and the scroll listener
            // stops asking for pages.
            if (noMoreDataAvailable) {
                noMoreData = true;
            }
            // ONLAND and ONSWIPE replace both lists with the result. ONSCROLL appends a page. Any
            // other type changes nothing.
            if (type == CallLogFetchType.ONLAND || type == CallLogFetchType.ONSWIPE) {
                visibleLogs.clear();
                allLogs.clear();
                visibleLogs.addAll(historyList);
                allLogs.addAll(historyList);
                // Resolve the answering user's first name for logs whose accepted id is set, is
                // not the literal text "null" and is not the current user. The adapter then shows
                // "Answered by". This does a database read per log on the callback's thread.
                for (CallLogJDOCollection item : (ArrayList<CallLogJDOCollection>) visibleLogs){
                    for (CallHistoryJDO callJdo : item.getCallLogJDOList()){
                        if (callJdo.getAcceptedUserId() != null && !callJdo.getAcceptedUserId().equalsIgnoreCase("null") && !callJdo.getAcceptedUserId().equals(currentUserId)){
                            resolveAcceptedUserName(callJdo);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (type == CallLogFetchType.ONSCROLL) {
                // The loop below walks every row, not just the new page, so earlier rows are
                // resolved again.
                visibleLogs.addAll(historyList);
                allLogs.addAll(historyList);
                for (CallLogJDOCollection item : (ArrayList<CallLogJDOCollection>) visibleLogs){
                    for (CallHistoryJDO callJdo : item.getCallLogJDOList()){
                        if (callJdo.getAcceptedUserId() != null && !callJdo.getAcceptedUserId().equalsIgnoreCase("null") && !callJdo.getAcceptedUserId().equals(currentUserId)){
                            resolveAcceptedUserName(callJdo);
                        }
                    }
                }
                // Start index is the old size. For example, with 20 rows and a 10-row page, size
                // becomes 30, so the range starts at 30-10=20 with count 10.
                adapter.notifyItemRangeInserted(visibleLogs.size() - historyList.size(), historyList.size());
            }
        }

        // Only stops the spinners; noMoreData is set only from the flag passed to
        // onCallLogFetched.
        @Override
        public void onNoMoreDataAvailable() {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            if (footerProgress.getVisibility() != View.GONE) {
                footerProgress.setVisibility(View.GONE);
            }
        }

        // Maps a user id to the SDK Contact from the local contact table. An empty id returns
        // null. A stored contact whose first name is blank or "unknown" triggers
        // ApiRequests.loadCustomer, and the table is then read again so that read is returned. A
        // missing contact comes back as null through toContactJdo.
        @Override
        public Contact getContact(String userId) {
            if (!userId.isEmpty()) {
                com.dalsanix.anywhereworks.object.Contact contact = contactDatabase.getContactById(userId);
                if (contact != null && contact.getFirstName() != null) {
                    if (contact.getFirstName().trim().equals("") || contact.getFirstName().equalsIgnoreCase("unknown")) {
                        ApiRequests.loadCustomer(activity, userId);
                        contact = contactDatabase.getContactById(userId);
                        return toContactJdo(contact);
                    }
                }
                return toContactJdo(contact);
            }
            return null;
        }

        // Builds a customer contact for the number with SyncDataParser and stores both its
        // contacts and its contact methods. It then returns the first contact converted, so
        // parseContact must yield at least one contact or get(0) throws.
        @Override
        public Contact persistContact(String phoneNumber) {
            SyncDataParser syncDataParser = new SyncDataParser();
            ContactCollection contactCollection = syncDataParser.parseContact(phoneNumber, EntityJDO.ContactType.CUSTOMER, false);
            ContactDao contactDao = new ContactDao(activity);
            contactDao.insertContacts(contactCollection.getContactList());
            ContactMethodDao methodDao = new ContactMethodDao(activity);
            methodDao.insertContactMethods(contactCollection.getContactMethodList());
            return toContactJdo((com.dalsanix.anywhereworks.object.Contact) contactCollection.getContactList().get(0));
        }
    };

    private boolean noMoreData = false;

    /**
     * mReceiver reloads the list on "SyncRecentCall"; callLogReceiver merges single live calls.
     * Both are created per view in onCreateView.
     */
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver callLogReceiver;

    // Handles a finished phone number verification and calls answered by another user sharing the number
    BroadcastReceiver verificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A verification result is acted on only when it names this fragment as its source,
            // and then the pending selected call is placed.
            boolean isVerification = intent.getAction().equals("phone_number_verification");
            if (isVerification && intent.hasExtra("source_activity")) {
                if ("RecentCallsFragment".equals(intent.getStringExtra("source_activity"))) {
                    callSelected();
                }
            } else if (intent.getAction().equals("call_accepted_user_id") && intent.hasExtra("accepted_user_id")) {
                String acceptedUserId = intent.getStringExtra("accepted_user_id");
                // Calls answered by the current user are ignored. Otherwise the toast shows the
                // answering contact's first name, or a generic text when the contact is not stored
                // locally.
                if (acceptedUserId != null && !acceptedUserId.equals(prefs.getString("id", ""))) {
                    com.dalsanix.anywhereworks.object.Contact contact = new ContactDao(activity).getContactById(acceptedUserId);
                    CallDialogs.showToast(activity, contact != null ? contact.getFirstName() : "Someone sharing the number has attended a call");
                }
            }
        }
    };

    /**
     * Copies eight fields from the local contact model into the SDK Contact. Null in gives null
     * out.
     */
    static Contact toContactJdo(com.dalsanix.anywhereworks.object.Contact contact) {
        if (contact != null) {
            Contact contactJdo = new Contact();
            contactJdo.setId(contact.getId());
            contactJdo.setAccountId(contact.getAccountId());
            contactJdo.setFirstName(contact.getFirstName());
            contactJdo.setLastName(contact.getLastName());
            contactJdo.setLogin(contact.getLogin());
            contactJdo.setPhotoID(contact.getPhotoID());
            contactJdo.setStatus(contact.getStatus());
            contactJdo.setTitle(contact.getTitle());
            return contactJdo;
        }
        return null;
    }

    /**
     * Sets the name on the log object itself. When no entity is found the log is left unchanged,
     * and the adapter falls back to its own contact lookup by id.
     */
    void resolveAcceptedUserName(CallHistoryJDO callJdo){
        EntityJDO entity = contactDatabase.getEntityById(callJdo.getAcceptedUserId());
        if (entity != null){
            callJdo.setAcceptedUserName(entity.getFirstName());
        }
    }

    /**
     * Views and the adapter are created first, then prefs and helpers, and only then the listeners
     * and receivers that read tokens from prefs. The first load is not started here but in
     * onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_recent_calls_layout, container, false);
        recyclerView = v.findViewById(R.id.callLogRecycler);
        footerProgress = v.findViewById(R.id.footerProgress);
        progressBar = v.findViewById(R.id.progressbar);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new CallLogAdapter(this);
        recyclerView.setAdapter(adapter);
        dateFormatter = new TimeUtils(activity);
        contactDatabase = new com.dalsanix.anywhereworks.database.ContactDao(activity);
        prefs = new PreferenceStore(activity).getPreferences();
        currentUserId = prefs.getString("id", "");
        callUtil = new CallDialogs();
        voiceClient = VoiceClient.client();
        permissions = new PermissionHelper(activity);
        // Stays visible until the first fetch result hides it in fetchListener.
        progressBar.setVisibility(View.VISIBLE);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from the top, so a list that had reached its end can
                // page again.
                lastVisiblePosition = 0;
                noMoreData = false;
                // Without a connection the refresh spinner is stopped at once, since no callback
                // will arrive to stop it.
                ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnected();
                if (isConnected) {
                    // Access token and account id are read from prefs on every request and default
                    // to "" when absent.
                    VoiceClient.client().getCallLogs(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFetchType.ONSWIPE, fetchListener, prefs.getString("asset_account_id", ""));
                } else {
                    swipeRefresh.setRefreshing(false);
                    CallDialogs.showToast(activity, "There is no internet connection");
                }
            }
        });

        // "SyncRecentCall" triggers a full ONLAND reload, which replaces both lists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SyncRecentCall");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VoiceClient.client().getCallLogs(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFetchType.ONLAND, fetchListener,prefs.getString("asset_account_id", ""));
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, filter);
        // Infinite scroll: asks for the next page when the user scrolls down onto the final row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) RecentCallsFragment.this.recyclerView.getLayoutManager();
                int currentVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Example with 20 rows: the last visible position moves 18→19, and 18<19 with
                // 19==20-1, so a page loads. The next event at 19 fails 19<19 and does not load
                // again. The load is also skipped when the list is empty, the end was reached or a
                // filter is active.
                if (visibleLogs.size() > 0 && lastVisiblePosition < currentVisiblePosition && currentVisiblePosition == visibleLogs.size() - 1 && !noMoreData && !isFiltering) {
                    footerProgress.setVisibility(View.VISIBLE);
                    ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    boolean isConnected = networkInfo != null && networkInfo.isConnected();
                    if (isConnected) {
                        VoiceClient.client().getCallLogs(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFetchType.ONSCROLL, fetchListener, prefs.getString("asset_account_id", ""));
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        CallDialogs.showToast(activity, "There is no internet connection");
                    }
                }
                // Updated on every event, including ones that started a load.
                lastVisiblePosition = currentVisiblePosition;
            }
        });

        // LOCAL BROADCAST MANAGER TO ADD CALL NOTIFICATION TO LOG
        callLogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The call arrives as a CallHistoryJDO parcelable under "call_log_jdo"; an intent
                // without it is ignored.
                CallHistoryJDO jdo = intent.getParcelableExtra("call_log_jdo");
                if (jdo != null) {
                    try {
                        // Wraps the call in a one-log row only so it can be tested with contains
                        // and indexOf against visibleLogs. The match relies on
                        // CallLogJDOCollection.equals.
                        ArrayList probeLogs = new ArrayList<>();
                        probeLogs.add(jdo);
                        CallLogJDOCollection probeRow = new CallLogJDOCollection(probeLogs, jdo.getCallerContactId());
                        // True once the call has been merged into an existing row; while false,
                        // the call is inserted at the top further down.
                        boolean handled = false;

                        //FIRST WE WILL CHECK IF THE CALL IS A FRESH CALL OR
                        //A MODIFICATION OF PREVIOUSLY DISPLAYED CALL
                        if (!visibleLogs.contains(probeRow)) {
                            //IF WE DIDN'T FIND THIS CALL WE WILL SEARCH WITHIN OUR PENDING LIST
                            outerloop:
                            for (Iterator<CallLogJDOCollection> logsIterator = pendingLogs.iterator(); logsIterator.hasNext(); ) {
                                // Scans each pending row's logs with CallHistoryJDO.equals. On the
                                // first match it locates that row in visibleLogs, swaps in the new
                                // log object, updates the row's caller id, drops the row from
                                // pendingLogs so it is matched once, and leaves both loops.
                                CallLogJDOCollection item = logsIterator.next();
                                List<CallHistoryJDO> logList = item.getCallLogJDOList();
                                for (int i = 0; i < logList.size(); i++) {
                                    CallHistoryJDO log = logList.get(i);
                                    //LOG MATCHED LETS ADD/MODIFY THE LOG AND REMOVE FROM PENDINGLOGS
                                    if (log.equals(jdo)) {
                                        int index = visibleLogs.indexOf(item);
                                        CallLogJDOCollection oldCollection = (CallLogJDOCollection) visibleLogs.get(index);
                                        List<CallHistoryJDO> oldCollectionList = oldCollection.getCallLogJDOList();
                                        int logIndex = oldCollectionList.indexOf(log);
                                        // Replacing rather than adding keeps one entry per call
                                        // while showing its latest field values.
                                        oldCollectionList.set(logIndex, jdo);
                                        oldCollection.setCallerId(jdo.getCallerContactId());
                                        pendingLogs.remove(item);
                                        handled = true;
                                        break outerloop;
                                    }
                                }
                            }
                        }
                        else {
                            // The row is already shown. An equal log is replaced, and otherwise
                            // the call goes to the front so index 0 stays the newest.
                            handled = true;
                            int index = visibleLogs.indexOf(probeRow);
                            CallLogJDOCollection oldCollection = (CallLogJDOCollection) visibleLogs.get(index);
                            List<CallHistoryJDO> oldCollectionList = oldCollection.getCallLogJDOList();
                            if (oldCollectionList.contains(jdo)) {
                                int logIndex = oldCollectionList.indexOf(jdo);
                                oldCollectionList.set(logIndex, jdo);
                            } else {
                                oldCollectionList.add(0, jdo);
                            }
                        }
                        //FINALLY MATCH AND COMPARE THE NEW CALL INTO
                        //ALREADY DISPLAYING CALL LOGS
                        if (handled) {
                            // Already merged into an existing row above.
                        } else if (visibleLogs.size() == 0) {
                            // First row of an empty list: a one-call row at the top that is also
                            // tracked in pendingLogs for later updates.
                            ArrayList newRowLogs = new ArrayList<>();
                            newRowLogs.add(jdo);
                            CallLogJDOCollection newRow = new CallLogJDOCollection(newRowLogs, jdo.getCallerContactId());
                            // probeRow's list holds the same jdo object that was put in newRow, so
                            // resolving names here updates the displayed log.
                            for (CallHistoryJDO callJdo : probeRow.getCallLogJDOList()){
                                if (callJdo.getAcceptedUserId() != null && !callJdo.getAcceptedUserId().equalsIgnoreCase("null") && !callJdo.getAcceptedUserId().equals(currentUserId)){
                                    resolveAcceptedUserName(callJdo);
                                }
                            }
                            visibleLogs.add(0, newRow);
                            pendingLogs.add(newRow);
                        } else {
                            // Only the top row's newest log is compared. The call joins that row
                            // when the call type ids match and either callTo matches or, for the
                            // two type ids listed, callFrom matches. Two back-to-back calls of one
                            // type to the same number therefore share a row, and the name shows
                            // "(2)".
                            int index = 0;
                            CallLogJDOCollection item = (CallLogJDOCollection) visibleLogs.get(index);
                            CallHistoryJDO log = item.getCallLogJDOList().get(0);
                            if (visibleLogs.size() > 0 && log.getCallTypeId().equals(jdo.getCallTypeId()) && (log.getCallTo().equals(jdo.getCallTo()) ||
                                    (jdo.getCallTypeId().equals("1e0ddd85-031d-42de-8df1-988ad8168e55") || jdo.getCallTypeId().equals("a7c2e057-7124-4f94-aa97-c06472c28bf0")) && log.getCallFrom().equals(jdo.getCallFrom()))) {
                                //ADD NEW LOG TO EXISTING LOGS
                                CallLogJDOCollection item1 = (CallLogJDOCollection) visibleLogs.get(index);
                                // Prepending keeps the newest call at index 0. A row grown here is
                                // not added to pendingLogs.
                                item1.getCallLogJDOList().add(0, jdo);
                            } else {
                                //MAKE A NEW LOG ADD INTO NEW LOGS LIST
                                // AND MOVE THOSE OLD LOGS AFTER THEM
                                ArrayList newRowLogs = new ArrayList<>();
                                newRowLogs.add(jdo);
                                // A different call starts its own row above the older ones and is
                                // tracked in pendingLogs.
                                CallLogJDOCollection newRow = new CallLogJDOCollection(newRowLogs, jdo.getCallerContactId());
                                for (CallHistoryJDO callJdo : probeRow.getCallLogJDOList()){
                                    if (callJdo.getAcceptedUserId() != null && !callJdo.getAcceptedUserId().equalsIgnoreCase("null") && !callJdo.getAcceptedUserId().equals(currentUserId)){
                                        resolveAcceptedUserName(callJdo);
                                    }
                                }
                                visibleLogs.add(0, newRow);
                                pendingLogs.add(newRow);
                            }
                        }
                        // The whole list is redrawn because inserts at index 0 shift every
                        // position.
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        // Any failure while merging is printed, and the list is not redrawn for
                        // this call.
                        ex.printStackTrace();
                    }
                }
            }
        };
        // Registered through LocalBroadcastManager, so only senders in this process reach it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(callLogReceiver, new IntentFilter("ACTION_ADD_CALL_LOG"));
        // LOCAL BROADCAST MANAGER ENDS

        IntentFilter verificationFilter = new IntentFilter();
        // verificationReceiver is registered only inside ContactsActivity, and onDestroy
        // unregisters it under the same check.
        verificationFilter.addAction("call_accepted_user_id");
        verificationFilter.addAction("phone_number_verification");
        if (activity instanceof ContactsActivity){
            LocalBroadcastManager.getInstance(activity).registerReceiver(verificationReceiver, verificationFilter);
        }

        return v;
    }

    /**
     * An empty value restores every row and re-enables paging. Otherwise a row is kept when any of
     * its logs has a caller name that, lowercased and trimmed, contains value. value is used as
     * given, so "ann" matches "Ann Lee" but "Ann" does not.
     */
    public void filter(String value) {
        if (value.isEmpty()) {
            isFiltering = false;
            visibleLogs.clear();
            visibleLogs.addAll(allLogs);
        } else {
            isFiltering = true;
            visibleLogs.clear();
            for (CallLogJDOCollection item : (ArrayList<CallLogJDOCollection>) allLogs){
                for (CallHistoryJDO jdo : item.getCallLogJDOList()){
                    if (jdo.getCallerName() != null && jdo.getCallerName().toLowerCase().trim().contains(value)) {
                        visibleLogs.add(item);
                        // Stop at the first matching log so a row is added once.
                        break;
                    }
                }
            }
        }
        // searchQuery and the redraw apply only after onCreateView has created the adapter.
        if (adapter != null) {
            searchQuery = value;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The call goes ahead only when requestPermission with code 2002 returns true; the permission
     * answer arrives in onRequestPermissionsResult, which calls back here. Outbound logs dial
     * callTo and others dial callFrom, both placed from the default business number. The same code
     * 2002 is passed to placeCall.
     */
    private void callSelected() {
        try {
            if (permissions.requestPermission(2002, Manifest.permission.CALL_PHONE)) {
                // The permission and verification paths re-enter here without a fresh tap, so the
                // call is read again from selectedIndex when it is missing.
                if (selectedCall == null) {
                    selectedCall = ((CallLogJDOCollection) visibleLogs.get(selectedIndex)).getCallLogJDOList().get(0);
                }
                callUtil.placeCall(activity, voiceClient.getDefaultBusinessNumber(activity), selectedCall.getType().equalsIgnoreCase("Outbound") ? selectedCall.getCallTo() : selectedCall.getCallFrom(), "RecentCallsFragment", 2002);

                AnalyticsTracker.getInstance(activity).sendEvent("Outbound Call", "Recent", "");
            }
        } catch (SetupNotDoneException | NotAValidUserException | JSONException e) {
            // SDK setup, invalid-user and JSON failures are only printed.
            e.printStackTrace();
        }
    }

    /**
     * index is a position in visibleLogs under the current filter. The row's newest log becomes
     * the call to place.
     */
    public void selectCall(int index) {
        selectedIndex = index;
        selectedCall = ((CallLogJDOCollection) visibleLogs.get(selectedIndex)).getCallLogJDOList().get(0);
        callSelected();
    }

    /**
     * Request code 2003 comes from SaveContactTask and 2004 from ViewProfileTask. The entity is
     * taken from "entity" or "entity_jdo"; for 2004, "entity" is a Bundle that holds "entity_jdo".
     * Logs whose number equals the entity's phone number get the entity's id and full name, are
     * saved through CallHistoryTable.insertLog, and the list is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String selectedCallerNumber = "";
            EntityJDO userEntity = null;
            CallHistoryTable callDatabase = new CallHistoryTable(activity);
            switch (requestCode) {
                case 2003:
                    if (data != null && data.hasExtra("entity")) {
                        userEntity = data.getParcelableExtra("entity");
                    } else if (data != null && data.hasExtra("entity_jdo")) {
                        userEntity = data.getExtras().getParcelable("entity_jdo");
                    }
                    break;
                case 2004:
                    if (data != null && data.hasExtra("entity")) {
                        Bundle callerBundleEntity = data.getExtras().getBundle("entity");
                        userEntity = (EntityJDO) callerBundleEntity.get("entity_jdo");
                    } else if (data != null && data.hasExtra("entity_jdo")) {
                        userEntity = data.getExtras().getParcelable("entity_jdo");
                    }
                    break;
            }
            // Later phone methods overwrite earlier ones. With methods [email, phone A, phone B],
            // B is the number used.
            for (ContactMethod contactMethod : userEntity.getContactMethods()) {
                if (contactMethod.getType().equals("phone")) {
                    selectedCallerNumber = contactMethod.getValue();
                }
            }
            // The compared number is callFrom for the two type ids listed first and callTo for the
            // third. Any other type id leaves value as "".
            for (CallLogJDOCollection item : (ArrayList<CallLogJDOCollection>) visibleLogs) {
                for (CallHistoryJDO jdo : item.getCallLogJDOList()){
                    String value = "";
                    if (jdo.getCallTypeId().equals("a7c2e057-7124-4f94-aa97-c06472c28bf0") || jdo.getCallTypeId().equals("1e0ddd85-031d-42de-8df1-988ad8168e55")) {
                        value = jdo.getCallFrom();
                    } else {
                        if (jdo.getCallTypeId().equals("8b14547d-eb03-4c48-b240-d94e3667b451")) {
                            value = jdo.getCallTo();
                        }
                    }
                    if (value.equals(selectedCallerNumber)) {
                        jdo.setCallerContactId(userEntity.getID());
                        jdo.setCallerName(userEntity.getFirstName() + " " + userEntity.getLastName());
                        item.setCallerId(jdo.getCallerContactId());
                        callDatabase.insertLog(jdo);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Each onCreateView registers new receiver objects, so unregistering here keeps a recreated
     * view from adding duplicates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(callLogReceiver);
    }

    /**
     * verificationReceiver is a single field instance, so it is removed once when the fragment
     * itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity instanceof ContactsActivity) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(verificationReceiver);
        }
    }

    /**
     * Only request code 2002 is handled. A grant retries callSelected with the stored selection,
     * and a denial shows the rationale for the first requested permission.
     */
    @Override
    public void onRequestPermissionsResult(int id, @NonNull String[] permissionName, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(id, permissionName, grantResults);
        switch (id) {
            case 2002: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callSelected();
                } else {
                    permissions.showPermissionRationale(permissionName[0]);
                }
            }
        }
    }

    /**
     * Every resume reloads the full list with ONLAND, which replaces both lists. Offline, only a
     * toast is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        NetworkInfo isConnected = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (isConnected != null && isConnected.isConnected()) {
            VoiceClient.client().getCallLogs(activity, prefs.getString("fullAuth_accessToken", ""), CallLogFetchType.ONLAND, fetchListener,prefs.getString("asset_account_id", ""));
        } else {
            CallDialogs.showToast(activity, "There is no internet connection");
        }
    }

    /**
     * Reads visibleLogs directly, and each row draws only its newest log.
     */
    final class CallLogAdapter extends RecyclerView.Adapter {
        RecentCallsFragment fragment;

        public CallLogAdapter(RecentCallsFragment fragment) {
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates through the fragment's layout inflater. Holder fields are filled here, not
            // in the holder's constructor.
            View view = getLayoutInflater().inflate(R.layout.call_log_recyclerview_item_layout, parent, false);
            CallLogAdapter.CallLogViewHolder holder = new CallLogAdapter.CallLogViewHolder(view);
            holder.nameText = view.findViewById(R.id.contactNameText);
            holder.dateText = view.findViewById(R.id.callDateText);
            holder.statusText = view.findViewById(R.id.statusText);
            holder.typeIcon = view.findViewById(R.id.callTypeImageView);
            holder.callButton = view.findViewById(R.id.callButton);
            holder.contactArea = view.findViewById(R.id.contactArea);
            holder.acceptedByText = view.findViewById(R.id.acceptedBy);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            CallLogAdapter.CallLogViewHolder holder = (CallLogAdapter.CallLogViewHolder) viewHolder;
            ArrayList arrayList = visibleLogs;
            ChatHelper formatter = callFormatter;
            CallLogJDOCollection collection = (CallLogJDOCollection) arrayList.get(position);
            FragmentActivity future = activity;
            // A new contact DAO is created per bind, for the accepted-by lookup further down.
            com.dalsanix.anywhereworks.database.ContactDao database = new com.dalsanix.anywhereworks.database.ContactDao(future);
            List callLogs = collection.getCallLogJDOList();
            // Binding happens only for a row that has at least one log whose type is non-null.
            if (callLogs.size() > 0) {
                CallHistoryJDO log = (CallHistoryJDO) collection.getCallLogJDOList().get(0);
                if (log.getType() != null) {
                    Long date = log.getCreatedDate();
                    TextView dateTextView = holder.dateText;
                    TextView nameTextView = holder.nameText;
                    TextView acceptedByTextView = holder.acceptedByText;
                    AppCompatImageView typeImageView = holder.typeIcon;
                    TextView statusTextView = holder.statusText;
                    String callFrom = log.getCallFrom();
                    String callerName = null;
                    // Defaults are relative date, duration, dark color and semibold font. The type
                    // switch below may override the icon and the status text.
                    dateTextView.setText(TimeUtils.formatRelativeDate(date));
                    statusTextView.setText(ChatHelper.formatDuration(log.getCallDuration()));
                    statusTextView.setTextColor(ContextCompat.getColor(future, R.color.darkColor));
                    statusTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(), String.format(Locale.US, "fonts/%s.ttf", "latosemibold")));
                    // The call type id chooses the icon and status. For the last two ids the
                    // displayed number switches to callTo. Any other id keeps the defaults and
                    // leaves the icon untouched.
                    switch (log.getCallTypeId()) {
                        case "10a64d2e-2a18-403f-aea2-3082f97bcf73":
                            typeImageView.setImageResource(R.drawable.call_incoming);
                            break;
                        case "1e0ddd85-031d-42de-8df1-988ad8168e55": {
                            typeImageView.setImageResource(R.drawable.call_missedicon);
                            statusTextView.setText("Missed call");
                            statusTextView.setTextColor(ContextCompat.getColor(future, R.color.colorRed));
                            statusTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(), String.format(Locale.US, "fonts/%s.ttf", "latobold")));
                            break;
                        }
                        case "a7c2e057-7124-4f94-aa97-c06472c28bf0":
                            typeImageView.setImageResource(R.drawable.call_received);
                            // Shows who answered once resolveAcceptedUserName has filled the name,
                            // and the duration otherwise.
                            String acceptedUserName = log.getAcceptedUserName();
                            if (acceptedUserName != null && !acceptedUserName.isEmpty()) {
                                statusTextView.setText("Answered by " + acceptedUserName);
                            } else {
                                String duration = ChatHelper.formatDuration(log.getCallDuration());
                                statusTextView.setText(duration);
                            }
                            break;
                        case "e5a7cfee-1083-419d-8a9c-0aed85f4ed25":
                            typeImageView.setImageResource(R.drawable.call_received);
                            statusTextView.setText("Answered by Live Answering");
                            break;
                        case "8b14547d-eb03-4c48-b240-d94e3667b451":
                        case "db5cbd43-d5fe-40b8-bd41-5778632f4ac2":
                            callFrom = log.getCallTo();
                            typeImageView.setImageResource(R.drawable.call_outgoing);
                            break;
                        default:
                            break;
                    }
                    // A caller name is used when it is non-null and not the literal text "null".
                    // Otherwise the number is formatted for display, falling back to the raw
                    // number when parsing fails. For these types callFrom may already hold callTo
                    // from the switch.
                    if (log.getType().equalsIgnoreCase("Outbound") || log.getType().equalsIgnoreCase("db5cbd43-d5fe-40b8-bd41-5778632f4ac2")) {
                        if (log.getCallerName() != null && !log.getCallerName().equalsIgnoreCase("null")) {
                            callerName = log.getCallerName();
                        } else {
                            try {
                                callerName = VoiceClient.client().formatNumberForDisplay(callFrom);
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                                callerName = callFrom;
                            }
                        }
                    } else {
                        if (log.getCallerName() != null && !log.getCallerName().equalsIgnoreCase("null")) {
                            callerName = log.getCallerName();
                        } else {
                            // Inbound logs try callFrom first. When it is empty they use the
                            // callFrom variable, which the switch may have set to callTo. A parse
                            // failure on the first path keeps the unformatted number.
                            callerName = log.getCallFrom();
                            if (!TextUtils.isEmpty(callerName)) {
                                try {
                                    callerName = VoiceClient.client().formatNumberForDisplay(callerName);
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    callerName = VoiceClient.client().formatNumberForDisplay(callFrom);
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                    callerName = callFrom;
                                }
                            }
                        }
                    }
                    String name = callerName;
                    // A name of "Unknown" is replaced with the number formatted through
                    // ChatHelper, or the raw number if that throws.
                    if (name.trim().equalsIgnoreCase("Unknown")) {
                        try {
                            ChatHelper h = new ChatHelper(future);
                            name = ChatHelper.formatPhoneNumber(future, callFrom);
                        } catch (Exception e) {
                            name = callFrom;
                            e.printStackTrace();
                        }
                    }
                    // The count of calls in the row is appended. For example, three logs and "Ann"
                    // give "Ann (3)".
                    if (callLogs.size() > 1) {
                        name = name + " (" + callLogs.size() + ")";
                    }

                    // The order is the resolved name, then a contact lookup by accepted id unless
                    // it is the current user. A missing contact shows "-" alone, and no id or the
                    // current user's own id shows nothing.
                    if (log.getAcceptedUserName() != null && !log.getAcceptedUserName().isEmpty()) {
                        acceptedByTextView.setText("-" + log.getAcceptedUserName());
                    } else {
                        if (log.getAcceptedUserId() != null && !log.getAcceptedUserId().isEmpty() && !log.getAcceptedUserId().equals(fragment.prefs.getString("id", ""))) {
                            com.dalsanix.anywhereworks.object.Contact contact = database.getContactById(log.getAcceptedUserId());
                            if (contact != null && contact.getFirstName() != null) {
                                acceptedByTextView.setText("-" + contact.getFirstName());
                            } else {
                                acceptedByTextView.setText("-");
                            }
                        } else {
                            acceptedByTextView.setText("");
                        }
                    }

                    // While a search is active, the matching part of the name is drawn in the
                    // highlight color.
                    if (!fragment.searchQuery.isEmpty()) {
                        Object formatter2 = MessageFormatter.emoticonIcons;
                        nameTextView.setText(MessageFormatter.highlightText(ContextCompat.getColor(future, R.color.highlightTextColor), name, searchQuery));
                    } else {
                        nameTextView.setText(name);
                    }
                    holder.callButton.setOnClickListener(new CallLogClickListener(this, holder));
                    holder.contactArea.setOnClickListener(new ItemRemoveClickListener(this, holder));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Matches visibleLogs so every bound position indexes it directly.
            return visibleLogs.size();
        }

        /**
         * Views for one row; fields are assigned by onCreateViewHolder.
         */
        public final class CallLogViewHolder extends RecyclerView.ViewHolder {
            LatoTextView nameText;
            LatoTextView dateText;
            LatoTextView statusText;
            AppCompatImageView typeIcon;
            AppCompatImageView callButton;
            RelativeLayout contactArea;
            LatoTextView acceptedByText;

            public CallLogViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Looks up the caller's contact off the main thread and opens the profile screen for it. When
     * neither a contact nor an entity is found, nothing opens.
     */
    final class ViewProfileTask extends AsyncTask<Void, Void, Void> {
        private com.dalsanix.anywhereworks.object.Contact contact;
        private String contactId;
        private EntityJDO entity;
        private ContactDao database;

        public ViewProfileTask(CallHistoryJDO callLog) {
            contactId = callLog.getCallerContactId();
            database = new ContactDao(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContactDao database = this.database;
            String id = contactId;
            // The entity table is queried only when no contact matches the id.
            contact = database.getContactById(id);
            if (contact == null) {
                entity = database.findEntityById(id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (contact != null || entity != null) {
                RecentCallsFragment fragment = RecentCallsFragment.this;
                Intent intent = (new Intent(fragment.activity, ViewProfileActivity.class));
                Bundle bundle = new Bundle();
                // An entity takes priority, and "is_entity_type" with its id is added only when
                // the entity has a type. A contact is passed both as itself and converted to an
                // entity.
                if (entity != null) {
                    bundle.putParcelable("entity_jdo", entity);
                    if(entity.getType() != null) {
                        bundle.putBoolean("is_entity_type", true);
                        bundle.putString("source_entity_id", entity.getID());
                    }
                } else if (contact != null) {
                    bundle.putParcelable("contact_id_intent", contact);
                    ChatHelper helper = new ChatHelper(fragment.activity);
                    bundle.putParcelable("entity_jdo", ChatHelper.contactToEntity(contact));
                }
                bundle.putString("source_activity", "RecentCallsFragment");
                intent.putExtra("bundle_detail", bundle);
                // Started from the fragment with code 2004 so the result reaches this fragment's
                // onActivityResult.
                fragment.startActivityForResult(intent, 2004);
            }
        }
    }

    /**
     * Stores a new contact with its methods off the main thread, then opens the profile screen for
     * the first contact with code 2003.
     */
    final class SaveContactTask extends AsyncTask<Void, Void, Void> {
        ArrayList contacts;
        ArrayList contactMethods;
        EntityJDO entity = null;

        /**
         * contacts must be non-empty with a Contact first, because both steps read
         * contacts.get(0).
         */
        SaveContactTask(ArrayList contacts, ArrayList contactMethods) {
            this.contacts = contacts;
            this.contactMethods = contactMethods;
        }

        @Override
        protected Void doInBackground(Void... params) {
            RecentCallsFragment fragment = RecentCallsFragment.this;
            fragment.contactDatabase.insertContacts(contacts);
            ContactMethodDao methodDao = new ContactMethodDao(fragment.activity);
            methodDao.insertContactMethods(contactMethods);
            ContactDao contactDao = new ContactDao(fragment.activity);
            // Read after the inserts, so the lookup can find the contact just stored.
            entity = contactDao.findEntityById(((com.dalsanix.anywhereworks.object.Contact) contacts.get(0)).getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            com.dalsanix.anywhereworks.object.Contact contact = (com.dalsanix.anywhereworks.object.Contact) contacts.get(0);
            if (contact != null) {
                RecentCallsFragment fragment = RecentCallsFragment.this;
                Intent intent = (new Intent(fragment.activity, ViewProfileActivity.class));
                Bundle bundle = new Bundle();
                // entity is put in the bundle even when the lookup returned null.
                bundle.putParcelable("entity_jdo", entity);
                bundle.putParcelable("contact_id_intent", contact);
                bundle.putString("source_activity", "RecentCallsFragment");
                intent.putExtra("bundle_detail", bundle);
                fragment.startActivityForResult(intent, 2003);
            }
        }
    }
}
