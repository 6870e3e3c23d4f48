/*
 * Sends a click on the inbound search screen to one of two handlers of the held activity: action 0
 * calls onSearchActionClick, and any other value calls selectRecentSearchFromText. Neither handler
 * receives the clicked view.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchActionListener implements View.OnClickListener {
    public final int action;
    public final InboundSearchActivity activity;

    public InboundSearchActionListener(InboundSearchActivity inboundSearchActivity, int action) {
        this.action = action;
        this.activity = inboundSearchActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                InboundSearchActivity.onSearchActionClick(this.activity);
                return;
            default:
                InboundSearchActivity.selectRecentSearchFromText(this.activity);
                return;
        }
    }
}
