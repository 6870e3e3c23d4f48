/*
 * Shows one collab's details, which arrive in the launching intent: its name and colour, a member
 * count, a paged member list, and controls to mute, edit, add people or leave. onCreate wires the
 * views and starts three background loaders in parallel. One pages member contacts from the local
 * store and merges in live presence, one collects active non-customer contacts for the picker, and
 * one fetches owner roles from the server, which decide the leave row. The mute, add and leave
 * tasks call the server behind a blocking progress dialog. On success they either update the
 * switch or hand the updated entity back to the caller as a bundle_detail result and finish.
 * Shared state ties these together: members and shownMembers drive list diffing, ownerIds is
 * shared by the adapter and the leave logic, and selectingContacts tracks whether the picker
 * fragment covers the screen.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.CollabUserAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollRecyclerView;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AwCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;

import app.api.ApiRequests;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.sync.SettingsSync;
import app.chat.sync.SyncDataParser;
import app.collab.CollabSelectionFragment;
import app.listeners.CollabDialogCancelListener;
import app.listeners.CollabDialogClickListener;
import app.listeners.ContextMenuClickListener;
import app.listeners.DeferredRunnable;
import app.listeners.WebviewDialogClickListener;
import app.settings.SocketManager;
import diffutil.MessageListDiffCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollabInfoActivity extends AppCompatActivity {
    public static final int NO_FLAGS = 0;
    LatoTextView titleText, peopleCountText, loadMoreText;
    AppCompatImageView backButton;
    AppCompatImageView colorIcon, editButton;
    RelativeLayout addPeopleLayout, leaveLayout;
    EntityJDO entity = new EntityJDO();
    NonScrollRecyclerView membersList;
    /**
     * Every member loaded so far, rebuilt by LoadMembersTask.onPostExecute; the adapter is built
     * over this same list object, so it reads changes to it directly.
     */
    ArrayList<EntityJDO> members = new ArrayList<>();
    /**
     * Snapshot of what the adapter was last notified about; updateMembersList diffs it against
     * members and then copies members into it, so the two match after each refresh.
     */
    ArrayList<EntityJDO> shownMembers = new ArrayList<>();
    /**
     * Filled from a worker thread by LoadGroupMembersTask and copied into the contact picker by
     * refreshContactPicker.
     */
    private ArrayList<EntityJDO> groupMembers = new ArrayList<>();
    CollabUserAdapter adapter;
    private CallDialogs dialogHelper;
    private MobileHelper2 networkHelper;
    /**
     * Ids of the collab's linked contacts, replaced in onCreate by the entity's list when that is
     * non-null; its size is the shown people count and it is what LoadMembersTask looks up.
     */
    List linkedContacts = new ArrayList();
    private CollabSelectionFragment progressFragment;
    SharedPreferences prefs;
    /**
     * True from LoadMembersTask.onPreExecute until its onPostExecute, so the scroll listener never
     * starts a second load while one is running.
     */
    private boolean loadingMore;
    private ContactDao database;
    private ScrollView scrollView;
    SwitchCompat muteSwitch;
    private View dividerTop, dividerMiddle, dividerBottom;
    CollabClickListener helper;
    private AnalyticsTracker analytics;
    boolean muted = false, partOfCollab;
    /**
     * True while the picker fragment is shown; onBackPressed then hides the picker instead of
     * leaving the screen, and addMembers clears it.
     */
    boolean selectingContacts = false;
    /**
     * Owner ids from the server roles call; the same list object is handed to the adapter, and the
     * leave click checks the signed-in id against it. It stays empty until FetchOwnersTask
     * succeeds.
     */
    private ArrayList<String> ownerIds = new ArrayList<>();
    final String[] notificationModes = new String[]{"ALL", "FOCUS", "NONE"};

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab_info_view);
        membersList = findViewById(R.id.membersList);
        titleText = findViewById(R.id.titleText);
        leaveLayout = findViewById(R.id.leaveIconLayout);
        peopleCountText = findViewById(R.id.peopleCountText);
        backButton = findViewById(R.id.backButton);
        colorIcon = findViewById(R.id.colorIcon);
        addPeopleLayout = (RelativeLayout) findViewById(R.id.addPeopleLayout);
        dividerTop = findViewById(R.id.dividerTop);
        dividerBottom = findViewById(R.id.dividerBottom);
        dividerMiddle = findViewById(R.id.dividerMiddle);
        editButton = findViewById(R.id.editButton);
        scrollView = findViewById(R.id.scrollView);
        loadMoreText = findViewById(R.id.loadMoreText);
        dialogHelper = new CallDialogs();
        networkHelper = new MobileHelper2();
        analytics = AnalyticsTracker.getInstance(this);
        muteSwitch = findViewById(R.id.muteSwitch);
        prefs = new PreferenceStore(CollabInfoActivity.this).getPreferences();
        database = new ContactDao(CollabInfoActivity.this);

        // The entity and the membership flag arrive in a nested bundle under bundle_detail;
        // without it, entity stays the empty EntityJDO from field initialisation and partOfCollab
        // stays false.
        if (getIntent().getExtras() != null && getIntent().getBundleExtra("bundle_detail") != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_detail");
            entity = (EntityJDO) bundle.getParcelable("entity_jdo");
            partOfCollab = bundle.getBoolean("part_of_collab");
        }
        // A viewer outside the collab, or a collab whose contact status is inactive in any letter
        // case, gets a read-only screen with the mute, add, leave and divider views hidden.
        if (!partOfCollab || entity.getContactActiveStatus().equalsIgnoreCase("inactive")) {
            muteSwitch.setVisibility(View.GONE);
            dividerTop.setVisibility(View.GONE);
            addPeopleLayout.setVisibility(View.GONE);
            leaveLayout.setVisibility(View.GONE);
            dividerMiddle.setVisibility(View.GONE);
            dividerBottom.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            String userId = prefs.getString("id", "");
            if (linkedContacts.toString().contains(userId)) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        } else {
            editButton.setVisibility(View.VISIBLE);
        }

        if (entity.getLinkedContacts() != null)
            linkedContacts = entity.getLinkedContacts();
        titleText.setText(entity.getName());
        // The count uses the linked id list rather than loaded members, so it is complete before
        // paging ends; five linked ids read "5 People".
        peopleCountText.setText(linkedContacts.size() + " People");
        // All three loaders run on the thread-pool executor, so they proceed in parallel instead
        // of queueing on AsyncTask's default serial executor, and their results can arrive in any
        // order.
        new LoadMembersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        new LoadGroupMembersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        new FetchOwnersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        addPeopleLayout.setOnClickListener(new ContextMenuClickListener(CollabInfoActivity.this, 3));
        helper = new CollabClickListener(CollabInfoActivity.this);

        leaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkHelper.isNetworkAvailable(CollabInfoActivity.this)) {
                    // Only a sole owner is stopped here with a toast; co-owners and non-owners
                    // both get the same confirmation dialog. If FetchOwnersTask has not succeeded
                    // yet, ownerIds is empty and everyone reaches the confirmation.
                    if (ownerIds.size() > 0 && ownerIds.contains(prefs.getString("id", ""))) {
                        if (ownerIds.size() == 1)
                            dialogHelper.showToast(CollabInfoActivity.this, "Owner cannot leave the collab");
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CollabInfoActivity.this);
                            builder
                                    .setMessage("Do you want to leave the Collab?")
                                    .setTitle("Leave");
                            builder.setOnCancelListener(new CollabDialogCancelListener());
                            builder
                                    .setPositiveButton("Yes", new CollabDialogClickListener(CollabInfoActivity.this, 0))
                                    .setNegativeButton("No", new WebviewDialogClickListener(0))
                                    .show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CollabInfoActivity.this);
                        builder
                                .setMessage("Do you want to leave the Collab?")
                                .setTitle("Leave");
                        builder.setOnCancelListener(new CollabDialogCancelListener());
                        builder
                                .setPositiveButton("Yes", new CollabDialogClickListener(CollabInfoActivity.this, 0))
                                .setNegativeButton("No", new WebviewDialogClickListener(0))
                                .show();
                    }
                } else {
                    dialogHelper.showToast(CollabInfoActivity.this, "There is no internet connection");
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });

        muteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute_stream broadcast carrying the entity goes out as soon as the request
                // starts, without waiting for the server result that MuteCollabTask reports later.
                if (networkHelper.isNetworkAvailable(CollabInfoActivity.this)) {
                    new MuteCollabTask().execute(new Void[0]);
                    Intent intent = new Intent("mute_stream");
                    intent.putExtra("ENTITY", entity);
                    LocalBroadcastManager.getInstance(CollabInfoActivity.this).sendBroadcast(intent);
                } else {
                    dialogHelper.showToast(CollabInfoActivity.this, "There is no internet connection");
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollabInfoActivity.this, EditCollabActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", entity);
                intent.putExtras(bundle);
                // copyMyList is the members field itself; getGroupMemberIDs turns it into a JSON
                // id array for the edit screen, and this screen finishes once that screen is
                // started.
                ArrayList<EntityJDO> copyMyList = members;
                intent.putExtra("MemberIDs", getGroupMemberIDs(copyMyList));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        // Loads the next page of members once the list is scrolled to its end
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public final void onScrollChanged() {
                // Child 10 of the scroll content is the view whose bottom edge is measured, so the
                // content layout needs at least eleven children. Example: bottom 2400, viewport
                // height 1600 and scrollY 800 give 2400 - (1600 + 800) = 0, which triggers a load;
                // any other offset, even by one pixel, does not.
                ViewGroup innerLayout = (ViewGroup) scrollView.getChildAt(0);
                View lastChild11Layout = innerLayout.getChildAt(10);
                int diff = lastChild11Layout.getBottom();
                int height = scrollView.getHeight();
                int scrollY = scrollView.getScrollY();
                int total = diff - (height + scrollY);
                // database.exhausted is read from the same DAO that LoadMembersTask queries, so
                // once it is set, scrolling starts no further loads.
                if (total == 0 && !database.exhausted && !loadingMore) {
                    loadMoreText.setVisibility(View.VISIBLE);
                    new LoadMembersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
        new ChatHelper();
        String collabId = entity.getID();
        // The muted flag is read from preferences before updateMuteSwitch runs, so the switch
        // starts in the stored state.
        muted = ChatHelper.isStreamMuted(prefs, collabId);
        colorIcon.setBackgroundResource(R.drawable.aw_channel);
        AppCompatImageView roundedTextView = colorIcon;
        Drawable background = roundedTextView.getBackground();
        ((GradientDrawable) background.getCurrent()).setColor(Color.parseColor(entity.getColorCode()));
        updateMuteSwitch();
    }

    /**
     * The static helpers receive the activity explicitly and reach its fields directly. This one
     * adds a new CollabSelectionFragment over the whole content area and sets selectingContacts so
     * back closes it, then posts a DeferredRunnable 100 ms later on the calling thread's looper.
     */
    public static void openContactPicker(CollabInfoActivity activity) {
        activity.selectingContacts = true;
        activity.progressFragment = new CollabSelectionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, activity.progressFragment).setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).show(activity.progressFragment).commit();
        new Handler().postDelayed(
                new DeferredRunnable(activity, 0), 100
        );
    }

    /**
     * Sends the leave request with the stored token, account id and collab id, and LeaveCollabTask
     * handles the outcome; when offline it shows a toast and sends nothing.
     */
    public static void leaveCollab(CollabInfoActivity activity) {
        if (activity.networkHelper.isNetworkAvailable(activity)) {
            activity.new LeaveCollabTask(activity.prefs.getString("fullAuth_accessToken", ""), activity.prefs.getString("account_id", ""), activity.entity.getID()).execute(new Void[0]);
        } else {
            CallDialogs.showToast(activity, "There is no internet connection");
        }
    }

    /**
     * Requires progressFragment from openContactPicker. The picker gets a fresh copy of
     * groupMembers, so later additions to groupMembers do not reach it, and the currently loaded
     * members are then passed to removeContacts.
     */
    public static void refreshContactPicker(CollabInfoActivity activity) {
        activity.progressFragment.setContacts(new ArrayList<>(activity.groupMembers));
        activity.progressFragment.removeContacts(activity.members);
    }

    /**
     * Loads members off the UI thread and publishes them on it; it is started once from onCreate
     * and again by the scroll listener.
     */
    public final class LoadMembersTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            loadingMore = true;
            super.onPreExecute();
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            // Looks up contacts for linkedContacts through the shared DAO, whose exhausted flag is
            // what stops further scroll-triggered calls.
            List<EntityJDO> moreMembers = database.getContactsByIds(linkedContacts, true);
            // A copy of members with the new page appended; members itself is updated on the UI
            // thread in onPostExecute.
            ArrayList<EntityJDO> newList = new ArrayList<>(members);
            newList.addAll(moreMembers);
            // Each entry is then refreshed. The signed-in user, matched on the prefs id ignoring
            // case, gets presence parsed from the stored presence_jdo JSON with device set to
            // Android. Others are swapped for their SocketManager.cachedEntities copy when one
            // exists. set replaces an element without changing the size, so the for-each loop
            // continues.
            for (EntityJDO entityJDO : newList) {
                if (entityJDO != null) {
                    // indexOf uses equals, so i is the first position holding an equal entry.
                    int i = newList.indexOf(entityJDO);
                    if (entityJDO.getID() != null) {
                        if (entityJDO.getID().equalsIgnoreCase(prefs.getString("id", ""))) {
                            try {
                                PresenceJDO selfPresence = new ObjectMapper().readValue(prefs.getString("presence_jdo", ""), PresenceJDO.class);
                                entityJDO.setPresenceJDO(selfPresence);
                            } catch (IOException e) {
                                SentryReporter.SentryEvents.captureException(e);
                                e.printStackTrace();
                            }
                            entityJDO.getPresenceJDO().setDevice("Android");
                            newList.set(i, entityJDO);
                        } else {
                            EntityJDO socketEntityJDO = SocketManager.cachedEntities.get(entityJDO.getID());
                            if (socketEntityJDO != null)
                                newList.set(i, socketEntityJDO);
                        }
                    }
                }
            }
            return newList;
        }

        @Override
        protected final void onPostExecute(Object result) {
            ArrayList loadedMembers = (ArrayList) result;
            super.onPostExecute(loadedMembers);
            // newList includes the existing members, so it is empty only when nothing has been
            // loaded at all; then the load-more label is hidden and members is left unchanged.
            if (!loadedMembers.isEmpty()) {
                members.clear();
                members.addAll(loadedMembers);
                updateMembersList();
            } else {
                loadMoreText.setVisibility(View.GONE);
            }
            loadingMore = false;
        }
    }

    final class LoadGroupMembersTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] args) {
            try {
                // Runs on a worker thread and appends to groupMembers directly; any exception is
                // printed, and the list keeps whatever was added before it.
                groupMembers.addAll(new ContactDao(CollabInfoActivity.this).getActiveNonCustomers());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    final class FetchOwnersTask extends AsyncTask {
        /**
         * Holds the role user ids parsed in the background and is read in onPostExecute on the UI
         * thread.
         */
        ArrayList memberIds;

        @Override
        protected final Object doInBackground(Object[] args) {
            try {
                HttpHelper streamRequestHelper = ApiRequests.getStreamRoles(prefs.getString("fullAuth_accessToken", ""), prefs.getString("account_id", ""), entity.getID());
                // Both 200 and 201 count as success; on any other status, or an IOException,
                // memberIds stays null and onPostExecute leaves ownerIds as it was.
                if (streamRequestHelper.getResponseStatusCode() == 200 || streamRequestHelper.getResponseStatusCode() == 201) {
                    SyncDataParser parser = new SyncDataParser();
                    memberIds = parser.parseRoleUserIds(streamRequestHelper.getResponseData());
                }
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
            if (memberIds != null) {
                ownerIds.clear();
                ownerIds.addAll(memberIds);
                // Only a sole owner loses the leave row (the server refuses only that leave), so the
                // list order does not matter. contains is a substring test on the id.
                for (int x = 0; x < ownerIds.size(); x++) {
                    String value = ownerIds.get(x);
                    // Each pass sets the visibility, so the last pass decides. Example: ownerIds
                    // [u7] with prefs id u7 hides the row, while [u7, u9] shows it when
                    // partOfCollab is true.
                    if (ownerIds.size() == 1 && ownerIds.get(x).contains(prefs.getString("id", ""))) {
                        leaveLayout.setVisibility(View.GONE);
                    } else if (partOfCollab) {
                        leaveLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void updateMembersList() {
        // oldListCopy and newListCopy refer to shownMembers and members themselves, not to copies.
        ArrayList oldListCopy = shownMembers;
        ArrayList newListCopy = members;
        // On the first call the adapter is built over members and shownMembers is seeded with the
        // same entries, so the next call diffs from this state.
        if (adapter == null) {
            adapter = new CollabUserAdapter(CollabInfoActivity.this, newListCopy, ownerIds, helper);
            membersList.setAdapter(adapter);
            oldListCopy.addAll(newListCopy);
        } else {
            // On later calls DiffUtil compares the previous snapshot with members and dispatches
            // only the changes. The adapter already reads members, so the dispatch only notifies
            // it, and the snapshot is then resynced. Example: with 10 shown and 20 loaded, and the
            // callback matching the first ten, rows 10 to 19 are reported as inserted.
            if (!newListCopy.isEmpty()) {
                MessageListDiffCallback callback = new MessageListDiffCallback(oldListCopy, newListCopy);
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
                diffResult.dispatchUpdatesTo(adapter);
                oldListCopy.clear();
                oldListCopy.addAll(newListCopy);
            }
            loadMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * The switch follows the muted state: it is checked when muted and unchecked otherwise.
     */
    private void updateMuteSwitch() {
        String[] strArr = notificationModes;
        if (muted) {
            String str = strArr[0];
            muteSwitch.setChecked(true);
        } else {
            String str2 = strArr[1];
            muteSwitch.setChecked(false);
        }
    }

    public final class MuteCollabTask extends AsyncTask {

        Boolean muteRequested;
        Dialog progressDialog;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks the screen until onPostExecute dismisses it;
            // the add and leave tasks follow the same pattern.
            progressDialog = dialogHelper.showProgressDialog(CollabInfoActivity.this, "Updating... ");
            progressDialog.setCancelable(false);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            try {
                JSONObject requestObj = new JSONObject();
                ArrayList contacts = new ArrayList();
                JSONArray linkedContact = new JSONArray();
                linkedContact.put(entity.getID());
                // The request is the opposite of the current state: muted sends
                // {"unMuteCollabs":[id]} and unmuted sends {"muteCollabs":[id]}, while
                // muteRequested records the target state for onPostExecute.
                if (muted) {
                    muteRequested = false;
                    requestObj.put("unMuteCollabs", linkedContact);
                } else {
                    muteRequested = true;
                    requestObj.put("muteCollabs", linkedContact);
                }
                HttpHelper httpHelper = ApiRequests.updateNotification(requestObj.toString(), prefs.getString("fullAuth_accessToken", ""));
                // Only 200 counts as success, and the response is then applied through
                // SettingsSync before returning true; any other status or a JSONException returns
                // false.
                if (httpHelper.getResponseStatusCode() == 200) {
                    new SettingsSync(CollabInfoActivity.this).applyResponse(httpHelper.getResponseData());
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean bool = (Boolean) result;
            super.onPostExecute(bool);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (bool) {
                // muted changes only after the server confirms. The failure branch still calls
                // updateMuteSwitch because the click already toggled the switch, and this puts the
                // switch back to the unchanged muted state.
                muted = muteRequested;
                updateMuteSwitch();
                dialogHelper.showToast(CollabInfoActivity.this, "Updated successfully");
                analytics.sendEvent("Mute Collab", "Success", "");
            } else {
                analytics.sendEvent("Mute Collab", "Failure", "");
                dialogHelper.showToast(CollabInfoActivity.this, "Something went wrong");
                updateMuteSwitch();
            }
        }
    }

    public void closeOptionsMenu(View view) {
        throw null;
    }

    /**
     * Started only by addMembers; on success it returns the refreshed entity to the caller and
     * finishes this screen.
     */
    final class AddMembersTask extends AsyncTask {
        String memberIdsJson;
        String accessToken;
        String accountId;
        AwCollection collection;
        String collabId;
        Dialog progressDialog;

        AddMembersTask(String memberIdsJson, String accessToken, String accountId, String collabId) {
            this.memberIdsJson = memberIdsJson;
            this.accessToken = accessToken;
            this.accountId = accountId;
            this.collabId = collabId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogHelper.showProgressDialog(CollabInfoActivity.this, "Adding people... ");
            progressDialog.setCancelable(false);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            HttpHelper httpHelper;
            try {
                // memberIdsJson is the JSON id array built by addMembers. On a 200 response the
                // data object is parsed into collection; other statuses, I/O errors and JSON
                // errors return false and are reported to Sentry.
                httpHelper = ApiRequests.addUserToStream(memberIdsJson, accessToken, accountId, collabId);
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                    SyncDataParser parser = new SyncDataParser();
                    collection = parser.parseStream(CollabInfoActivity.this, jsonObject.getJSONObject("data"));
                    return true;
                }
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (success && collection != null) {
                Bundle bundle = new Bundle();
                StreamDao streamDao = new StreamDao(CollabInfoActivity.this);
                // Runs only when the call succeeded and collection is non-null. The entity is
                // reloaded from StreamDao by the id of the collection's first stream, then
                // returned with RESULT_OK in bundle_detail before this screen finishes.
                entity = streamDao.getStreamByGroupId(((StreamJDO) collection.getStreamJDOList().get(0)).getId());
                bundle.putParcelable("entity_jdo", entity);
                setResult(RESULT_OK, new Intent().putExtra("bundle_detail", bundle));
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            } else {
                dialogHelper.showToast(CollabInfoActivity.this, "Something went wrong");
            }
        }
    }

    /**
     * Started only by leaveCollab; errorMessage starts empty and is filled only from a failed
     * response body.
     */
    final class LeaveCollabTask extends AsyncTask {
        Dialog progressDialog;
        String accessToken, accountId, collabId, errorMessage = "";

        LeaveCollabTask(String accessToken, String accountId, String collabId) {
            this.accessToken = accessToken;
            this.accountId = accountId;
            this.collabId = collabId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogHelper.showProgressDialog(CollabInfoActivity.this, "Leaving Collab... ");
            progressDialog.setCancelable(false);
        }

        @Override
        protected final Object doInBackground(Object[] args) {
            // httpHelper stays null if leaveStream throws, so the error body is parsed only when a
            // response came back with a non-200 status.
            HttpHelper httpHelper = null;
            try {
                httpHelper = ApiRequests.leaveStream(accessToken, accountId, collabId);
                if (httpHelper.getResponseStatusCode() == 200) {
                    return true;
                }
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            if (httpHelper != null) {
                try {
                    JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                    // A body such as {"ok":false,"errors":["only_owner"]} yields the sole-owner
                    // message; any other first error yields an empty string, which the failure
                    // toast then shows.
                    if (jsonObject.has("ok") && !jsonObject.getBoolean("ok") && jsonObject.has("errors")) {
                        JSONArray messageArray = jsonObject.getJSONArray("errors");
                        errorMessage = messageArray.getString(0);
                        errorMessage = errorMessage.equals("only_owner") ? " Only Owner can't leave from the collab" : "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (success) {
                analytics.sendEvent("Leave Collab", "Success", "");
                Bundle bundle = new Bundle();
                String userId = prefs.getString("id", "");
                // On success the signed-in id is removed from the entity's linked contacts before
                // the entity is handed back, so the caller sees the collab without this user.
                entity.getLinkedContacts().remove(userId);
                bundle.putParcelable("entity_jdo", entity);
                setResult(RESULT_OK, new Intent().putExtra("bundle_detail", bundle));
                finish();
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            } else {
                analytics.sendEvent("Leave Collab", "Failure", "");
                dialogHelper.showToast(CollabInfoActivity.this, errorMessage);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // While the picker is open, back hides it (the fragment stays added) and clears its
        // selection instead of leaving; otherwise the normal back runs with a slide-down
        // transition.
        if (selectingContacts) {
            selectingContacts = false;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down)
                    .hide(progressFragment).commit();
            progressFragment.deselectAll();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    /**
     * Serialises the ids of list, in order, as a JSON array string with Jackson, for example
     * ["a1","b2"], and logs each id; it returns null if serialisation fails.
     */
    private String getGroupMemberIDs(ArrayList<EntityJDO> list) {
        String result = null;
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.get(i).getID());
            Log.d("CollabInfoActivity", "getGroupMemberIDs: " + ids.get(i));
        }
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            result = objectMapper.writeValueAsString(ids);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The parameter shadows the members field, so only the picked contacts are sent. Their ids
     * become a JSON array that AddMembersTask posts with the stored credentials, and
     * selectingContacts is cleared so back no longer targets the picker.
     */
    public final void addMembers(ArrayList<EntityJDO> members) {
        ArrayList<String> contactIds = new ArrayList();
        for (int i = 0; i < members.size(); i++) {
            contactIds.add(members.get(i).getID());
            Log.d("CollabInfoActivity", "onContactSelectionCompleted: " + contactIds.get(i));
        }
        String memberIdsJson = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            memberIdsJson = objectMapper.writeValueAsString(contactIds);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        new AddMembersTask(memberIdsJson, prefs.getString("fullAuth_accessToken", ""), prefs.getString("account_id", ""), entity.getID()).execute(new Void[0]);
        selectingContacts = false;
    }
}
