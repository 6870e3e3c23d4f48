/*
 * Handles a dialog button press by action: 0 leaves the dialog alone, and any other value cancels
 * it. cancel, unlike dismiss, also runs the dialog's OnCancelListener if one is set, so cancel
 * handling fires as well.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.WebviewActivity;

public final class WebviewDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public WebviewDialogClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // the static reads below have no effect on the result
        switch (this.action) {
            case 0:
                int collabFlag = CollabInfoActivity.NO_FLAGS;
                break;
            default:
                int webviewFlag = WebviewActivity.DEFAULT_FLAG;
                dialogInterface.cancel();
                break;
        }
    }
}
