/*
 * Tells EditCompanyDetailsActivity that a dialog was cancelled by calling onDialogCancelled with
 * the held activity; the DialogInterface argument is dropped and not passed on.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class CompanyDetailsCancelListener implements DialogInterface.OnCancelListener {
    public final EditCompanyDetailsActivity activity;

    public CompanyDetailsCancelListener(EditCompanyDetailsActivity editCompanyDetailsActivity) {
        this.activity = editCompanyDetailsActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        EditCompanyDetailsActivity.onDialogCancelled(this.activity);
    }
}
