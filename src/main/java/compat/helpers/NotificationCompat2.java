/*
 * Static forwarders for a storage permission check in the webview screen, creation of a
 * notification action builder, and a StaticLayout build call.
 */
package compat.helpers;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.text.StaticLayout;

import com.dalsanix.anywhereworks.activity.WebviewActivity;

public final class NotificationCompat2 {

    public static int checkWriteStoragePermission(WebviewActivity a) { return a.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"); }
    public static Notification.Action.Builder newNotificationActionBuilder(Icon icon, CharSequence title, PendingIntent intent){ return new Notification.Action.Builder(icon, title, intent); }
    /**
     * The StaticLayout returned by build() is not passed back to the caller.
     */
    public static void buildStaticLayout(StaticLayout.Builder b){ b.build(); }
}
