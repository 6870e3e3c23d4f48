/*
 * Click handler bound to an action code: 0 calls CallManager.handleSwitchClick on the owner, and
 * any other value calls handleSecondarySwitchClick; the clicked view is ignored.
 */
package app.collab;

import android.view.View;

public final class SwitchClickListener implements View.OnClickListener {
    public final int action;
    public final CallManager owner;

    public SwitchClickListener(CallManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CallManager.handleSwitchClick(this.owner);
                return;
            default:
                CallManager.handleSecondarySwitchClick(this.owner);
        }
    }
}
