/*
 * Routes a view click to one of two static AppSettings handlers chosen by the type fixed at
 * construction: 0 calls handleTertiaryClick, and any other value calls handleTertiaryAltClick.
 */
package app.collab;

import android.view.View;

public final class TertiaryClickRouter implements View.OnClickListener {
    public final int type;
    public final AppSettings settings;

    public TertiaryClickRouter(AppSettings f, int i) {
        this.type = i;
        this.settings = f;
    }

    @Override
    public final void onClick(final View v) {
        switch (this.type) {
            case 0:
                AppSettings.handleTertiaryClick(this.settings);
                return;
            default:
                AppSettings.handleTertiaryAltClick(this.settings);
                return;
        }
    }
}
