/*
 * Passes each key event to handleOtpKeyEvent with otpDigit3, otpDigit4 and otpDigit5, read from
 * the activity when the key arrives, and returns false so the view still handles the key itself.
 */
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
        this.activity.handleOtpKeyEvent(keyEvent, keyCode, this.activity.otpDigit3, this.activity.otpDigit4, this.activity.otpDigit5);
        return false;
    }
}
