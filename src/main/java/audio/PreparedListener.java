package audio;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * A prepared source sets up the player's duration and starts playback.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final CustomAudioPlayer player;

    public PreparedListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        CustomAudioPlayer.handlePrepared(player);
    }
}
