package audio;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Shows the loading state while playback stalls to buffer, and the play button again once it
 * resumes. Other info codes are left to MediaPlayer.
 */
public final class InfoListener implements MediaPlayer.OnInfoListener {
    private final CustomAudioPlayer player;

    public InfoListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            player.setLoading(true);
            return true;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            player.setLoading(false);
            return true;
        }
        return false;
    }
}
