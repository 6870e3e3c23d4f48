/*
 * Runs the pending initial-sync steps in order on the IntentService worker thread. It reads the
 * access token, account id and cursor from preferences and requests the Firebase push token. It
 * then walks the steps from SyncStepsManager, calling an AccountSyncManager or DeviceApi method
 * for each. A successful step is removed from pendingSteps and the remaining list is saved; the
 * first failure stops the loop. Every state change goes through SyncProgress.updateState, which
 * calls syncProgress to save the completion flag and broadcast "initial_sync". A local
 * "sync_page_opened" receiver rebroadcasts the current state while the loop runs. When no steps
 * remain, the last sync times are stored and a completed state is broadcast.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.api.InteractionApi;
import callbacks2.ListenerAdapter;
import config.ApiEndpoints;
import app.chat.sync.SyncDataParser;
import app.sync.SyncStepsManager;
import app.chat.AccountSyncManager;
import app.chat.DeviceApi;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.TimeUtils;
import app.chat.UserAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class InitialSyncService extends IntentService {

    SharedPreferences prefs;
    PreferenceStore dataStore;
    UserAnalytics eventLogger;
    private String accessToken;

    /**
     * Paging cursor passed to the stream and contact steps; each of those steps clears it on
     * success, except Team.
     */
    private String cursor = "";
    private Set<String> syncSteps;
    /**
     * Invoked on the main thread while the loop runs on the worker thread; the shared lock in
     * syncProgress and updateState keeps the two from interleaving.
     */
    private BroadcastReceiver syncPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncProgress();
        }
    };

    /**
     * Cleared by any failed step, which ends the step loop.
     */
    boolean syncOk = true;
    ObjectMapper objectMapper = new ObjectMapper();
    SyncDataParser parser = new SyncDataParser();
    SyncProgress progress = new SyncProgress();
    /**
     * Mutable copy of the step set; steps are removed from this list, never from the set being
     * iterated.
     */
    private ArrayList pendingSteps = new ArrayList();

    private int totalSteps = 0;
    /**
     * Number of steps already done in earlier runs, added to each broadcast percentage: for
     * example, 9 total steps with 4 pending gives offset 5, so pending step 2 is broadcast as 7.
     */
    private int stepOffset = 0;
    private boolean isFirstStep = false;

    public InitialSyncService() {
        super("InitialSyncService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // Reset on each intent because an IntentService instance can handle several intents and
        // its fields carry over.
        syncOk = true;
        dataStore = new PreferenceStore(this);
        prefs = dataStore.getPreferences();
        prefs.edit();

        eventLogger = new UserAnalytics(this);

        accessToken = prefs.getString("fullAuth_accessToken", "");
        String accountId = prefs.getString("account_id", "");

        cursor = prefs.getString("cursor", "");

        ((Task) FirebaseMessaging.getInstance().getToken())
                .addOnCompleteListener(new ListenerAdapter(this,8));

        HashMap userInfo = new UserAnalytics(this).getUserDetails();
        SyncStepsManager syncStepsManager = new SyncStepsManager(this);

        syncSteps = syncStepsManager.getSyncSteps();
        pendingSteps.clear();
        pendingSteps.addAll(syncSteps);

        totalSteps = prefs.getInt("sync_steps_count", 0);
        // Assumes sync_steps_count was stored earlier; if it is 0, the offset is negative.
        stepOffset = totalSteps - syncSteps.size();

        // Registered before any step runs and unregistered after the loop, so page-open requests
        // are only answered during this run.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncPageReceiver, new IntentFilter("sync_page_opened"));

        AccountSyncManager syncManager = new AccountSyncManager(this);

        int index = 1;
        // index is the 1-based position among this run's pending steps. It only advances on
        // success, and the loop breaks at the first failure, so later steps are not attempted in
        // this run.
        for (String syncStep : syncSteps) {
            isFirstStep = index == 1;

            switch (syncStep) {
                case "AssetsAccounts":

                    // Arguments are message, step index (sent as the percentage), showProgress and
                    // completed; failure updates pass showProgress false.
                    progress.updateState("Syncing Assets...", index, true, false);

                    boolean saveAssetAccOk = syncManager.syncAssetAccounts();

                    if (saveAssetAccOk) {
                        pendingSteps.remove(syncStep);
                        syncManager.enqueueContactSync();
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Asset Account Synced", userInfo);
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);
                        syncOk = false;
                    }
                    break;

                case "Accounts":

                    progress.updateState("Syncing Accounts...", index, true, false);
                    if (syncManager.syncAccountInfo()) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("AW Account Synced", userInfo);
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);
                        syncOk = false;
                    }
                    break;

                case "Stream":

                    progress.updateState("Syncing Collabs...", index, true, false);

                    boolean isFetchSuccessful = syncManager.syncStreams(accountId, cursor, false);

                    if (isFetchSuccessful) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Stream Fetched", userInfo);
                        // Cleared so later paged steps start with an empty cursor rather than the
                        // saved one.
                        cursor = "";
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);
                        syncOk = false;
                    }
                    break;

                case "RegChat":
                    progress.updateState("Registering Device For Chat...", index, true, false);

                    // The push token is read from preferences as it stands now; the token request
                    // started above finishes asynchronously.
                    Boolean registered = DeviceApi.registerPushToken(this,prefs.getString("firebase_token", ""), "new");
                    if(registered) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Device Registered in AW", userInfo);
                        // A registered device also refreshes the file access tokens
                        fetchFileAccessTokens();
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);
                        syncOk = false;
                    }
                    break;

                case "RegInbox":
                    progress.updateState("Syncing Messages...", index, true, false);

                    Boolean syncSucess=  DeviceApi.syncWithServer(this,prefs.getString("firebase_token", ""),null);
                    if(syncSucess) {
                        HashMap<String, Object> valueMap = new HashMap<>();
                        dataStore.saveMap(valueMap);

                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Device Registered in CWA", userInfo);
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);
                        syncOk = false;
                    }
                    break;

                case "Contacts":
                    progress.updateState("Syncing Contacts...", index, true, false);

                    boolean isContactFetched = syncManager.syncContacts(accountId, cursor, EntityJDO.ContactType.STAFF);

                    if (isContactFetched) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Staff Fetched", userInfo);
                        cursor = "";
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);

                        syncOk = false;
                    }
                    break;

                case "Guests":
                    progress.updateState("Syncing Guests...", index, true, false);

                    boolean isGuestFetched = syncManager.syncContacts(accountId, cursor, EntityJDO.ContactType.GUEST);

                    if (isGuestFetched) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Guest Fetched", userInfo);
                        cursor = "";
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);

                        syncOk = false;
                    }
                    break;

                case "Bot":

                    progress.updateState("Syncing Teams...", index, true, false);

                    if (syncManager.syncBotContacts(accountId)) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Bot Fetched", userInfo);
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);

                        syncOk = false;
                    }
                    break;

                case "Team":

                    progress.updateState("Syncing Teams...", index, true, false);

                    boolean isTeamFetchSuccessful = syncManager.syncStreams(accountId, cursor, true);

                    if (isTeamFetchSuccessful) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Team Fetched", userInfo);
                    } else {
                      progress.updateState("Error occurred while syncing", index, false, false);

                      syncOk = false;
                  }
                    break;

                case "Interactions":

                    progress.updateState("Syncing Messages...", index, true, false);

                    boolean isOpenChatsSuccessful = syncManager.syncInteractionHistory("Inbox");
                    // Archive is only requested when Inbox succeeded, so a failed Inbox fails the
                    // step without a second call.
                    boolean isCloseChatsSuccessful = isOpenChatsSuccessful && syncManager.syncInteractionHistory("Archive");

                    if (isOpenChatsSuccessful && isCloseChatsSuccessful) {
                        pendingSteps.remove(syncStep);
                        syncStepsManager.saveSyncSteps(pendingSteps);
                        eventLogger.logEvent("Inbox Message Fetched", userInfo);
                    } else {
                        progress.updateState("Error occurred while syncing", index, false, false);

                        syncOk = false;
                    }
                    break;

                default:
                    // Any other step only refreshes the file access tokens
                    fetchFileAccessTokens();
                    break;
            }

            if (syncOk) {
                index++;
            } else {
                break;
            }
        }

        // Only reached with an empty list when every step succeeded; after a failure, the last
        // broadcast is the error state.
        if (pendingSteps.size() == 0) {

            TimeUtils timeUtils = new TimeUtils(getApplicationContext());
            Long serverTime = timeUtils.currentServerTime();
            // Both times get the same server time, and commit writes them synchronously before the
            // completed broadcast.
            prefs.edit().putLong("aw_last_sync_time", serverTime).putLong("customer_sync_time", serverTime).commit();

            progress.updateState("Successfully completed", 0, false, true);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncPageReceiver);
    }

    /**
     * Makes two requests in sequence: the profile token is stored as the branding token, then a
     * GET with the bearer token fetches the file access token. Any exception, such as a malformed
     * profile reply, skips the rest of the method, including the second request. The result never
     * affects syncOk.
     */
    private void fetchFileAccessTokens() {
        try {
            InteractionApi interactionApi = new InteractionApi();
            HttpHelper keysResponse = interactionApi.fetchProfile(accessToken, prefs.getString("asset_account_id", ""));

            if (keysResponse.getResponseStatusCode() == 200) {
                JSONObject jsonObject = new JSONObject(keysResponse.getResponseData());

                if(jsonObject.has("token")) {
                    dataStore.putValue(jsonObject.getString("token"), "branding_file_access_token");
                }
            }

            HttpHelper tokenRequest = new HttpHelper();
            tokenRequest.setURL(ApiEndpoints.FILE_ACCESS_TOKEN_URL);
            tokenRequest.setRequestMethod(HttpMethod.GET);
            HashMap headers = new HashMap();
            headers.put("Authorization", "Bearer " + accessToken);
            tokenRequest.setHeaders(headers);
            HttpHelper accessTokenHttpHelper = HttpRequestHelper.sendRequest(tokenRequest);

            if (accessTokenHttpHelper.getResponseStatusCode() == 200) {

                JSONObject jsonObject = new JSONObject(accessTokenHttpHelper.getResponseData());
                boolean success = jsonObject.getBoolean("ok");

                if (success) {

                    JSONObject data = jsonObject.getJSONObject("data");
                    String fileAccessToken = data.getString("authToken");

                    dataStore.putValue(fileAccessToken, "file_access_token");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure this reports both a Sentry event and an exception and leaves firebase_token
     * unchanged; on success it stores the token with apply, which writes asynchronously.
     */
    public static void handleFcmTokenResult(InitialSyncService service, Task task) {
        if (!task.isSuccessful()) {
            //Sentry Analytic Event Implemntation
            SentryReporter.SentryEvents.sendEventWithUser(SentryReporter.SentryEvents.buildEvent("FCM registration token failed", "FCMTokenError", "FCMToken"));
            SentryReporter.SentryEvents.captureException(new Exception("Fetching FCM registration token failed"));

            task.getException();
        } else {
            String token = (String)task.getResult();
            service.prefs.edit().putString("firebase_token", token).apply();
        }

    }

    /**
     * Holds the last reported state; before the first update it reads percentage 1, "Syncing ...",
     * showProgress true and not completed.
     */
    final class SyncProgress {

        private int percentage = 1;
        private String message = "Syncing ...";
        private boolean progressUpdate = true;
        private boolean isCompleted = false;

        public int getPercentage() {
            return percentage;
        }

        public String getMessage() {
            return message;
        }

        public boolean isProgressUpdate() {
            return progressUpdate;
        }

        public boolean isCompleted() {
            return isCompleted;
        }

        public void updateState (
                String message,
                int percentage,
                boolean showProgress,
                boolean completed) {

            // Locks the outer service, the same monitor as the synchronized syncProgress, so a
            // broadcast from the receiver never reads a half-updated state.
            synchronized (InitialSyncService.this) {
                this.progressUpdate = showProgress;
                this.isCompleted = completed;
                this.message = message;
                this.percentage = percentage;

                InitialSyncService.this.syncProgress();
            }
        }
    }

    /**
     * Broadcasts the current state with percentage = step index + stepOffset and the total step
     * count; error_occurred is true for every state that is not completed, including normal
     * progress, and is_progress_update tells the two apart.
     */
    private synchronized void syncProgress() {
        SyncProgress current = progress;
        Intent intent = new Intent("initial_sync");
        intent.putExtra("is_progress_update", current.isProgressUpdate());
        intent.putExtra("error_message", current.getMessage());
        intent.putExtra("syncing_percentage", current.getPercentage() + stepOffset);
        intent.putExtra("sync_progress_total", totalSteps);
        intent.putExtra("sync_progress_is_launch", isFirstStep);

        HashMap<String, Object> valueMap = new HashMap<>();

        if (!current.isCompleted()) {
            intent.putExtra("error_occurred", true);
            valueMap.put("sync_completed", false);
        } else {
            intent.putExtra("error_occurred", false);
            valueMap.put("sync_completed", true);
            valueMap.put("logged_in_verison", 1097);
        }

        // The sync_completed flag is saved on every broadcast, so it goes back to false whenever a
        // non-completed state is sent.
        dataStore.saveMap(valueMap);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
