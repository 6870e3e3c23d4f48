/*
 * Click listener that maps a fixed action code to one of three static AppSettings handlers. Codes
 * 0 and 1 select the first and second handlers, and any other code falls through to the default
 * handler.
 */
package app.collab;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final AppSettings clazzObj;

    public ActionClickListener2(AppSettings clazzObj, int action) {
        this.action = action;
        this.clazzObj = clazzObj;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                AppSettings.onFirstActionClick(clazzObj);
                break;
            case 1:
                AppSettings.onSecondActionClick(clazzObj);
                break;
            default:
                AppSettings.onDefaultActionClick(clazzObj);
                break;
        }
    }
}
