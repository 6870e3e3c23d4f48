/*
 * Thin static wrappers that each forward a single platform call. They cover an image-permission
 * check, creation of an audio record builder, two builder setters, a chat permission request and
 * an audio device query; noop does nothing.
 */
package compat.helpers;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.text.Layout;
import android.text.StaticLayout;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;

public final class AudioCompat {

    /**
     * Returns checkSelfPermission's result, PERMISSION_GRANTED or PERMISSION_DENIED, unchanged.
     */
    public static int checkImagesPermission(DisplayImagesActivity a) { return a.checkSelfPermission("android.permission.READ_MEDIA_IMAGES"); }
    public static AudioRecord.Builder newAudioRecordBuilder(){ return new AudioRecord.Builder(); }
    public static void noop(){}
    public static void setSmallIcon(Notification.Builder b, Icon i){ b.setSmallIcon(i); }
    public static void setAlignment(StaticLayout.Builder b, Layout.Alignment a){ b.setAlignment(a); }
    /**
     * Request code 889 is passed back to ChatActivity's permission result callback, so that
     * callback can match it to this request.
     */
    public static void requestChatPermissions(ChatActivity a, String[] perms){ a.requestPermissions(perms, 889); }
    /**
     * The GET_DEVICES_OUTPUTS flag limits the result to output devices.
     */
    public static AudioDeviceInfo[] getAudioDevices(AudioManager a){ return a.getDevices(AudioManager.GET_DEVICES_OUTPUTS); }
}
