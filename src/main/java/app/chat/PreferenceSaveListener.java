/*
 * Click handler that captures the preferences, checkbox, context, number, name and dialog when it
 * is built. On click it passes all of them, together with the owning CallDialogs, to the static
 * confirmBusinessCall.
 */
package app.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

public final class PreferenceSaveListener implements View.OnClickListener {
    public final CallDialogs owner;
    public final SharedPreferences prefs;
    public final CheckBox checkBox;
    public final Context context;
    public final int number;
    public final String name;
    public final Dialog dialog;

    public PreferenceSaveListener(CallDialogs callDialogs, SharedPreferences sharedPreferences, CheckBox checkBox,
                                  Context context, int number, String name, Dialog dialog) {
        this.owner = callDialogs;
        this.prefs = sharedPreferences;
        this.checkBox = checkBox;
        this.context = context;
        this.number = number;
        this.name = name;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // All work is delegated here; the listener keeps no state of its own beyond these final
        // references, which are fixed when the dialog is built.
        CallDialogs.confirmBusinessCall(owner, prefs, checkBox, context, number, name, dialog);
    }
}
