/*
 * Forwards a view click to a static CallManager method chosen by the index fixed at construction.
 */
package app.collab;

import android.view.View;

// Routes a click to the CallManager option chosen by index
public final class OptionClickListener implements View.OnClickListener {
    public final int option;
    public final CallManager target;

    public OptionClickListener(CallManager target, int option) {
        this.option = option;
        this.target = target;
    }

    @Override public void onClick(View v) {
        switch (option) {
            case 0: CallManager.performOption(target);
                break;
            // Every index except 0, including negatives, runs the default option.
            default:CallManager.performDefaultOption(target);
                break;
        }
    }
}
