/*
 * Sends a click on the inbound search screen to one of two handlers: action 0 calls
 * clearSearchText with the activity and the clicked view, and any other value calls
 * runPendingSearch with the activity alone. Only the first branch uses which view was clicked.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchClickListener implements View.OnClickListener {
    public final int action;
    public final InboundSearchActivity activity;

    public InboundSearchClickListener(InboundSearchActivity inboundSearchActivity, int action) {
        this.action = action;
        this.activity = inboundSearchActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                InboundSearchActivity.clearSearchText(this.activity, view);
                return;
            default:
                InboundSearchActivity.runPendingSearch(this.activity);
                return;
        }
    }
}
