/*
 * Static forwarders for platform calls used by the image and call screens. They cover permission
 * checks and requests, audio track and playback parameter creation, layer gravity and a layout
 * line limit.
 */
package compat.helpers;

import android.graphics.drawable.LayerDrawable;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.text.StaticLayout;
import android.view.Gravity;

import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.ImageDetailActivity;
import com.dalsanix.voiceclientsdk.CallActivity;

public final class MediaCompat {

    public static int checkStoragePermission(DisplayImagesActivity a) { return a.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE"); }
    public static AudioTrack.Builder newAudioTrackBuilder(){ return new AudioTrack.Builder(); }
    public static PlaybackParams newPlaybackParams(){ return new PlaybackParams(); }
    /**
     * Always targets index 1, the second layer, whatever drawable it holds.
     */
    public static void setLayerGravityDefault(LayerDrawable layers){ layers.setLayerGravity(1, Gravity.CENTER); }
    public static void setMaxLines(StaticLayout.Builder b, int max){ b.setMaxLines(max); }
    /**
     * Request codes 990 and 1000 let each activity's permission result callback tell these
     * requests apart.
     */
    public static void requestImageDetailPermissions(ImageDetailActivity a, String[] perms){ a.requestPermissions(perms, 990); }
    public static void requestCallPermissions(CallActivity a, String[] perms){ a.requestPermissions(perms, 1000); }
}
