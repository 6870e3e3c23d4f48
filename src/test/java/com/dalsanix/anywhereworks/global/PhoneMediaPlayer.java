package com.dalsanix.anywhereworks.global;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host's part (robolectric.properties names it for the start command and the tests): a phone's
 * media player has playback params and plays at the speed they set; Robolectric's answers no params
 * (null) and plays at 1x. Its position and its next event (the end) move at that speed.
 */
@Implements(MediaPlayer.class)
public class PhoneMediaPlayer extends ShadowMediaPlayer {
    private float speed = 1f;

    /** A new copy each time, as the phone's. */
    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return new PlaybackParams().setSpeed(speed);
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams next) {
        boolean playing = isReallyPlaying();
        if (playing) {
            doStop();
        }
        speed = next.getSpeed();
        if (playing) {
            doStart();
        }
    }

    @Override
    public int getCurrentPositionRaw() {
        int offset = ReflectionHelpers.getField(this, "startOffset");
        long started = ReflectionHelpers.getField(this, "startTime");
        return isReallyPlaying() ? offset + (int) (speed * (SystemClock.uptimeMillis() - started)) : offset;
    }

    @Override
    public void postEventDelayed(MediaEvent e, long delay) {
        super.postEventDelayed(e, isReallyPlaying() ? (long) (delay / speed) : delay);
    }
}
