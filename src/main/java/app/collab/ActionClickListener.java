/*
 * Routes a view click to one of two static CallManager handlers chosen by the action code fixed at
 * construction: 0 calls the primary action handler, and any other value calls the secondary one.
 */
package app.collab;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final CallManager owner;

    public ActionClickListener(CallManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CallManager.handleActionClick(this.owner);
                return;
            default:
                CallManager.handleSecondaryActionClick(this.owner);
        }
    }
}
