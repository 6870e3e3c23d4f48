/*
 * Click listener that maps a fixed action code to one of three static AppSettings secondary-click
 * handlers. Codes 0 and 1 pick the first and second handlers, and any other code goes to the
 * default handler.
 */
package app.collab;

import android.view.View;

public final class SecondaryClickListener implements View.OnClickListener {
    public final int action;
    public final AppSettings clazzObj;

    public SecondaryClickListener(AppSettings clazzObj, int action) {
        this.action = action;
        this.clazzObj = clazzObj;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                AppSettings.onFirstSecondaryClick(clazzObj);
                break;
            case 1:
                AppSettings.onSecondSecondaryClick(clazzObj);
                break;
            default:
                AppSettings.onDefaultSecondaryClick(clazzObj);
                break;
        }
    }
}
