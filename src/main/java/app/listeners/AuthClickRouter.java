/*
 * Routes two sign-in related clicks by mode. Mode 0 casts the payload to InputDialogBinding and
 * hands it to the reset-password screen's submit handler. Any other mode treats the payload as a
 * Dialog, logs out, opens BrandingLoginActivity, clears the task and then closes the dialog.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew;

import app.binding.InputDialogBinding;
import app.chat.ChatHelper;

public final class AuthClickRouter implements View.OnClickListener {

    public final int mode;
    public final Activity activity;
    public final Object payload;

    public AuthClickRouter(Object payload, int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                ((BrandingResetPasswordActivityNew) activity).onResetPasswordSubmit((InputDialogBinding) payload);
                break;
            default:
                Dialog dialog = (Dialog) payload;
                Activity activity = this.activity;
                new ChatHelper().logout(activity);
                Intent intent = new Intent(activity, BrandingLoginActivity.class);
                activity.startActivity(intent);
                // finishAffinity closes this activity and every activity below it in the task, so
                // back cannot return to screens from the logged-out session. The dialog is
                // dismissed last.
                activity.finishAffinity();
                activity.overridePendingTransition(2130772021, 2130772026);
                dialog.dismiss();
                break;
        }
    }
}
