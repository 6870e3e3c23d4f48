/*
 * Tracks chat notifications per conversation as a JSON map kept in shared preferences under
 * "chat_notifications_json", and removes entries from it. The broadcast handler reads the
 * conversation id extra and passes it to clearNotifications. Other receivers also call
 * clearNotifications directly to learn how many conversations still have notifications.
 */
package com.dalsanix.anywhereworks.receiver;

import app.util.HeaderUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.chat.SentryReporter;

import java.io.IOException;
import java.util.HashMap;

public class AWNotificationClearReceiver extends BroadcastReceiver {
    SharedPreferences preferences;

    /**
     * The result is 0 after wiping everything when conversationId is "all". Otherwise it is the
     * number of conversations left after removing that id. It is Integer.MAX_VALUE when the map is
     * absent, unreadable or lacks the id, or when it cannot be written back. Callers treat any
     * positive result as "others remain".
     */
    public final int clearNotifications(Context context, String conversationId) {
        HashMap storedNotifications = null;
        SharedPreferences sharedPreferences = HeaderUtils.getPreferences(context);
        this.preferences = sharedPreferences;
        String storedJson = sharedPreferences.getString("chat_notifications_json", null);
        if (storedJson != null) {
            try {
                // If parsing fails, storedNotifications stays null and the method returns
                // Integer.MAX_VALUE.
                storedNotifications = (HashMap) new ObjectMapper().readValue(storedJson, new ChatNotificationsTypeToken());
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
        // The "all" check comes after parsing, so a clear-all still succeeds when the stored JSON
        // is absent or broken.
        if ("all".equals(conversationId)) {
            this.preferences.edit().putString("chat_notifications_json", null).commit();
            return 0;
        } else if (storedNotifications == null || !storedNotifications.containsKey(conversationId)) {
            return Integer.MAX_VALUE;
        } else {
            try {
                storedNotifications.remove(conversationId);
                this.preferences.edit().putString("chat_notifications_json", new ObjectMapper().writeValueAsString(storedNotifications)).commit();
                // With three conversations stored and one removed, this returns 2.
                return storedNotifications.keySet().size();
            } catch (JsonProcessingException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
                return Integer.MAX_VALUE;
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Without the extra the id stays "", which is then looked up in the map like any other id.
        String conversationId = "";
        if (intent.hasExtra("aw_notification_conv_id")) {
            conversationId = intent.getExtras().getString("aw_notification_conv_id", conversationId);
        }
        clearNotifications(context, conversationId);
    }
}
