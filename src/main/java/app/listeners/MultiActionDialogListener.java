/*
 * Handles a dialog button press in one of four ways picked by action, with target cast to the type
 * each branch needs. 0 and 2 forward to static handlers on EditProfileActivity and
 * ChatActionHelper, 1 dismisses the dialog for a NavigationActivity, and any other value logs out
 * through ChatHelper and opens BrandingLoginActivity.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.chat.ChatHelper;
import app.chat.share.ChatActionHelper;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;

public final class MultiActionDialogListener implements DialogInterface.OnClickListener {
    public final int action;

    public final Object target;

    public MultiActionDialogListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                EditProfileActivity.handleAlertClick((EditProfileActivity) target);
                return;
            case 1:
                NavigationActivity navigationActivity = (NavigationActivity) target;
                // Once the activity is finishing, the branch returns before dismiss, so no dialog
                // call is made for a screen that is going away.
                if (navigationActivity.isFinishing()) {
                    return;
                }
                dialogInterface.dismiss();
                return;
            case 2:
                ChatActionHelper.handleDialogClick((ChatActionHelper) target);
                return;
            default:
                Activity activity = (Activity) target;
                new ChatHelper();
                ChatHelper.logout(activity);
                // finishAffinity closes this activity and those below it with the same affinity in
                // its task before the login screen starts, so back does not return to them.
                activity.finishAffinity();
                activity.startActivity(
                        new Intent(activity, BrandingLoginActivity.class));
                return;
        }
    }
}
