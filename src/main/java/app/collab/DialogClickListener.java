/*
 * Click handler whose action code selects the effect: 0 shows the owner's dialog field directly,
 * and any other value delegates to CallManager.handleDialogActionClick.
 */
package app.collab;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final CallManager owner;

    public DialogClickListener(CallManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.owner.dialog.show();
                return;
            default:
                CallManager.handleDialogActionClick(this.owner);
        }
    }
}
