/*
 * Done-button listener for the custom permission dialog. It starts the system request for its one
 * permission under the caller's request code, then closes the dialog.
 */
package app.chat;

import android.app.Dialog;
import android.view.View;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestClick implements View.OnClickListener {
    public final PermissionHelper permissionHelper;
    public final String permission;
    public final int requestCode;
    public final Dialog dialog;

    public PermissionRequestClick(PermissionHelper permissionHelper, String permission, int requestCode, Dialog dialog) {
        this.permissionHelper = permissionHelper;
        this.permission = permission;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The grant result goes later to the activity's permission callback, not to this listener.
        ActivityCompat.requestPermissions(permissionHelper.activity, new String[]{permission}, requestCode);
        dialog.dismiss();
    }
}
