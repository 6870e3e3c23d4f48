/*
 * Click listener that passes its adapter and the row position fixed at construction to
 * ReminderAdapter.showReminderDialog.
 */
package app.adapter;

import android.view.View;

public final class PositionClickListener3 implements View.OnClickListener {
    public final ReminderAdapter adapter;
    /**
     * Captured once; it is not re-read when the click happens.
     */
    public final int position;

    public PositionClickListener3(ReminderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReminderAdapter.showReminderDialog(this.adapter, this.position);
    }
}
