package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final class TwoFactorKeyListenerI implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorKeyListenerI(TwoFactorAuthActivity twoFactorAuthActivity) {
        this.activity = twoFactorAuthActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        TwoFactorAuthActivity.handleKeyFromDigit4(this.activity, keyCode, keyEvent);
        // Returning false leaves the key event unconsumed, so the fourth digit field still
        // processes it as usual.
        return false;
    }
}
