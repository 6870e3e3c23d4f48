/*
 * Click listener that passes its adapter and the row position fixed at construction to the static
 * ReminderAdapter.selectReminder method.
 */
package app.adapter;

import android.view.View;

public final class ActionClickListener4 implements View.OnClickListener {
    public final ReminderAdapter adapter;
    /**
     * Final, so each click reports the position given at construction.
     */
    public final int position;

    public ActionClickListener4(ReminderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReminderAdapter.selectReminder(this.adapter, this.position);
    }
}
