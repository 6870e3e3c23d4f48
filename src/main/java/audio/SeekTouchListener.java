package audio;

import android.view.MotionEvent;
import android.view.View;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * The seek bar takes no touches while nothing is loaded: the touch is consumed here when the player
 * is idle.
 */
public final class SeekTouchListener implements View.OnTouchListener {
    private final CustomAudioPlayer player;

    public SeekTouchListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return CustomAudioPlayer.isIdle(player);
    }
}
