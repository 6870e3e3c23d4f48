package audio;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * Playback reached the end: the player returns to its stopped state.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final CustomAudioPlayer player;

    public CompletionListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        CustomAudioPlayer.onPlaybackCompleted(player);
    }
}
