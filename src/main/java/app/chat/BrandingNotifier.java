/*
 * Builds the single inbox notification for pushed messages. The constructor gets the preferences
 * and the notification manager and, on Android O and later, registers a high-importance channel.
 * notifyBranding then reads the stored list and drops any entry with the same interaction id. It
 * appends the new message, sorts the list, saves it and posts one InboxStyle notification under a
 * fixed id, so each call replaces the one shown before. A tap opens NavigationActivity, and
 * dismissing the notification broadcasts to CWANotificationClearReceiver.
 */
package app.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.object.BrandingNotificationJDO;
import com.dalsanix.anywhereworks.receiver.CWANotificationClearReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Inbox message notifications. Every pushed message is added to the list kept in
 * "branding_notifications_json" (cleared by NavigationActivity and CWANotificationClearReceiver),
 * and one notification shows them all, newest line first. With a single message, a tap opens that
 * interaction ("size" 1 and "interactionID"); otherwise it opens the inbox.
 */
public final class BrandingNotifier {
    /**
     * The fixed id is both the notify id and the request code of both PendingIntents, so each post
     * replaces the earlier notification and updates its intents instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 2101;
    private final Context context;
    private final SharedPreferences preferences;
    private final NotificationManager notificationManager;
    private final String channelId;

    public BrandingNotifier(Context context) {
        this.context = context;
        preferences = new PreferenceStore(context).getPreferences();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        channelId = "Inbox Notification Channel";
        // Channels exist only from API 26. Every construction registers the same channel id again
        // rather than creating a new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name) + ". Inbox Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void notifyBranding(BrandingNotificationJDO notification) {
        ArrayList<BrandingNotificationJDO> notifications = null;
        String stored = preferences.getString("branding_notifications_json", null);
        if (stored != null) {
            try {
                // Stored JSON that cannot be parsed is reported and leaves notifications null, so
                // the list starts empty and the earlier lines are lost.
                notifications = new Gson().fromJson(stored, new TypeToken<ArrayList<BrandingNotificationJDO>>() {
                }.getType());
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
        }
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        // A message already listed is replaced, so a repeated push does not add a second line.
        for (int i = notifications.size() - 1; i >= 0; i--) {
            String id = notifications.get(i).getInteractionID();
            if (id != null && id.equals(notification.getInteractionID())) {
                notifications.remove(i);
            }
        }
        notifications.add(notification);
        // The order comes from BrandingNotificationJDO's own compareTo; the lines and the
        // single-message case depend on it.
        Collections.sort(notifications);
        // commit writes synchronously, so the updated list is stored before the notification is
        // posted.
        preferences.edit().putString("branding_notifications_json", new Gson().toJson(notifications)).commit();

        // FLAG_IMMUTABLE is added only above API 22, where it exists. FLAG_UPDATE_CURRENT makes
        // the reused request code carry the new extras.
        int flags = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        Intent openIntent = new Intent(context, NavigationActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NavigationActivity uses size to choose between the inbox and one interaction. For
        // example, with 3 stored entries size is 3 and no interactionID is added.
        openIntent.putExtra("size", notifications.size());
        if (notifications.size() == 1) {
            openIntent.putExtra("interactionID", notification.getInteractionID());
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, openIntent, flags);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID,
                new Intent(context, CWANotificationClearReceiver.class), flags);

        // For example, with one entry the title is the app name, and with three it is "3 new
        // messages".
        String title = notifications.size() == 1 ? context.getString(R.string.app_name)
                : notifications.size() + " new messages";
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The walk runs from the end of the sorted list, so the last entry after sorting becomes
        // the top line.
        for (int i = notifications.size() - 1; i >= 0; i--) {
            inboxStyle.addLine(notifications.get(i).getNotificationText());
        }
        inboxStyle.setBigContentTitle(title);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_white_aw)
                .setContentTitle(title)
                .setContentText(notification.getNotificationText())
                .setStyle(inboxStyle)
                .setNumber(notifications.size())
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true);
        // The accent colour is set only on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        // Posting under the same id replaces the notification already shown rather than stacking a
        // new one.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
