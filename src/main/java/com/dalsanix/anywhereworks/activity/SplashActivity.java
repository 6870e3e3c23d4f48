/*
 * Runs the launch sequence and routes to the login, sync or main screen. onCreate loads
 * preferences, enables or disables the share target by the chat module flag, and sets up the voice
 * client for a logged-in user. It then refreshes the auth session when an auth domain is stored,
 * or otherwise calls runStartupChecks directly. runStartupChecks enforces the minimum version,
 * resets sync state for older logins, fetches install referrer data on a single-thread executor
 * and, after a 500 ms delay, prunes stale pending messages and picks the next activity.
 * ServerTimeSyncTask stores the device-minus-server clock offset, and SyncCheckTask completes an
 * unfinished sync before moving on.
 */
package com.dalsanix.anywhereworks.activity;

import app.api.ApiRequests;
import config.BrandResolver;
import app.chat.AnalyticsTracker;
import app.chat.AuthSession;
import app.chat.ChatHelper;
import app.chat.MobileHelper2;
import app.chat.EncryptedPrefsProvider;
import app.chat.GoogleLinkHelper;
import app.chat.ModuleStore;
import app.chat.PreferenceStore;
import app.chat.RemoteConfigStore;
import app.chat.SentryReporter;
import app.chat.DeviceApi;
import app.chat.TimeUtils;
import app.listeners.SplashCallbacks;
import com.android.installreferrer.api.InstallReferrerClient;
import app.settings.SocketManager;
import app.sync.SyncStepsManager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.voiceclientsdk.AppConfig;
import com.dalsanix.voiceclientsdk.jdos.VoiceClientInitJDO;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Last sync time
     */
    public static Long lastSyncTime;
    /**
     * Program preferences
     */
    SharedPreferences loginPreferences, referrerPreferences;
    /**
     * Activity instance
     */
    SplashActivity activity;

    /**
     * Single-threaded executor for startup async tasks.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MobileHelper2 permissionChecker;
    private TimeUtils timeProvider;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Continues with the next task if there are no errors.
     * Shows error dialog if there are errors.
     *
     * @param activity Activity context
     * @param hasError Error status
     */
    public static void continueOrFinish(SplashActivity activity, boolean hasError) {
        // On success the startup checks run; on error only the dialog is shown, and the activity
        // is not finished here.
        if (!hasError) {
            activity.runStartupChecks();
            return;
        }
        ChatHelper.showErrorDialog(activity);
    }

    /**
     * Checks the app version and login state, then opens the next screen.
     */
    private void runStartupChecks() {
        SharedPreferences prefs = new PreferenceStore(this).getForeverPreferences();

        // The time sync is started and not awaited; the rest of the checks carry on at once.
        if (permissionChecker.isMobileEnabled(this)) {
            // Get server time and update the difference between server time and system time
            new ServerTimeSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        int latestVersion = 0;
        try {
            // If the resource does not parse, latestVersion stays 0, and the version gate below
            // cannot trigger for a stored version of 0 or more.
            latestVersion = Integer.parseInt(getResources().getString(R.string.minimum_version));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: a stored login version of 1090 against a minimum of 1100 sends the user to
        // login and skips all further checks.
        if (loginPreferences.getInt("logged_in_verison", 0) < latestVersion) {
            startActivity(new Intent(this, BrandingLoginActivity.class));
            finish();
            overridePendingTransition(R.anim.activity_forward1, R.anim.activity_forward2);
            return;
        }
        // The installation event is sent once per install, since its flag lives in the forever
        // preferences.
        if (!prefs.getBoolean("app_installation", false)) {
            AnalyticsTracker.getInstance(activity).sendEvent("Android Installation", BrandResolver.resolveBrand(getString(R.string.brand_id)), getString(R.string.brand_id));
            prefs.edit().putBoolean("app_installation", true).apply();
        }
        // Logins older than 1097 must sync again and re-store referrer data. SyncCheckTask writes
        // 1097 when it completes a sync, so this reset does not repeat after that. commit writes
        // synchronously, so the checks below see the new values.
        if(loginPreferences.getInt("logged_in_verison", 0) < 1097) {
            loginPreferences.edit().putBoolean("sync_completed", false).commit();
            referrerPreferences.edit().putBoolean("is_referrer_info_stored", false).commit();
        }
        // Fetch referrer data and store it locally
        if (!referrerPreferences.getBoolean("is_referrer_info_stored", false)) {
            // The client is handed to ReferrerConnectRunnable, which runs on the single-thread
            // executor.
            InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();
            ReferrerConnectRunnable connectRunnable = new ReferrerConnectRunnable(this, client);
            executor.execute(connectRunnable);
        }
        // Routing runs 500 ms later on this thread's looper, after the rest of this method has
        // returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (loginPreferences.getBoolean("user_logged_in", false)) {
                    if (!loginPreferences.getBoolean("is_create_password_flow_enabled", false)) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // pending_messages holds a JSON object whose values are themselves
                            // JSON strings; a missing key reads as "{}", an empty map.
                            HashMap<String, String> pendingMessages = mapper.readValue(loginPreferences.getString("pending_messages", "{}"), new JsonMapTypeReference());
                            TimeUtils timeUtils = timeProvider;
                            if (pendingMessages != null && !pendingMessages.isEmpty()) {
                                // The explicit iterator lets entries be removed during the loop.
                                for (Iterator<Map.Entry<String, String>> it = pendingMessages.entrySet().iterator(); it.hasNext(); ) {
                                    Map.Entry<String, String> entry = it.next();
                                    JSONObject jsonObject = new JSONObject(entry.getValue());
                                    if (jsonObject.has("time")) {
                                        long message_time = jsonObject.getLong("time");
                                        // Messages at least one hour (3,600,000 ms) older than
                                        // server time are removed: one from 90 minutes ago is
                                        // dropped and one from 30 minutes ago is kept. Entries
                                        // without "time" always stay.
                                        boolean diff = timeUtils.currentServerTime() - message_time < (60 * 60 * 1000);
                                        if (!diff) {
                                            long updated = timeUtils.currentServerTime();
                                            boolean changeDiff = timeUtils.currentServerTime() - updated < (60 * 60 * 1000);
                                            it.remove();
                                        }

                                    }
                                }
                                // The pruned map is written back only when the stored map was
                                // non-empty.
                                loginPreferences.edit().putString("pending_messages", mapper.writeValueAsString(pendingMessages)).commit();
                            }
                        } catch (Exception e) {
                            // A malformed entry stops the pruning, but routing still continues
                            // below.
                            e.printStackTrace();
                        }
                        // An unfinished sync hands routing to SyncCheckTask and returns without
                        // finishing; that task finishes the activity itself.
                        if (!loginPreferences.getBoolean("sync_completed", false)) {
                            new SyncCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            AnalyticsTracker.getInstance(activity).sendEvent("Android Update", BrandResolver.resolveBrand(getString(R.string.brand_id)), getString(R.string.brand_id));
                            return;
                        }
                        startActivity(new Intent(SplashActivity.this, NavigationActivity.class));
                    } else {
                        // Logged-in users still in the create-password flow are sent to login as
                        // well.
                        startActivity(new Intent(SplashActivity.this, BrandingLoginActivity.class));
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, BrandingLoginActivity.class));
                }
                finish();
                overridePendingTransition(R.anim.activity_forward1, R.anim.activity_forward2);
            }
        }, 500);

        // Check Google Meet link
        if (permissionChecker.isMobileEnabled(this) && loginPreferences.getBoolean("user_logged_in", false)
                && loginPreferences.getBoolean("sync_completed", false)) {
            String link = loginPreferences.getString("google_meet_link", "");
            // The fallback timestamp is the current server time, so a missing timestamp is treated
            // as just generated; an empty link always triggers a fetch.
            if (link.isEmpty() || timeProvider.isOlderThanFiveDays(loginPreferences.getLong("google_link_generated_time",
                    timeProvider.currentServerTime()))) {
                new GoogleLinkHelper().fetchAndPersistGoogleLink(activity);
            }
        }
    }

    /**
     * Sets up preferences, the share target and the voice client, then refreshes the
     * auth session or runs the startup checks.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ChatHelper.announceForAccessibility(this, "Opening " + getResources().getString(R.string.app_name));
        loginPreferences = new PreferenceStore(this).getPreferences();
        referrerPreferences = new PreferenceStore(this).getForeverPreferences();
        lastSyncTime = loginPreferences.getLong("aw_last_sync_time", 0L);
        activity = this;
        permissionChecker = new MobileHelper2();
        timeProvider = new TimeUtils(this);
        if (permissionChecker.isMobileEnabled(this)) {
            new RemoteConfigStore(this).fetchAndActivate();
        }
        boolean isChatEnabled = false;
        ModuleJDO modules = new ModuleStore(this).getModules();
        if (modules != null && modules.isChatModuleEnabled()) {
            isChatEnabled = true;
        }
        PackageManager pack = getPackageManager();
        // The share target follows the chat module flag, and DONT_KILL_APP keeps the running
        // process alive while the setting changes.
        if (isChatEnabled) {
            pack.setComponentEnabledSetting(new ComponentName(this, NativeShareActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            pack.setComponentEnabledSetting(new ComponentName(this, NativeShareActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        if (loginPreferences.getBoolean("user_logged_in", false)) {
            // Only logged-in users get the voice client set up, from stored ids and the full-auth
            // access token; missing values become empty strings.
            VoiceClientInitJDO init = new VoiceClientInitJDO(loginPreferences.getString("id", ""),
                    loginPreferences.getString("user_login", ""), getString(R.string.app_name),
                    loginPreferences.getString("brand_id", getString(R.string.brand_id)),
                    loginPreferences.getString("account_id", ""), loginPreferences.getString("firebase_token", ""),
                    loginPreferences.getString("asset_account_id", ""));
            AppConfig client = new AppConfig(this);
            client.setAppInitDetails(init, loginPreferences.getString("fullAuth_accessToken", ""), null);
        }
        EncryptedPrefsProvider encryptedPrefsProvider = new EncryptedPrefsProvider(activity);
        SharedPreferences encryptedPrefs = encryptedPrefsProvider.getEncryptedPrefs();
        // A stored auth domain means the session is refreshed first, and SplashCallbacks receives
        // the outcome instead of runStartupChecks being called here.
        if(!encryptedPrefs.getString("FULL_AUTH_DOMAIN", "").equalsIgnoreCase("")) {
            new AuthSession().refreshIfNeeded(this, new SplashCallbacks(this));
        }
        else {
            runStartupChecks();
        }
    }


    @Override
    protected final void onDestroy() {
        // Shutting down lets a running referrer task finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    /**
     * Fetches the initial config and stores the clock offset in "time_diff"; the preferences are
     * read in onPreExecute on the main thread before the background work starts.
     */
    final class ServerTimeSyncTask extends AsyncTask<Void, Void, Void> {
        SharedPreferences preferences;

        @Override
        protected final Void doInBackground(Void... params) {
            try {
                HttpHelper helper = ApiRequests.getInitialConfig(activity);
                if (helper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    String data = helper.getResponseData();
                    if (data != null && !data.isEmpty()) {
                        JSONObject json = new JSONObject(data);
                        boolean status = json.getBoolean("ok");
                        if (status) {
                            long serverTime = json.getJSONObject("data").getLong("curTime");
                            // Update time difference as system time - server time
                            long timeDiff = System.currentTimeMillis() - serverTime;
                            // Example: a device clock of 1,000,500 and a server curTime of
                            // 1,000,000 store 500. A non-200 status, an empty body or a false "ok"
                            // leaves the old value.
                            preferences.edit().putLong("time_diff", timeDiff).commit();
                        }
                    }
                }
            } catch (JSONException e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            preferences = new PreferenceStore(SplashActivity.this).getPreferences();
        }

    }

    /**
     * Reads the token and modules on the main thread in onPreExecute, makes the module-dependent
     * server calls in the background, then routes in onPostExecute.
     */
    final class SyncCheckTask extends AsyncTask<Void, Void, Void> {
        String firebaseToken;
        ModuleJDO modules;

        @Override
        protected final Void doInBackground(Void... params) {
            // With no stored modules, both calls are skipped and the task goes straight to
            // routing.
            if (modules != null) {
                if (modules.isInboxModuleEnabled()) {
                    DeviceApi.syncWithServer(SplashActivity.this, firebaseToken,
                            loginPreferences.getString("sync_key", null));
                }
                if (modules.isChatModuleEnabled()) {
                    DeviceApi.registerPushToken(SplashActivity.this, firebaseToken, "update");
                }
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            firebaseToken = loginPreferences.getString("firebase_token", "");
            modules = new ModuleStore(SplashActivity.this).getModules();
            super.onPreExecute();
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            SplashActivity context = SplashActivity.this;
            SyncStepsManager syncUiStepsManager = new SyncStepsManager(context);
            // Pending sync steps send the user to SyncActivity with the service started; otherwise
            // the sync is marked complete here.
            if (syncUiStepsManager.getSyncSteps().size() > 0) {
                context.startActivity(new Intent(context, SyncActivity.class)
                        .putExtra("should_start_service", true));
            } else {
                if (!SocketManager.connected) {
                    SocketManager.getInstance(activity).refresh(true);
                }
                // Writing 1097 together with sync_completed stops runStartupChecks from resetting
                // the sync on the next launch.
                loginPreferences.edit().putBoolean("sync_completed", true)
                        .putInt("logged_in_verison", 1097).commit();
                context.startActivity(new Intent(context, NavigationActivity.class));
            }
            // Both branches finish the splash screen.
            context.finish();
            context.overridePendingTransition(R.anim.activity_forward1, R.anim.activity_forward2);
        }
    }
}
