package audio;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Shows how much of the stream is buffered as the seek bar's secondary progress.
 */
public final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    private final CustomAudioPlayer player;

    public BufferingListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        CustomAudioPlayer.updateBuffer(player, percent);
    }
}
