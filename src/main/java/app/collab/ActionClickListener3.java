/*
 * Forwards a view click to one of three static CallManager methods, chosen by the index fixed at
 * construction, passing along the stored CallManager.
 */
package app.collab;

import android.view.View;

// Routes a click to the CallManager action chosen by index
public final class ActionClickListener3 implements View.OnClickListener {
    public final int action;
    public final CallManager target;

    public ActionClickListener3(CallManager target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: CallManager.performFirstAction(target);
                break;
            case 1: CallManager.performSecondAction(target);
                break;
            // Any index other than 0 or 1, including negatives, falls through to the default
            // action.
            default:CallManager.performDefaultAction(target);
                break;
        }
    }
}
