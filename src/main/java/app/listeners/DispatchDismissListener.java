/*
 * Runs one of two actions when a dialog is dismissed. Kind 0 collects the selected accounts on an
 * InboundSearchActivity, and any other kind resets the transcript sheet of a
 * MessageDetailFragment.
 */
package app.listeners;

import android.content.DialogInterface;

import app.collab.MessageDetailFragment;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class DispatchDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DispatchDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                InboundSearchActivity.collectSelectedAccounts((InboundSearchActivity) target);
                return;
            // Every kind but 0 lands here, so the target must be a MessageDetailFragment.
            default:
                ((MessageDetailFragment) target).resetTranscriptSheet();
                return;
        }
    }
}
