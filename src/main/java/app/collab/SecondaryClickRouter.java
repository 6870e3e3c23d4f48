/*
 * Routes a view click to one of two static AppSettings handlers chosen by the type fixed at
 * construction: 0 calls handleSecondaryClick, and any other value calls handleSecondaryAltClick.
 */
package app.collab;

import android.view.View;

public final class SecondaryClickRouter implements View.OnClickListener {
    public final int type;
    public final AppSettings settings;

    public SecondaryClickRouter(AppSettings f, int i) {
        this.type = i;
        this.settings = f;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                AppSettings.handleSecondaryClick(this.settings);
                return;
            default:
                AppSettings.handleSecondaryAltClick(this.settings);
                return;
        }
    }
}
