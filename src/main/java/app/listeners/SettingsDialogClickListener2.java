/*
 * A dialog button listener that does nothing when pressed; any dismissal that the dialog itself
 * performs after a button press still happens.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.SettingsActivity;

public final class SettingsDialogClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Nothing to do.
    }
}
