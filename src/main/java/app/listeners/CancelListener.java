/*
 * When the dialog it is attached to is cancelled, clears the date range selected in the captured
 * InboundSearchActivity through its static clearSelectedDateRange.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final InboundSearchActivity activity;

    public CancelListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        InboundSearchActivity.clearSelectedDateRange(this.activity);
    }
}
