/*
 * Routes a view click to one of two static AppSettings handlers chosen by the type fixed at
 * construction: 0 calls handleActionClick, and any other value calls handleActionAltClick.
 */
package app.collab;

import android.view.View;

public final class ActionClickRouter implements View.OnClickListener {
    public final int type;
    public final AppSettings settings;

    public ActionClickRouter(AppSettings f, int i) {
        this.type = i;
        this.settings = f;
    }

    @Override
    public final void onClick(View v) {
        switch (this.type) {
            case 0:
                AppSettings.handleActionClick(this.settings);
                return;
            default:
                AppSettings.handleActionAltClick(this.settings);
                return;
        }
    }
}
