package audio;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Reports the position reached by a seek, so the playback notification follows it at once.
 */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    private final CustomAudioPlayer player;

    public SeekCompleteListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        CustomAudioPlayer.broadcastProgress(player, mediaPlayer.getCurrentPosition());
    }
}
