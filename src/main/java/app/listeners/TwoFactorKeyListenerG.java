/*
 * Passes each key event on the view to TwoFactorAuthActivity.handleKeyFromDigit1 and returns
 * false, so the event is not consumed and the view still handles the key itself.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final class TwoFactorKeyListenerG implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorKeyListenerG(TwoFactorAuthActivity twoFactorAuthActivity) {
        this.activity = twoFactorAuthActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        this.activity.handleKeyFromDigit1(keyCode, keyEvent);
        return false;
    }
}
