/*
 * Relays SharedPreferences changes to NotificationPreferenceActivity.onPreferenceChanged with only
 * the changed key, so the handler must read the new value itself. SharedPreferences holds its
 * listeners weakly, so something must keep a reference to this object.
 */
package app.listeners;

import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity;

public final class NotificationPrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final NotificationPreferenceActivity activity;

    public NotificationPrefsChangeListener(NotificationPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        NotificationPreferenceActivity.onPreferenceChanged(activity, key);
    }
}
