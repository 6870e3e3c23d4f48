/*
 * Sends any button press on a dialog to EditCompanyDetailsActivity.handleDialogClick for the held
 * activity; which button was pressed is ignored, so every button triggers the same handler.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class CompanyDialogClickListener implements DialogInterface.OnClickListener {
    public final EditCompanyDetailsActivity activity;

    public CompanyDialogClickListener(EditCompanyDetailsActivity editCompanyDetailsActivity) {
        this.activity = editCompanyDetailsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EditCompanyDetailsActivity.handleDialogClick(this.activity);
    }
}
