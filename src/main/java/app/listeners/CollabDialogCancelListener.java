/*
 * Dismisses the dialog passed in when it is cancelled, for example by the back key or a touch
 * outside it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;

public final class CollabDialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // reads the static field; the value is unused
        int flag = CollabInfoActivity.NO_FLAGS;
        dialogInterface.dismiss();
    }
}
