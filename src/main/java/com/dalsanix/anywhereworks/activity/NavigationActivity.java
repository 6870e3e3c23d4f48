/*
 * Runs the main tabbed screen. A bottom navigation bar drives a view pager, and onCreate builds
 * the pager's fragment list from the enabled modules, from whether a default business number
 * exists, and from whether the login's email domain is internal. onCreate also routes notification
 * extras to the chat or message-detail screens, starts background AsyncTasks that read the auth
 * token from the shared preferences and write their results back, registers two local broadcast
 * receivers, and checks Play in-app updates. The receivers, the tab listener and the tasks all
 * share the preferences, the fragments list and the badge state, so onCreate assigns those before
 * registering anything that reads them. The static helpers take the activity as a parameter so
 * that outside listener classes can call back into it.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.FragmentTabAdapter2;
import app.api.ApiRequests;
import app.api.InteractionApi;
import callbacks.EntityItemListener;
import app.collab.CallManager;
import app.collab.CallsFragment;
import app.collab.CallsTabFragment;
import app.collab.EarlyAccessFragment;
import config.ApiEndpoints;
import config.BrandResolver;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.ChatSupportContactFetcher;
import app.chat.GoogleLinkHelper;
import app.chat.MobileHelper2;
import app.chat.ModuleStore;
import app.chat.PermissionHelper;
import app.chat.PreferenceStore;
import app.chat.SelectedPlansFetcher;
import app.chat.SentryReporter;
import app.chat.TimeUtils;
import app.chat.UserAnalytics;
import app.listeners.ActivityCallbackListener;
import app.listeners.MultiActionDialogListener;
import app.listeners.NavigationInstallStateListener;
import app.interaction.InteractionRepo;
import app.settings.SocketManager;
import app.chat3.ChatSupportManager;
import app.chat.sync.SettingsSync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.AWAPISyncService;
import com.dalsanix.anywhereworks.service.BrandingSyncService;
import com.dalsanix.anywhereworks.service.RetryHttpRequestService;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivity extends FragmentActivity {

    public static final int DEFAULT_VALUE = 0;
    public String logTag = "NavigationActivity";
    BottomNavigationView bottomNavigationView;
    CustomViewPager viewPager;
    SharedPreferences preferences;
    MessagesFragmentView messagesFragment;
    MoreFragment moreFragment;
    CallManager feedFragment;
    ConnectFragmentNew connectFragment;
    CallsTabFragment callsFragment;
    EarlyAccessFragment contactsFragment;
    /**
     * Filled from the voice client in onCreate. It stays null if the client throws because setup
     * is not done or the user is not valid.
     */
    List<String> businessNumbers;
    /**
     * Pages in pager order. The tab listener and the notification routing look up a page with
     * indexOf, so a page's position depends on which optional fragments were added. A fragment
     * that was never created gives -1.
     */
    ArrayList fragments;
    MobileHelper2 permissionHelper;
    AnalyticsTracker analytics;
    Dialog welcomeDialog;
    /**
     * Loaded once in onCreate. Its inbox and chat flags decide which fragments and menu views
     * exist for the life of the activity.
     */
    ModuleJDO modules;
    TimeUtils timeProvider;
    ChatHelper userHelper;
    /**
     * Set to this at the start of onCreate, and used as the Context by the helpers, tasks and
     * static methods.
     */
    NavigationActivity activityRef;
    /**
     * Guards the restart prompt so that it is posted at most once per activity instance. This
     * holds even when both the install-state listener and an update-info query report DOWNLOADED.
     */
    private boolean updateDownloaded = false;
    /**
     * True when the voice client returns a non-empty default business number. It selects the calls
     * page instead of the contacts page and is reported in the user payload.
     */
    private boolean inboundCallEnabled = false;
    /**
     * Set only when a flexible update flow is started. onActivityResult uses it to treat a
     * cancelled flexible update as ignorable and a cancelled immediate one as closing the app.
     */
    private boolean flexibleUpdate = false;
    /**
     * Size reported by the last message_updated broadcast. The chat tab badge can only become
     * visible while this is above zero.
     */
    private int recentChatListSize;
    private CallDialogs dialogHelper = new CallDialogs();
    /**
     * Holds whichever badge getTabBadge fetched last, and is overwritten on every call.
     */
    private BadgeDrawable tabBadge;
    private RelativeLayout callBanner;
    private TextView callTimerText;
    /**
     * Registered only when a flexible update starts. It is removed once the update reports
     * INSTALLED, and again in onDestroy.
     */
    NavigationInstallStateListener installStateListener = new NavigationInstallStateListener(this);
    AppUpdateManager appUpdateManager;
    private View floatingButton;
    private PermissionHelper permissionManager;
    private UserAnalytics analyticsTracker;

    /**
     * Maps each bottom-menu item to a pager page, refreshes both tab badges and sends analytics
     * for the tab that was opened.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Log.d(logTag, "The item checked : " + item.isChecked() + "  :   " + item.getTitle());

            // Re-tapping the tab that is already selected returns false, so no analytics are sent,
            // no badge changes and the page stays as it is.
            if (item.isChecked()) {
                return false;
            }

            // The keyboard is hidden from the decor view's window before the page changes, so that
            // it does not stay open over the new page. Any failure here is only printed.
            InputMethodManager inputMethodManager = null;
            HashMap<String, String> userInfo = new UserAnalytics(NavigationActivity.this).getUserDetails();
            int itemPosition = 0;
            try {
                inputMethodManager = (InputMethodManager) NavigationActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    View currentView = NavigationActivity.this.getWindow().getDecorView();
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each case opens a page and hides the badge of the tab being opened (clear false),
            // while refreshing the other badge (clear true). nav_tab_messages opens the chat page
            // and owns the chat badge; nav_tab_inbox opens the messages page and owns the message
            // badge.
            switch (item.getItemId()) {
                case R.id.nav_tab_messages:
                    itemPosition = fragments.indexOf(connectFragment);
                    analyticsTracker.logEvent("Chat Tab", userInfo);
                    analytics.sendScreenView("Chat Screen");
                    setMessageBadge(NavigationActivity.this, true);
                    setChatBadge(NavigationActivity.this, false);
                    analytics.sendEvent("Tab Used", "Connect", "");
                    break;

                case R.id.nav_tab_inbox:
                    itemPosition = fragments.indexOf(messagesFragment);
                    analyticsTracker.logEvent("Inbox Tab", userInfo);
                    analytics.sendScreenView("Message Screen");
                    setChatBadge(NavigationActivity.this, true);
                    setMessageBadge(NavigationActivity.this, false);
                    analytics.sendEvent("Tab Used", "Inbox", "");
                    break;

                // This tab shows the calls page when inbound calling is enabled and the contacts
                // page otherwise. Both badges are refreshed rather than hidden.
                case R.id.nav_tab_contact:
                    if(inboundCallEnabled){
                        itemPosition = fragments.indexOf(callsFragment);
                    }else {
                        itemPosition = fragments.indexOf(contactsFragment);
                    }

                    setMessageBadge(NavigationActivity.this, true);
                    analytics.sendEvent("Tab Used", "Calls", "");
                    analyticsTracker.logEvent("Contact Tab", userInfo);
                    analytics.sendScreenView("Directory Screen");
                    setChatBadge(NavigationActivity.this, true);
                    break;

                case R.id.nav_tab_feed:
                    itemPosition = fragments.indexOf(feedFragment);
                    analyticsTracker.logEvent("Status Tab", userInfo);
                    analytics.sendScreenView("Status Screen");
                    setChatBadge(NavigationActivity.this, true);
                    setMessageBadge(NavigationActivity.this, true);
                    analytics.sendEvent("Tab Used", "Updates", "");
                    break;

                case R.id.nav_tab_more:
                    itemPosition = fragments.indexOf(moreFragment);
                    analyticsTracker.logEvent("More Tab", userInfo);
                    analytics.sendScreenView("More Screen");
                    setChatBadge(NavigationActivity.this, true);
                    setMessageBadge(NavigationActivity.this, true);
                    analytics.sendEvent("Tab Used", "More", "");
                    break;
            }
            // itemPosition stays 0 for a menu id that no case handles. Passing false jumps to the
            // page without a scroll animation.
            viewPager.setCurrentItem(itemPosition, false);
            return true;
        }
    };

    /**
     * Forces logout on session_expired. That action is also in mainReceiver's filter, so one such
     * broadcast reaches both receivers.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatHelper.forceLogout(NavigationActivity.this);
        }
    };

    /**
     * Dispatches on the broadcast action. Every branch returns, so at most one branch runs. An
     * action in the filter that has no branch here, such as phone_number_verification, matches
     * nothing and changes nothing.
     */
    BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("ACTION_USER_VAL_COMPLETED")) {
                return;
            }
            NavigationActivity activity = NavigationActivity.this;
            if (intent.getAction().equals("ACTION_CALL_TIMER")) {
                // A value of -1, which is also the result when the extra is missing, hides the
                // timer text.
                long callDuration = intent.getLongExtra("call_timer", -1L);
                if (callDuration != -1L) {
                    activity.callTimerText.setVisibility(View.VISIBLE);
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    // Each unit is a full conversion of the same duration, so the lower fields
                    // subtract the larger part. For example, 3,725,000 ms gives hours 1, minutes
                    // 62 and seconds 3725, shown as "01 : 02 : 05". Under an hour, 125,000 ms
                    // gives minutes 2 and seconds 125, shown as "02 : 05".
                    long hours = unit.toHours(callDuration);
                    long minutes = unit.toMinutes(callDuration);
                    long seconds = unit.toSeconds(callDuration);
                    if (hours == 0L) {
                        activity.callTimerText.setText(String.format("%02d : %02d", minutes, seconds - 60L * minutes));
                        return;
                    }
                    activity.callTimerText.setText(String.format("%02d : %02d : %02d", hours,
                            minutes - hours * 60L, seconds - minutes * 60L));
                    return;
                }
                activity.callTimerText.setVisibility(View.GONE);
                return;
            }
            if (intent.getAction().equals("ACTION_CALL_STATE_CHANGED")) {
                // Only the STARTED state shows the call banner. Any other state, or a missing
                // extra, hides it.
                if ((ConstantsVoiceClient.CallState) intent.getSerializableExtra("call_state")
                        == ConstantsVoiceClient.CallState.STARTED) {
                    activity.callBanner.setVisibility(View.VISIBLE);
                    return;
                }
                activity.callBanner.setVisibility(View.GONE);
                return;
            }
            if (intent.getAction().equals("user_current_status")) {
                // The messages fragment exists only when the inbox module is on, and the feed
                // fragment only for internal users. Both checks mirror the conditions under which
                // onCreate created them.
                ModuleJDO moduleJDO = activity.modules;
                if (moduleJDO != null && moduleJDO.isInboxModuleEnabled()) {
                    activity.messagesFragment.onUserStatusChanged(intent);
                }
                if (activity.isInternalUser()) {
                    activity.feedFragment.onUserStatusChanged(intent);
                }
                return;
            }
            if (intent.getAction().equals("admin_access_changed")
                    || intent.getAction().equals("force_logout_enabled")) {
                // The content is built from empty strings and a true flag and handed to the dialog
                // helper for both admin-access and force-logout actions.
                AlertDialogContent content = new AlertDialogContent("", "", "", true);
                activity.dialogHelper.showAlertDialog(activity, content);
                return;
            }
            if (intent.getAction().equals("message_updated")) {
                // The size is stored before the badge refresh because setChatBadge reads
                // recentChatListSize to decide whether the badge is visible.
                activity.recentChatListSize = intent.getIntExtra("recent_chat_list_size", 0);
                setChatBadge(activity, true);
                return;
            }
            if (intent.getAction().equals("interaction_updated")) {
                setMessageBadge(activity, true);
                return;
            }
            // On a network change the update info is queried again. The Google link is then
            // re-fetched unless a stored link exists and is no older than five days. A missing
            // timestamp defaults to the current server time, so a stored link without a timestamp
            // counts as fresh.
            if (intent.getAction().equalsIgnoreCase("network_change_listenet")) {
                if (activity.appUpdateManager == null) {
                    activity.appUpdateManager = AppUpdateManagerFactory.create(activity);
                }
                activity.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ActivityCallbackListener(activity, 1));
                if (!activity.preferences.getString("google_meet_link", "").isEmpty()) {
                    TimeUtils timeUtils = activity.timeProvider;
                    if (!timeUtils.isOlderThanFiveDays(activity.preferences.getLong("google_link_generated_time",
                            timeUtils.currentServerTime()))) {
                        return;
                    }
                }
                new GoogleLinkHelper().fetchAndPersistGoogleLink(activity.activityRef);
                return;
            }
            if (intent.getAction().equalsIgnoreCase("mfa_enabled")) {
                intent.getBooleanExtra("force_logout", true);
                activity.dialogHelper.showTwoStepReauthDialog(activity);
                return;
            }
            if (intent.getAction().equalsIgnoreCase("track_user_info")) {
                // The task is built as an inner instance of this activity and runs on the thread
                // pool, so the upload runs alongside the other pooled tasks.
                activity.new TrackUserInfoTask(intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            if (intent.getAction().equalsIgnoreCase("action_re_sync")) {
                activity.startActivity(new Intent(activity, SyncActivity.class)
                        .putExtra("should_start_service", true));
                return;
            }
            if (intent.getAction().equalsIgnoreCase("session_expired")) {
                SentryReporter.SentryEvents.captureEvent(SentryReporter.SentryEvents.buildEvent(
                        "session_expired", "Token Expired Force Logout", "ForceLogout"));
                ChatHelper.forceLogout(activity);
                return;
            }
            if (intent.getAction().equalsIgnoreCase("role_sync")) {
                activity.runOnUiThread(new ChatActivityRunnable(activity, 1));
                return;
            }
            if (intent.getAction().equalsIgnoreCase("password_reset_sync")) {
                activity.runOnUiThread(new PasswordChangedRunnable(activity));
            }
        }
    };

    /**
     * "Message" selects the inbox tab's badge. Any other value selects the nav_tab_messages (chat)
     * badge. getOrCreateBadge returns the existing badge after the first call.
     */
    private BadgeDrawable getTabBadge(String value) {
        if(value.equals("Message")){
            tabBadge = bottomNavigationView.getOrCreateBadge(R.id.nav_tab_inbox);
        }else {
            tabBadge = bottomNavigationView.getOrCreateBadge(R.id.nav_tab_messages);
        }


        return tabBadge;
    }


    /**
     * Built on activityRef. The positive button goes to NavigationDialogClickListener and the
     * negative button to MultiActionDialogListener in mode 1. It is static so that outside
     * listener classes can show it.
     */
    public static void showRestartDialog(final NavigationActivity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity.activityRef);
        builder.setMessage("Need to restart app").setTitle("App updated");
        builder.setPositiveButton("Restart", new NavigationDialogClickListener(activity));
        builder.setNegativeButton("Later", new MultiActionDialogListener(activity, 1));
        builder.show();
    }

    /**
     * Called through installStateListener. DOWNLOADED posts the restart runnable once, guarded by
     * updateDownloaded. INSTALLED unregisters the listener, first creating the update manager if
     * it was never created.
     */
    public static void onInstallStateUpdated(final NavigationActivity activity, InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            if (!activity.updateDownloaded) {
                activity.updateDownloaded = true;
                activity.runOnUiThread(new ChatActivityRunnable(activity, 2));
            }
        } else if (installState.installStatus() == InstallStatus.INSTALLED) {
            if (activity.appUpdateManager != null) {
                activity.appUpdateManager.unregisterListener(activity.installStateListener);
            } else {
                activity.appUpdateManager = AppUpdateManagerFactory.create(activity);
                activity.appUpdateManager.unregisterListener(activity.installStateListener);
            }
        }
    }

    /**
     * Applies the same DOWNLOADED handling to the result of a fresh update-info query. It shares
     * the updateDownloaded guard with onInstallStateUpdated, so the two paths together still post
     * only once.
     */
    public static void onAppUpdateStatus(final NavigationActivity activity, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            if (!activity.updateDownloaded) {
                activity.updateDownloaded = true;
                activity.runOnUiThread(new ChatActivityRunnable(activity, 2));
            }
        }
    }

    /**
     * Decides between an immediate update, a flexible update or no prompt. Its inputs are the
     * stored reminder date, the last version prompted for, a stored force-update version and
     * Play's staleness days.
     */
    public static void checkForUpdate(final NavigationActivity activity, AppUpdateInfo appUpdateInfo) {
        int newVersionCode = 0;
        int reminderDays = 0;
        long updateDate = activity.preferences.getLong("update_reminder_date", 0);

        // Having no reminder date gives 3 days, which never passes the more-than-5 check below.
        // Otherwise the whole days elapsed are computed with integer division by 86,400,000 ms, so
        // for example 6.5 days elapsed counts as 6.
        if (updateDate == 0) {
            reminderDays = 3;
        } else {
            long today = activity.timeProvider.currentServerTime();
            int days = (int) ((today - updateDate) / (1000 * 60 * 60 * 24));
            reminderDays = days;
        }

        newVersionCode = appUpdateInfo.availableVersionCode();
        // 1097 is both the default here and the baseline the immediate-update rules compare
        // against.
        int existingVersion = activity.preferences.getInt("existing_app_version", 1097);

        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            activity.analytics.sendEvent("In App Update", "Update Available", "");
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Request the update.
                int existVersionCode = activity.preferences.getInt("force_update_version", 0);

                // The immediate flow is used when the stored force_update_version is above 1097,
                // or when the available code is at least 5 above 1097 (for example 1102), or when
                // Play reports 30 or more staleness days. Otherwise the code falls through to the
                // flexible check.
                if ((existVersionCode > 1097)
                        || (appUpdateInfo.availableVersionCode() - 1097 >= 5)
                        || (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() >= 30)) {
                    try {

                        activity.preferences.edit().putInt("existing_app_version", newVersionCode).apply();
                        activity.analytics.sendEvent("In App Update", "Showing immediate update", "");
                        // Request code 1022 routes the outcome to onActivityResult. The version is
                        // stored first, so it is recorded even if sending the intent fails.
                        activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 1022);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    // The method returns after an immediate attempt, even a failed one, so the
                    // flexible path is never tried in the same call.
                    return;
                }
            }

            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // The flexible flow is shown when the available version differs from the last one
                // prompted for, or when more than 5 days have passed since the last reminder. For
                // example, with the stored 1097 and 1098 available it prompts and stores 1098; a
                // later check with 1098 again prompts only after 6 or more whole days.
                if ((newVersionCode != existingVersion) || (reminderDays > 5)) {
                    activity.preferences.edit().putInt("existing_app_version", newVersionCode).apply();
                    // The listener is registered before the flow starts, so download and install
                    // states reach onInstallStateUpdated.
                    activity.appUpdateManager.registerListener(activity.installStateListener);
                    try {
                        activity.flexibleUpdate = true;
                        // The reminder date uses server time, matching the clock the elapsed-days
                        // calculation subtracts from.
                        activity.preferences.edit().putLong("update_reminder_date", activity.timeProvider.currentServerTime()).apply();
                        activity.analytics.sendEvent("In App Update", "Showing flexible update", "");
                        activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 1022);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The chat badge shows as a plain dot (clearNumber) only when clear is true and
     * recentChatListSize is above zero. Every other case hides it.
     */
    static void setChatBadge(NavigationActivity activity, boolean clear) {
        BadgeDrawable badge = activity.getTabBadge("Connect");
        if (activity.recentChatListSize > 0) {
            if (clear) {
                badge.setVisible(true);
                badge.clearNumber();
                badge.setBackgroundColor(activity.getResources().getColor(R.color.chat_badge_color));
            } else {
                badge.setVisible(false);
            }
        } else {
            badge.setVisible(false);
        }
    }

    /**
     * Queries unread interactions from the database on every call, on the caller's thread. The
     * badge shows as a dot only when clear is true and at least one interaction is unread.
     */
    static void setMessageBadge(NavigationActivity activity, boolean clear) {
        BadgeDrawable badge = activity.getTabBadge("Message");
        InteractionDao interactionDaoDb = new InteractionDao(activity.activityRef);
        ArrayList<Interaction> unreadInteractions = interactionDaoDb.getUnreadInteractions();
        if (clear) {
            if (unreadInteractions.size() > 0) {
                badge.setVisible(true);
                badge.clearNumber();
                badge.setBackgroundColor(activity.getResources().getColor(R.color.chat_badge_color));
            } else {
                badge.setVisible(false);
            }
        } else {
            badge.setVisible(false);
        }
    }

    /**
     * Builds the user-info JSON sent by TrackUserInfoTask. If any step throws, the exception is
     * reported and the keys added so far are still returned, so a failure inside customFields can
     * give just "{}".
     */
    static String buildUserPayload(NavigationActivity activity, Intent intent) {
        String notificationStatus="";
        JSONObject completeJSON = new JSONObject();
        try {
            String brandId = activity.preferences.getString("brand_id", "");
            JSONObject customField = new JSONObject();
            customField.put("brandId", brandId);
            customField.put("uniquePin", activity.preferences.getString("asset_account_id", ""));
            // A brand id that is not in the brandNames map gives null, and org.json removes the
            // key rather than storing a null value.
            customField.put("brandName", BrandResolver.brandNames.get(brandId));
            customField.put("timezone", activity.preferences.getString("time_zone", ""));
            customField.put("deviceRegForInboundCall", activity.inboundCallEnabled);
            customField.put("cameraPermission", ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            // Both the photo and the video flags are derived from the WRITE_EXTERNAL_STORAGE
            // grant.
            customField.put("photoPermission", ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            customField.put("videoPermission", ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            customField.put("microphonePermission", ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            customField.put("contactPermission", ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
            customField.put("notificationPermission", NotificationManagerCompat.from(activity.activityRef).areNotificationsEnabled());
            // earlyAccess is only ever added as true. Without the extra the key is absent rather
            // than false.
            if (intent != null && intent.hasExtra("early_access_sent")) {
                customField.put("earlyAccess", true);
            }
            notificationStatus = activity.preferences.getString("global_settings", "");

            // An empty setting stays empty, "FOCUS" in any letter case becomes "Focus Mode", and
            // any other stored value is sent unchanged.
            if (notificationStatus == null || notificationStatus.equals("")) {
                notificationStatus = "";
            } else if (notificationStatus.equalsIgnoreCase("FOCUS")) {
                notificationStatus = "Focus Mode";
            }

            customField.put("notification", notificationStatus);

            if (intent != null && intent.hasExtra("notification_update_time")) {
                customField.put("notificationUpdatedDate", intent.getLongExtra("notification_update_time", 0));
            }
            if (intent != null && intent.hasExtra("register_for_notification")) {
                customField.put("deviceRegForNotification", intent.getBooleanExtra("register_for_notification", true));
            }

            completeJSON.put("projectId", BrandResolver.getProjectId(brandId));
            completeJSON.put("firstName", activity.preferences.getString("first_name", ""));
            // A last name stored as the literal text "null", in any case, is sent as an empty
            // string.
            completeJSON.put("lastName", activity.preferences.getString("last_name", "").equalsIgnoreCase("null") ? "" : activity.preferences.getString("last_name", ""));
            completeJSON.put("email", activity.preferences.getString("user_login", ""));
            completeJSON.put("userId", activity.preferences.getString("id", ""));
            completeJSON.put("androidDevice", Build.MODEL);
            completeJSON.put("androidAppVersion", "1.0.0.20260114");
            completeJSON.put("androidOSVersion", Build.VERSION.RELEASE);
            completeJSON.put("lastSeenTime", SplashActivity.lastSyncTime);
            completeJSON.put("customFields", customField);
            completeJSON.toString();

        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
        return completeJSON.toString();
    }

    /**
     * Keeps one welcome dialog per activity and reuses it. A true argument shows it unless it is
     * already showing; a false argument dismisses it if it was ever created.
     */
    static void showVerificationDialog(final NavigationActivity activity, boolean showDialog) {
        if (showDialog) {
            Dialog dialog;
            if (activity.welcomeDialog != null) {
                dialog = activity.welcomeDialog;
            } else {
                activity.welcomeDialog = new Dialog(activity.activityRef, R.style.WelcomeDialog);
                activity.welcomeDialog.setContentView(R.layout.welcome_info_dialog);
                dialog = activity.welcomeDialog;
            }

            if (!dialog.isShowing()) {

                // The layout is set again before each show, so the button listener and message
                // text are attached to fresh views each time.
                activity.welcomeDialog.setContentView(R.layout.welcome_info_dialog);
                Window window = activity.welcomeDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                activity.welcomeDialog.setCancelable(false);
                activity.welcomeDialog.setCanceledOnTouchOutside(false);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                View confirmBtn = activity.welcomeDialog.findViewById(R.id.confirm_key);
                confirmBtn.setOnClickListener(new VerificationEmailClickListener(activity));

                LatoTextView swontController = (LatoTextView) activity.welcomeDialog.findViewById(R.id.swont_text);
                // The message embeds the stored owner email. It is empty if the preference is
                // missing.
                swontController.setText("Welcome! A verification email has been \n sent to " + activity.preferences.getString("owner_email", "") + "\n To activate your account and begin \n recieving messages. Please click \n the \u201cActivate\u201d button in the email.");

                activity.welcomeDialog.show();
            }
        } else {
            if (activity.welcomeDialog != null) {
                activity.welcomeDialog.dismiss();
            }
        }
    }

    /**
     * commit() writes the count synchronously before returning, so a caller that reads
     * UNREAD_INTERACTION_COUNT right after sees the new value.
     */
    public final int updateUnreadInteractionCount() {
        InteractionDao interactionDaoDb = new InteractionDao(activityRef);
        ArrayList<Interaction> unreadInteractions = interactionDaoDb.getUnreadInteractions();
        preferences.edit().putInt("UNREAD_INTERACTION_COUNT", unreadInteractions.size()).commit();
        return unreadInteractions.size();
    }

    /**
     * Only RESULT_OK routes results: 110 goes to the messages fragment and 111 to the more
     * fragment. Update results (1022) are handled for every result code below.
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                messagesFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 111) {
                moreFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 1022) {
                if (flexibleUpdate) {
                    Toast.makeText(this, "Downloading app", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Downloading app", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Cancelling an immediate update calls finishAffinity, which closes this task's
        // activities, so that update cannot be skipped. A cancelled flexible update is only
        // logged, and a failed update shows a toast before logging.
        if (requestCode == 1022) {
            if (resultCode == RESULT_CANCELED) {
                if (flexibleUpdate) {
                    analytics.sendEvent("In App Update", "Cancelled flexible update", "");
                    return;
                }
                finishAffinity();
                analytics.sendEvent("In App Update", "Cancelled immediate update", "");
                return;
            } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
                Toast.makeText(this, "App Update failed RESULT_IN_APP_UPDATE_FAILED", Toast.LENGTH_SHORT).show();
                if (flexibleUpdate) {
                    analytics.sendEvent("In App Update", "Failed flexible update", "");
                    return;
                }
                analytics.sendEvent("In App Update", "Failed immediate update", "");
            }
        }

    }

    /**
     * Pops the fragment back stack only while the More page is showing and has entries. Otherwise
     * the messages fragment may consume the press. If nothing consumes it, the default back runs
     * and finishAffinity closes the task.
     */
    @Override
    public final void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && viewPager.getCurrentItem() == fragments.indexOf(moreFragment)) {
            getSupportFragmentManager().popBackStack();
        } else if (messagesFragment != null && messagesFragment.handleBackPressed()) {
            // the messages fragment consumed the back press
        } else {
            super.onBackPressed();
            finishAffinity();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The layout is laid out full screen with dark status-bar icons on a light background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        permissionHelper = new MobileHelper2();
        SocketManager.getInstance(this).refresh(true);
        activityRef = NavigationActivity.this;
        userHelper = new ChatHelper(this);
        permissionManager = new PermissionHelper(this);
        analyticsTracker = new UserAnalytics(activityRef);
        timeProvider = new TimeUtils(activityRef);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        callBanner = findViewById(R.id.call_banner);
        TextView bannerTitle = findViewById(R.id.call_banner_title);
        callTimerText = findViewById(R.id.call_timer_text);
        floatingButton = (View) findViewById(R.id.floating_button);

        SelectedPlansFetcher selectedPlansTask = new SelectedPlansFetcher(activityRef);
        selectedPlansTask.fetchSelectedPlansAndAddons();

        // Any failure leaves businessNumbers null. The inbound-calling decision further down
        // queries the client again rather than using this list.
        try {
            businessNumbers = VoiceClient.client().getDefaultBusinessNumberList(this);
        } catch (SetupNotDoneException e) {
            e.printStackTrace();
        } catch (NotAValidUserException e) {
            e.printStackTrace();
        }

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messagesFragment != null) {
                    messagesFragment.onFabClicked();
                }
            }
        });
        // Only on API 35 and above, the content root is padded left, top and right by the combined
        // system-bar, cutout and IME insets. Bottom padding is kept at 0, and the insets are
        // passed on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View root = findViewById(android.R.id.content);
            ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets bars = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                                    | WindowInsetsCompat.Type.displayCutout()
                                    | WindowInsetsCompat.Type.ime());
                    WindowInsetsControllerCompat controller =
                            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

                    if (controller != null) {
                        // Set status bar icons (light background)
                        controller.setAppearanceLightStatusBars(true);
                        // Set navigation bar icons (light background)
                        controller.setAppearanceLightNavigationBars(true);
                    }
                    ViewCompat.setPaddingRelative(v, bars.left,
                            bars.top, bars.right, 0);
                    return insets; // Return the insets unchanged
                }
            });
        }


        // Tapping the banner opens the ongoing call only if the client reports one. If the client
        // throws, the banner and timer are hidden.
        callBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (VoiceClient.client().isUserOnCall(NavigationActivity.this)) {
                        VoiceClient.client().navigateToCall(NavigationActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBanner.setVisibility(View.GONE);
                    callTimerText.setVisibility(View.GONE);
                }

            }
        });
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
        analytics = AnalyticsTracker.getInstance(activityRef);

        // preferences is first assigned here. Nothing earlier in onCreate reads it, and all later
        // code and the receivers depend on it.
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferences = preferenceStore.getPreferences();

        ModuleStore moduleStore = new ModuleStore(this);
        modules = moduleStore.getModules();
        // Pages are appended in this order: messages (inbox module), connect (chat module), calls
        // or contacts, feed (internal users only), more. For example, with the inbox off, chat on,
        // no business number and an external user, the list is connect, contacts, more at indices
        // 0 to 2.
        fragments = new ArrayList();

        if (modules.isInboxModuleEnabled()) {

            messagesFragment = new MessagesFragmentView();
            messagesFragment.setStateListener(new MessagesFragmentView.StateListener() {
                @Override
                public void onStateChanged(MessagesFragmentView.ViewState viewState) {
                    if (viewState == MessagesFragmentView.ViewState.STATE_VISIBLE) {
                        floatingButton.setVisibility(View.VISIBLE);
                        floatingButton.animate().alpha(1f);
                    } else {
                        floatingButton.animate().alpha(0f);
                        floatingButton.setVisibility(View.GONE);
                    }
                }
            });
            fragments.add(messagesFragment);
            // If this selection fires navigationListener, the fields the listener reads
            // (analytics, analyticsTracker, fragments) are already assigned at this point.
            bottomNavigationView.setSelectedItemId(R.id.nav_tab_inbox);
            ChatHelper.announceForAccessibility(this, "Messages");
        } else {
            bottomNavigationView.setSelectedItemId(R.id.nav_tab_messages);
            ChatHelper.announceForAccessibility(this, "Chats");
        }

        if (modules.isChatModuleEnabled()) {
            connectFragment = new ConnectFragmentNew();
            fragments.add(connectFragment);
        }

        // Inbound calling follows the default business number: null or empty disables it. If the
        // client throws, the flag keeps its false initial value.
        try {
            String defaultBusinessNumber = VoiceClient.client().getDefaultBusinessNumber(NavigationActivity.this);
            if(defaultBusinessNumber == null || defaultBusinessNumber.isEmpty()){
                inboundCallEnabled = false;
            }else{
                inboundCallEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (inboundCallEnabled) {
            callsFragment = new CallsTabFragment();
            fragments.add(callsFragment);
            new CallsFragment();
        }else{
            contactsFragment = new EarlyAccessFragment();
            fragments.add(contactsFragment);
        }

        // The updates tab is hidden and no feed fragment is created unless isInternalUser matches.
        // This is why the feed handlers and the feed permission codes need an internal user.
        if (!isInternalUser()) {
            MenuItem updatesMenu = bottomNavigationView.getMenu().findItem(R.id.nav_tab_feed);
            if (updatesMenu != null) {
                updatesMenu.setVisible(false);
            }
        } else {
            MenuItem updatesMenu = bottomNavigationView.getMenu().findItem(R.id.nav_tab_feed);
            if (updatesMenu != null) {
                updatesMenu.setVisible(true);
            }

            feedFragment = new CallManager();
            fragments.add(feedFragment);
        }


        moreFragment = new MoreFragment();
        fragments.add(moreFragment);

        getSupportFragmentManager();

        // Menu item views are removed by position, chat at index 1 before inbox at index 0.
        // Removing index 1 first keeps index 0 pointing at the inbox view; in the other order the
        // chat view would have shifted to 0.
        ViewGroup bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        if (!modules.isChatModuleEnabled()) {
            bottomNavigationMenuView.removeViewAt(1);
        }

        if (!modules.isInboxModuleEnabled()) {
            bottomNavigationMenuView.removeViewAt(0);
        }

        FragmentTabAdapter2 fragmentTabAdapter = new FragmentTabAdapter2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentTabAdapter);
        // A limit of 5 covers the largest possible page list, so every created fragment stays
        // alive while switching tabs.
        viewPager.setOffscreenPageLimit(5);

        viewPager.setCurrentItem(0);

        try {
            preferenceStore = new PreferenceStore(this);
            preferences = preferenceStore.getPreferences();
            // Stored notification JSON for branding, chat and chat support is cleared each time
            // this screen is created.
            preferences.edit().putString("branding_notifications_json", null).commit();
            preferences.edit().putString("chat_notifications_json", null).commit();
            preferences.edit().putString("chat_support_notification", null).commit();
            Intent intent = getIntent();
            boolean dataSynced = preferences.getBoolean("sync_completed", false);
            int loggedInVersion = preferences.getInt("logged_in_verison", 0);
            // If the initial sync is not complete or the logged-in version is below 1097, the
            // screen hands over to the splash screen. The return skips the rest of onCreate,
            // including receiver registration and all background tasks.
            if (!dataSynced || loggedInVersion < 1097) {
                finishAndRemoveTask();
                intent = new Intent(NavigationActivity.this, SplashActivity.class);
                startActivity(intent);
                return;
            }

            // A notification carrying exactly one interaction opens that interaction's detail
            // screen. Its result code 110 is later routed back to the messages fragment.
            if (modules.isInboxModuleEnabled()
                    && intent.hasExtra("size") && intent.getExtras().getInt("size") == 1
                    && intent.hasExtra("interactionID")) {
                InteractionDao interactionDaoDb = new InteractionDao(NavigationActivity.this);
                String intaractionId = intent.getExtras().getString("interactionID");
                Interaction interaction = interactionDaoDb.getInteractionById(intaractionId);
                if (interaction != null) {
                    AnalyticsTracker.getInstance(NavigationActivity.this).sendEvent("Message Viewed", "Notification", "");
                    Intent detailIntent = new Intent(NavigationActivity.this, MessageDetailActivityNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("message_detail_intent", interaction);
                    detailIntent.putExtra("bundle_detail", bundle);
                    detailIntent.putExtra("show_single_interaction", true);
                    bundle.putSerializable("inbox_type", InteractionRepo.RepoType.INBOX);
                    startActivityForResult(detailIntent, 110);
                }
            }

            if (modules.isChatModuleEnabled()) {

                // Chat notifications are checked in this order: a parcelled entity,
                // aw_notification_type, support_notification, then reminder extras. Only the first
                // that matches is handled.
                if (intent.hasExtra("entity")) {
                    if (intent.hasExtra("is_remainder_notification") && intent.getBooleanExtra("is_remainder_notification", false)) {
                        preferences.edit().putString("remainder_notification", null).commit();
                    }
                    EntityJDO entityJDO = intent.getParcelableExtra("entity");
                    Intent newIntent = new Intent(NavigationActivity.this, ChatActivity.class).putExtra("entity", entityJDO);
                    startActivity(newIntent);
                } else if (intent.hasExtra("aw_notification_type")) {
                    viewPager.setCurrentItem(fragments.indexOf(connectFragment));
                    bottomNavigationView.setSelectedItemId(R.id.nav_tab_messages);
                    // A single_user notification carrying a contact id is looked up among recent
                    // users; any other single_user notification is treated as a stream. The lookup
                    // runs asynchronously and opens the chat when it completes.
                    if (intent.getStringExtra("aw_notification_type").equalsIgnoreCase("single_user")) {
                        String recentList = "";
                        String id = "";
                        String type = "";
                        String remainderId = "";
                        if (intent.hasExtra("aw_notification_contacT_id")) {
                            recentList = preferences.getString("recent_users", "");
                            id = intent.getStringExtra("aw_notification_contacT_id");
                            remainderId = intent.getExtras().getString("remainder_id");
                            type = "recentUser";
                        } else {
                            recentList = preferences.getString("recent_streams", "");
                            id = intent.getStringExtra("aw_notification_stream_id");
                            type = "streamUser";
                        }
                        new EntityLookupTask(recentList, id, type, remainderId).execute();
                    } else {
                        // For other notification types, the chat page is at index 1 when the inbox
                        // page sits before it, and at index 0 otherwise.
                        viewPager.setCurrentItem(modules.isInboxModuleEnabled() ? 1 : 0);
                    }
                } else if (intent.hasExtra("support_notification")) { //support notification
                    viewPager.setCurrentItem(fragments.indexOf(connectFragment));
                    bottomNavigationView.setSelectedItemId(R.id.nav_tab_messages);
                    handleSupportNotification();
                } else if (intent.hasExtra("remainder_notification_type")) {
                    handleReminderIntent(intent);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Launches that come from the sync activity skip the branding and API sync starts. The
            // branding download is queued through WorkManager one second after onCreate on a Timer
            // thread.
            if (!getIntent().hasExtra("is_it_from_sync_activity")) {
                if (modules.isInboxModuleEnabled() && permissionHelper.isMobileEnabled(activityRef)) {

                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            OneTimeWorkRequest imageDownloadReq = new OneTimeWorkRequest.Builder(BrandingSyncService.class).build();
                            WorkManager workerManager = WorkManager.getInstance(activityRef);
                            workerManager.enqueue(imageDownloadReq);
                        }
                    }, 1000);
                }


                if (modules.isChatModuleEnabled() && permissionHelper.isMobileEnabled(activityRef)) {
                    startService(new Intent(this, AWAPISyncService.class));
                }

            }

            // The retry service starts whenever mobile data is enabled, including launches that
            // come from the sync activity.
            if (permissionHelper.isMobileEnabled(activityRef)) {
                startService(new Intent(this, RetryHttpRequestService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The verification check runs only while the account is not marked verified. Its result
        // shows or dismisses the welcome dialog.
        if (!preferences.getBoolean("is_account_verified", false)) {
            if (permissionHelper.isMobileEnabled(activityRef)) {
                AccountVerifyTask aocVerifyTask = new AccountVerifyTask();
                aocVerifyTask.execute();
            }
        }

        // The profile, teleport-claim and working-hours syncs are started on the thread pool, so
        // they can run in parallel.
        if (permissionHelper.isMobileEnabled(activityRef)) {
            ProfileSyncTask profileSyncTask = new ProfileSyncTask();
            profileSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            TeleportClaimTask teleportClaimTask = new TeleportClaimTask();
            teleportClaimTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AwHoursSyncTask awHoursSyncTask = new AwHoursSyncTask();
            awHoursSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (preferences.getBoolean("is_sms_blocked_for_this_brand", false)) {
            SmsSettingsTask smsSettingsTask = new SmsSettingsTask();
            smsSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Receivers are registered only at this point, so broadcasts sent before this line, or
        // after an early return above, are not seen by this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver((logoutReceiver), new IntentFilter("session_expired"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_USER_VAL_COMPLETED");
        filter.addAction("ACTION_CALL_STATE_CHANGED");
        filter.addAction("user_current_status");
        filter.addAction("phone_number_verification");
        filter.addAction("admin_access_changed");
        filter.addAction("message_updated");
        filter.addAction("force_logout_enabled");
        filter.addAction("role_sync");
        filter.addAction("password_reset_sync");
        filter.addAction("session_expired");
        filter.addAction("interaction_updated");
        filter.addAction("ACTION_CALL_TIMER");
        filter.addAction("network_change_listenet");
        filter.addAction("mfa_enabled");
        filter.addAction("track_user_info");
        filter.addAction("action_re_sync");
        LocalBroadcastManager.getInstance(this).registerReceiver((mainReceiver),
                filter);
        preferences.edit().putString("remainder_notification", null).commit();
        int appVersionCode = 1097;
        int oldVersionCode = preferences.getInt("logged_in_verison", 0);
        String.valueOf(oldVersionCode);
        // When a re-sync is pending, the re-sync dialog is shown and the logged-in version is left
        // unchanged. Otherwise the version is stamped to 1097.
        boolean isReSyncNotified = preferences.getBoolean("force_change_enabled", false);
        if (isReSyncNotified) {
            AlertDialogContent alertDialogContent = new AlertDialogContent(
                    activityRef.getResources().getString(R.string.force_logout_enabled),
                    activityRef.getResources().getString(R.string.re_sync_dialog_description),
                    activityRef.getResources().getString(R.string.re_sync_title), false);
            CallDialogs.showAlertDialog(NavigationActivity.this, alertDialogContent);
        } else {
            if (preferences.getInt("logged_in_verison", 0) != appVersionCode) {
                preferences.edit().putInt("logged_in_verison", appVersionCode).apply();
            }
        }

        new PreferenceStore(activityRef).putValue(Boolean.TRUE, "is_well_received_enable");
        // Uploads the user payload with an empty Intent, so the keys that depend on intent extras
        // are left out.
        TrackUserInfoTask trackUserInfoTask = new TrackUserInfoTask(new Intent());
        trackUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        userHelper.checkInAppReview();
        // The update check runs here, in onResume, and on each network-change broadcast. All three
        // share the single appUpdateManager.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ActivityCallbackListener(NavigationActivity.this, 1));

        if (preferences.getString("time_zone", "").isEmpty()) {
            TimezoneSyncTask awHoursSyncTask = new TimezoneSyncTask();
            awHoursSyncTask.execute();
        }

        // The first-run phone-state request applies only when app_id is not "anywhere.app". The
        // first-run flag is cleared only on API 23 and above. CALL_PHONE is requested inside the
        // same block on API 33 and above.
        if (!(getResources().getString(R.string.app_id).equalsIgnoreCase("anywhere.app"))
                && preferences.getBoolean("is_first_time_permission", true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionManager.requestPermission(1024, android.Manifest.permission.READ_PHONE_STATE);
                preferences.edit().putBoolean("is_first_time_permission", false).apply();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionManager.requestPermission(2001, android.Manifest.permission.CALL_PHONE);
            }
        }
        if (preferences.getBoolean("mfa_enabled", false)) {
            dialogHelper.showTwoStepReauthDialog(NavigationActivity.this);
        }

        if (!(getResources().getString(R.string.app_id).equalsIgnoreCase("anywhere.app"))) {

            PermissionHelper permissionHelper = new PermissionHelper(this);

            preferences.getBoolean("need_incoming_call_permission", false);
            if (preferences.getBoolean("need_incoming_call_permission", false)) {

                String title = "Allow access to your phone system's status to notify you about incoming calls?";

                // The stored popup text and the title are passed joined by "|". Clearing the flag
                // and the missed-call count afterwards means the prompt appears once per request.
                permissionHelper.showPermissionDialog(1024, preferences.getString("incoming_call_permission_popup", "") + "|" + title, android.Manifest.permission.READ_PHONE_STATE);
                preferences.edit()
                        .putBoolean("need_incoming_call_permission", false)
                        .putInt("missed_incoming_call_count", 0)
                        .apply();
            }
        }



        // Notification permission is requested on every create on API 33 and above. The result
        // arrives under code 1025.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionManager.requestPermission(1025, android.Manifest.permission.POST_NOTIFICATIONS);
        }

        // Each token task runs only while its token is missing from the preferences. On success
        // the task writes the token, so later launches skip it.
        if (preferences.getString("file_access_token", "").isEmpty()) {
            FileAccessTokenTask fileAccessTokenTask = new FileAccessTokenTask();
            fileAccessTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (preferences.getString("branding_file_access_token", "").isEmpty()) {
            BrandingTokenTask brandingTokenTask = new BrandingTokenTask();
            brandingTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Resolves the entity a chat notification points to. It tries the recent-list JSON first, then
     * the local contact or stream table, then the network, and opens ChatActivity with the result.
     */
    private final class EntityLookupTask extends AsyncTask<Void, Void, Object> {
        String recents;
        String targetType;
        String targetId;
        String reminderId;
        ApiRequests apiRequests;
        EntityJDO entity;

        EntityLookupTask(String recents, String targetId, String targetType, String reminderId) {
            this.recents = recents;
            this.targetId = targetId;
            this.targetType = targetType;
            apiRequests = new ApiRequests();
            this.reminderId = reminderId;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            ApiRequests apiRequests = this.apiRequests;
            String type = this.targetType;
            String recentList = this.recents;
            String id = this.targetId;
            // This is a plain text test on the raw JSON. When the id is not found as a key there,
            // the database and then the network are consulted.
            if (recentList.contains(id)) {
                // The JSON is parsed as a map keyed by id. A parse failure is reported and the
                // lookup falls through to the database.
                try {
                    HashMap entityMap = new ObjectMapper().readValue(recentList, new EntityMapTypeReference());
                    if (entityMap != null && entityMap.containsKey(id)) {
                        return (EntityJDO) entityMap.get(id);
                    }
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
            }
            if (entity == null) {
                if (type.equals("recentUser")) {
                    ContactDao contactDao = new ContactDao(NavigationActivity.this);
                    entity = contactDao.getEntityById(id);
                } else {
                    StreamDao streamDao = new StreamDao(NavigationActivity.this);
                    entity = streamDao.getStreamByGroupId(id);
                }

                if (entity != null) {
                    return entity;
                } else if (permissionHelper.isMobileEnabled(activityRef) && id != null && !id.trim().equals("")) {
                    if (type.equals("recentUser")) {
                        entity = apiRequests.fetchContact(NavigationActivity.this, id);
                    } else {
                        entity = apiRequests.fetchStream(NavigationActivity.this, id);
                    }
                    return entity;
                } else {
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            // An entity cached by the socket manager takes priority, but it takes the recent-chat
            // data from the looked-up entity when one was found. With neither entity, no chat is
            // opened.
            entity = (EntityJDO) response;
            super.onPostExecute(entity);
            EntityJDO entityJDO = SocketManager.cachedEntities.get(targetId);
            if (entityJDO != null) {
                if (entity != null) {
                    entityJDO.setRtmRecentJDO(entity.getRtmRecentJDO());
                }
                entity = entityJDO;
            }
            if (entity == null) {
                return;
            }

            Intent chatIntent = new Intent(NavigationActivity.this, ChatActivity.class);
            chatIntent.putExtra("entity", entity);
            chatIntent.putExtra("remainder_id", reminderId);
            startActivity(chatIntent);
        }
    }

    /**
     * An empty stored support entity does nothing. Otherwise the support chat starts with the
     * current user info and the stored entity's photo id and first name. A parse failure is only
     * printed.
     */
    private void handleSupportNotification() {
        String entityString = preferences.getString("support_recent_user", "");
        if (!entityString.isEmpty()) {
            try {
                EntityJDO entityJDO = new ObjectMapper().readValue(entityString, new EntityTypeReference());
                ChatSupportManager.Companion.getInstance(activityRef).startChat(new ChatSupportContactFetcher(this).getCurrentUserInfo()
                        , entityJDO.getPhotoID(), entityJDO.getFirstName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only single_user reminders are handled. The chat page is selected before the asynchronous
     * lookup starts, and other reminder types are ignored.
     */
    private void handleReminderIntent(Intent intent) {
        String recents = "";
        String id = "";
        String type = "";
        String remainderId = "";

        if (intent.hasExtra("remainder_notification_type")
                && intent.getStringExtra("remainder_notification_type").equalsIgnoreCase("single_user")) {
            if (intent.hasExtra("remainder_notification_contact_id")) {
                recents = preferences.getString("recent_users", "");
                id = intent.getStringExtra("remainder_notification_contact_id");
                remainderId = intent.getExtras().getString("remainder_id");
                type = "recentUser";
            } else {
                recents = preferences.getString("recent_streams", "");
                id = intent.getStringExtra("reaminder_notification_stream_id");
                type = "streamUser";
            }
            viewPager.setCurrentItem(fragments.indexOf(connectFragment));
            bottomNavigationView.setSelectedItemId(R.id.nav_tab_messages);
            new EntityLookupTask(recents, id, type, remainderId).execute();
        }
    }

    private boolean isInternalUser() {
        String userName = preferences.getString("user_login", "");
        int index = userName.indexOf("@");
        String domainName = userName.substring((index + 1));
        if (domainName.equals("anywhere.co")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This and the four handlers below forward to feedFragment, which is created only for internal
     * users.
     */
    public void onProfileClicked(View view) {
        feedFragment.onProfileClicked(view);
    }

    public void cheerFeedClickEvent(View view) {
        feedFragment.onCheerFeed(view);
    }

    public void quoteFeedClickEvent(View view) {
        feedFragment.onQuoteFeed(view);
    }

    public void showImageClickEvent(View view) {
        feedFragment.onShowImage(view);
    }

    public void commentClickEvent(View view) {
        feedFragment.onComment(view);
    }

    /**
     * For codes 1024, 1025 and 2001, a rationale is shown for the first requested permission if
     * any grant was denied. An empty result array leaves permissionGranted true, so nothing is
     * shown. Code 2002 goes to the calls fragment, and 3003 or 3004 to the feed fragment.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = true;

        switch (requestCode) {
            case 1024:
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        permissionGranted = false;
                    }
                }
                if (!permissionGranted) {
                    permissionManager.showPermissionRationale(permissions[0]);
                }
                return;
            case 1025:
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        permissionGranted = false;
                    }
                }
                if (!permissionGranted) {
                    permissionManager.showPermissionRationale(permissions[0]);
                }
                return;
            case 2001:
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        permissionGranted = false;
                    }
                }
                if (!permissionGranted) {
                    permissionManager.showPermissionRationale(permissions[0]);
                }
                return;
            case 2002:
                if (callsFragment != null) {
                    callsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                return;
        }

        if (requestCode == 3003 || requestCode == 3004) {
            feedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each resume re-checks the update and resets the call banner. While a call is on, the banner
     * shows but the timer stays hidden until the next timer broadcast. All of the app's
     * notifications are also cancelled.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new EntityItemListener(this, 3));

        try {
            if (VoiceClient.client().isUserOnCall(this)) {
                callBanner.setVisibility(View.VISIBLE);
                callTimerText.setVisibility(View.GONE);
            } else {
                callBanner.setVisibility(View.GONE);
                callTimerText.setVisibility(View.GONE);
            }

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
            callBanner.setVisibility(View.GONE);
            callTimerText.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    /**
     * Both receivers and the install-state listener are removed here, since each was registered
     * against this activity instance.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    /**
     * Only reminder extras are handled for an intent delivered to the running activity.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("remainder_notification_type")) {
            handleReminderIntent(intent);
        }
    }

    /**
     * Fetches the account or user record when no time zone is stored. On 200 it saves
     * data.awhours.timezone, and a missing path throws and is reported.
     */
    private final class TimezoneSyncTask extends AsyncTask {
        TimezoneSyncTask() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                String accesstoken = preferences.getString("fullAuth_accessToken", "");

                return ApiRequests.getAccountOrUser(accesstoken, preferences.getString("id", ""), false);
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            HttpHelper res = (HttpHelper) result;
            super.onPostExecute(res);
            try {
                if (res != null && res.getResponseStatusCode() == 200) {
                    JSONObject respObj = new JSONObject(res.getResponseData());
                    String timezone = respObj.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                    preferences.edit().putString("time_zone", timezone).apply();

                } else if (res != null) {
                    res.getResponseStatusCode();
                }
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * The ids and token are read from the preferences when the task is constructed. The result is
     * true only for a 200 or 201 response whose body has success set to true; any other result
     * shows an error toast.
     */
    final class SendVerificationEmailTask extends AsyncTask {
        String assetAccountId;
        String brandId;
        String accessToken;


        public SendVerificationEmailTask() {
            assetAccountId = preferences.getString("asset_account_id", "");
            brandId = preferences.getString("brand_id", "");
            accessToken = preferences.getString("fullAuth_accessToken", "");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            boolean isVoiceAccountActive = false;
            try {
                InteractionApi interactionApi = new InteractionApi();
                HttpHelper httpResponse = interactionApi.sendVerificationMail(assetAccountId, brandId, accessToken);
                if (httpResponse.getResponseStatusCode() == 200 || httpResponse.getResponseStatusCode() == 201) {
                    JSONObject resObj = new JSONObject(httpResponse.getResponseData());
                    if (resObj.has("success") && resObj.getBoolean("success") == true) {
                        isVoiceAccountActive = true;
                    } else {
                        isVoiceAccountActive = false;
                    }
                }
            } catch (IOException | JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return isVoiceAccountActive;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Boolean isVoiceAccountActive = (Boolean) result;

            if (!isVoiceAccountActive) {
                CallDialogs.showToast(activityRef, "Error occurred Please try again");
            }
        }
    }

    /**
     * Fetches settings with the bearer token and applies a 200 body through SettingsSync on the
     * background thread. Other status codes are ignored.
     */
    final class ProfileSyncTask extends AsyncTask {
        ProfileSyncTask() {

        }

        @Override
        protected Object doInBackground(Object[] voids) {
            try {
                String fullAuthAccessToken = preferences.getString("fullAuth_accessToken", "");
                HttpHelper httpHelper = new HttpHelper();
                httpHelper.setURL(ApiEndpoints.SETTINGS_URL);
                httpHelper.setRequestMethod(HttpMethod.GET);
                httpHelper.setPayload(null);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + fullAuthAccessToken);
                httpHelper.setHeaders(headers);
                HttpHelper httpResponse = HttpRequestHelper.sendRequest(httpHelper);
                if (httpResponse.getResponseStatusCode() == 200) {
                    httpResponse.getResponseData();
                    new SettingsSync(NavigationActivity.this).applyResponse(httpResponse.getResponseData());
                }
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Void) result);
        }
    }

    /**
     * Stores a teleport claim id. It uses the first room name when the response succeeds with data
     * and room_names; otherwise it builds an id from the profile stored under the package-named
     * preferences file.
     */
    final class TeleportClaimTask extends AsyncTask {
        TeleportClaimTask() {

        }

        @Override
        protected Object doInBackground(Object[] voids) {
            HttpHelper httpHelper = null;
            try {
                String accessToken = preferences.getString("fullAuth_accessToken", "");
                httpHelper = ApiRequests.getAccountSettings(accessToken);
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return httpHelper;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((HttpHelper) result);
            HttpHelper httpResponse = (HttpHelper) result;
            if (httpResponse != null && (httpResponse.getResponseStatusCode() == 200 ||
                    httpResponse.getResponseStatusCode() == 201)) {
                try {
                    JSONObject callSettings = new JSONObject(httpResponse.getResponseData());
                    String status = callSettings.getString("status");
                    if (status.equalsIgnoreCase("success") && callSettings.has("data")) {
                        if (callSettings.has("room_names")) {
                            JSONArray roomNamesList = callSettings.getJSONArray("room_names");
                            // An empty room_names array makes getString(0) throw, which is caught
                            // and leads to the fallback id below.
                            if (callSettings.length() > 0) {
                                preferences.edit().putString(
                                        "teleport_claim_id", roomNamesList.getString(0)).apply();
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
            }

            // The fallback is account name plus "/", then first name, then the converted first
            // letter of the last name. If all three are empty it becomes accountId/userId. Spaces
            // are then stripped, so "Acme Inc" and "Jo Ann" with no last name give
            // "AcmeInc/JoAnn".
            SharedPreferences.Editor editor = preferences.edit();
            new ChatHelper();
            SharedPreferences pref = NavigationActivity.this.getSharedPreferences(NavigationActivity.this.getPackageName(), Context.MODE_PRIVATE);
            StringBuilder ownDetails = new StringBuilder();
            String accountName = pref.getString("account_name", "");
            if (!TextUtils.isEmpty(accountName)) {
                ownDetails.append(accountName);
                ownDetails.append("/");
            }
            String firstName = pref.getString("first_name", "");
            if (!TextUtils.isEmpty(firstName)) {
                ownDetails.append(firstName);
            }
            String lastName = pref.getString("last_name", "");
            if (!TextUtils.isEmpty(lastName)) {
                ownDetails.append(ChatHelper.capitalizeWords(lastName.substring(0, 1)));
            }
            if (TextUtils.isEmpty(ownDetails)){
                String accountId = pref.getString("account_id", "");
                String  accountUserId = pref.getString("id", "");
                ownDetails.append(accountId);
                ownDetails.append("/");
                ownDetails.append(accountUserId);
            }
            String teleportClaimId = ownDetails.toString().replaceAll(" ","");
            editor.putString("teleport_claim_id", teleportClaimId).apply();
        }
    }

    /**
     * The user id is captured when the task is created. A 200 response whose awhours object has
     * weekDayConfig is handed whole to parseWorkingHours on the UI thread.
     */
    private final class AwHoursSyncTask extends AsyncTask {
        String userId;
        AwHoursSyncTask() {
            userId = preferences.getString("id", "");
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            HttpHelper httpHelper = null;
            try {
                String accessToken = preferences.getString("fullAuth_accessToken", "");
                httpHelper = ApiRequests.getAccountOrUser(accessToken, userId, false);
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return httpHelper;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((HttpHelper) result);
            HttpHelper httpResponse = (HttpHelper) result;
            if (httpResponse != null) {
                try {
                    if (httpResponse.getResponseStatusCode() == 200) {
                        JSONObject responseJsonObj = new JSONObject(httpResponse.getResponseData());
                        JSONObject obj = responseJsonObj.getJSONObject("data").getJSONObject("awhours");
                        if (obj.has("weekDayConfig")) {
                            userHelper.parseWorkingHours(userId, responseJsonObj);
                        }
                    }
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the payload on the background thread, including the permission checks, and posts it
     * with the stored token. The response is not used.
     */
    private final class TrackUserInfoTask extends AsyncTask {
        Intent intent;

        public TrackUserInfoTask(Intent intent) {
            this.intent = intent;

        }

        @Override
        protected Object doInBackground(Object[] voids) {
            try {

                String completeJSON = NavigationActivity.buildUserPayload(NavigationActivity.this, intent);
                InteractionApi interactionApi = new InteractionApi();
                HttpHelper httpResponse = interactionApi.postServerToken(completeJSON, preferences.getString("fullAuth_accessToken", ""), false);

                ObjectMapper mapper = new ObjectMapper();
                mapper.writeValueAsString(httpResponse);
                httpResponse.getResponseData();
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Runs only for brands where SMS is marked blocked. On 200 it stores the allowed flag with the
     * raw body, or false when the flag is missing; a null result fails inside the try and is only
     * logged.
     */
    private final class SmsSettingsTask extends AsyncTask {
        SmsSettingsTask() {
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            HttpHelper httpHelper = null;
            try {
                InteractionApi interactionApi = new InteractionApi();
                httpHelper = interactionApi.fetchAccountByPin(preferences.getString("account_id", ""), preferences.getString("brand_id", ""),
                        preferences.getString("fullAuth_accessToken", ""));

                ObjectMapper mapper = new ObjectMapper();
                mapper.writeValueAsString(httpHelper);
                httpHelper.getResponseData();
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return httpHelper;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((HttpHelper) result);
            HttpHelper httpResponse = (HttpHelper) result;
            try {
                if (httpResponse.getResponseStatusCode() == 200) {
                    JSONObject responseJsonObj = new JSONObject(httpResponse.getResponseData());
                    if (responseJsonObj.has("sms_communication_allowed")) {
                        preferences.edit().putBoolean("sms_communication_allowed", responseJsonObj.getBoolean("sms_communication_allowed"))
                                .putString("sms_communication_object", httpResponse.getResponseData()).apply();
                    } else {
                        preferences.edit().putBoolean("sms_communication_allowed", false).apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a 200 response that contains a token, the branding file access token is saved.
     */
    private final class BrandingTokenTask extends AsyncTask {
        BrandingTokenTask() {
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            HttpHelper httpHelper = null;
            try {
                InteractionApi interactionApi = new InteractionApi();
                httpHelper = interactionApi.fetchProfile(preferences.getString("fullAuth_accessToken", ""), preferences.getString("asset_account_id", ""));

            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return httpHelper;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((HttpHelper) result);
            HttpHelper httpResponse = (HttpHelper) result;
            if (httpResponse != null) {
                try {
                    if (httpResponse.getResponseStatusCode() == 200) {
                        JSONObject responseJsonObj = new JSONObject(httpResponse.getResponseData());
                        if (responseJsonObj.has("token")) {
                            new PreferenceStore(activityRef).putValue(responseJsonObj.getString("token"), "branding_file_access_token");
                        }
                    }

                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The body is parsed whatever the status code. Only ok set to true stores data.authToken, and
     * a null or malformed response is reported without storing anything.
     */
    private final class FileAccessTokenTask extends AsyncTask {
        FileAccessTokenTask() {

        }

        @Override
        protected Object doInBackground(Object[] voids) {
            try {
                String accessToken = preferences.getString("fullAuth_accessToken", "");
                HttpHelper httpHelper = new HttpHelper();
                httpHelper.setURL(ApiEndpoints.FILE_ACCESS_TOKEN_URL);
                httpHelper.setRequestMethod(HttpMethod.GET);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                httpHelper.setHeaders(headers);
                return HttpRequestHelper.sendRequest(httpHelper);
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((HttpHelper) result);
            HttpHelper httpResponse = (HttpHelper) result;
            try {
                JSONObject responseJsonObj = new JSONObject(httpResponse.getResponseData());
                if (responseJsonObj.getBoolean("ok")) {
                    JSONObject dataJsonObj = responseJsonObj.getJSONObject("data");
                    String authToken = dataJsonObj.getString("authToken");
                    new PreferenceStore(activityRef).putValue(authToken, "file_access_token");
                }

            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The result is true only when the server explicitly reports the account as unverified and the
     * owner-email call returns status true. The result then shows or dismisses the welcome dialog.
     */
    private final class AccountVerifyTask extends AsyncTask {
        AccountVerifyTask() {

        }

        @Override
        protected Object doInBackground(Object[] voids) {
            Boolean isEmailVerifyRequired = false;
            try {
                JSONObject accountVerifyJSON = userHelper.fetchAccountVerification();

                if (accountVerifyJSON != null && accountVerifyJSON.has("accountVerified") &&
                        !accountVerifyJSON.getBoolean("accountVerified")) {
                    JSONObject ownerEmailJSON = userHelper.fetchOwnerEmail();
                    if (ownerEmailJSON != null && ownerEmailJSON.has("status")
                            && ownerEmailJSON.getBoolean("status")) {
                        isEmailVerifyRequired = true;
                    }
                }

            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return isEmailVerifyRequired;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);
            Boolean isEmailVerifyRequired = (Boolean) result;
            showVerificationDialog(NavigationActivity.this, isEmailVerifyRequired);
        }
    }
}
