package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.SettingsActivity;

/**
 * Holds no state, and it neither dismisses nor cancels the dialog on click.
 */
public final class SettingsDialogClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // reads the static field; the value is unused
        int flag = SettingsActivity.DEFAULT_FLAG;
    }
}
