/*
 * Clears all stored branding notifications by setting the "branding_notifications_json" preference
 * to null whenever the broadcast arrives, whatever the intent contains.
 */
package com.dalsanix.anywhereworks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.chat.PreferenceStore;

public class CWANotificationClearReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        new PreferenceStore(context).getPreferences().edit().putString("branding_notifications_json", null).commit();
    }
}
