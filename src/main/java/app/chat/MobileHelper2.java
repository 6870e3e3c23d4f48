package app.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

/**
 * Device state checks: network, notifications, foreground state and audio.
 */
public final class MobileHelper2 {

    /** True while some network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** Same as isNetworkAvailable. */
    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /** Same as isNetworkAvailable, for callers that hold an instance. */
    public boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Same as isNetworkAvailable, for callers that hold an instance. */
    public boolean isMobileEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    /** True while airplane mode is on, when no network can come up. */
    public static boolean isNetworkBlocked(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * True while a user is signed in (the "user_logged_in" preference), the condition for
     * refreshing the app's connections.
     */
    public static boolean isEnabled(Context context) {
        return new PreferenceStore(context).getPreferences().getBoolean("user_logged_in", false);
    }

    /** True unless the user turned the app's notifications off. */
    public static boolean canShowNotifications(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** True unless one of the app's processes is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /** True during a phone or VoIP call, when media playback must not start. */
    public static boolean isPlaybackBlocked(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
