/*
 * Wraps single Android framework calls in static methods. The four permission helpers each check
 * one fixed permission on a given activity and return the int from checkSelfPermission,
 * PERMISSION_GRANTED or PERMISSION_DENIED. The other helpers forward a value to a builder,
 * drawable or view, except getNotificationManager, which returns a service.
 */
package app.listeners;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.print.PrintAttributes;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextUtils;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.ImageDetailActivity;
import com.dalsanix.voiceclientsdk.CallActivity;
import com.google.android.material.textview.MaterialTextView;

/**
 * Static helpers that call Android APIs.
 */
public final class AndroidCompatUtils {

    public static int chatReadStoragePermission(ChatActivity a) {
        return a.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static int displayWriteStoragePermission(DisplayImagesActivity a) {
        return a.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int imageReadStoragePermission(ImageDetailActivity a) {
        return a.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static int callBluetoothConnectPermission(CallActivity a) {
        return a.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static Object getNotificationManager(Context ctx) {
        // The caller must cast the result to NotificationManager, and it can be null where the
        // service is not available.
        return ctx.getSystemService(NotificationManager.class);
    }

    // Resizes the layer at index 1.
    public static void setLayerSize(LayerDrawable d, int width, int height) {
        // Index 1 is the second layer, so the drawable needs at least two layers; width and height
        // are in pixels.
        d.setLayerSize(1, width, height);
    }

    public static void setDuplexMode(PrintAttributes.Builder b, int mode) {
        b.setDuplexMode(mode);
    }

    public static void setTextDirection(StaticLayout.Builder b, TextDirectionHeuristic h) {
        b.setTextDirection(h);
    }

    public static void setEllipsize(StaticLayout.Builder b, TextUtils.TruncateAt t) {
        b.setEllipsize(t);
    }

    public static void setTextAppearance(MaterialTextView view) {
        // The style is a fixed resource id, so every view passed in gets the same text appearance.
        view.setTextAppearance(2132018470);
    }
}
