/*
 * Handles a dialog button press for one of two activities, picked by action: 0 calls
 * CollabInfoActivity.leaveCollab and any other value calls
 * EditCompanyDetailsActivity.handleAlertClick. The stored activity must be the matching subclass
 * or the cast throws; the dialog and which button was pressed are not passed on.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class CollabDialogClickListener implements DialogInterface.OnClickListener {
    public final AppCompatActivity activity;
    public final int action;

    public CollabDialogClickListener(AppCompatActivity appCompatActivity, int action) {
        this.action = action;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                CollabInfoActivity.leaveCollab((CollabInfoActivity) this.activity);
                break;
            default:
                EditCompanyDetailsActivity.handleAlertClick((EditCompanyDetailsActivity) this.activity);
                break;
        }
    }
}
