/*
 * Passes each key event to handleOtpKeyEvent with otpDigit2, otpDigit3 and otpDigit4, read from
 * the activity when the key arrives, and returns false so the view still handles the key itself.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final class TwoFactorKeyListenerK implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorKeyListenerK(TwoFactorAuthActivity twoFactorAuthActivity) {
        this.activity = twoFactorAuthActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        this.activity.handleOtpKeyEvent(keyEvent, keyCode, this.activity.otpDigit2, this.activity.otpDigit3, this.activity.otpDigit4);
        return false;
    }
}
