/*
 * Routes any button press on a dialog to EditProfileActivity.handleDialogClick for the held
 * activity; neither the dialog nor which button was pressed is passed, so all buttons act the
 * same.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final EditProfileActivity activity;

    public ProfileDialogClickListener(EditProfileActivity editProfileActivity) {
        this.activity = editProfileActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EditProfileActivity.handleDialogClick(this.activity);
    }
}
