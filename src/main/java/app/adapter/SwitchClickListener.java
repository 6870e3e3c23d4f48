/*
 * Routes a click by type. A type of 0 toggles Tuesday in a WorkingHourAdapter, and any other value
 * makes a ReminderAdapter cancel the reminder at the holder's current adapter position. In both
 * cases first is the adapter and second its holder; passing them the other way fails with
 * ClassCastException when clicked.
 */
package app.adapter;

import android.view.View;

public final class SwitchClickListener implements View.OnClickListener {

    public final int type;

    public final Object first;

    public final Object second;

    public SwitchClickListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                WorkingHourAdapter.toggleTuesday((WorkingHourAdapter) this.first, (WorkingHourAdapter.WorkingHourViewHolder) this.second);
                return;
            default:
                ReminderAdapter reminderAdapter = (ReminderAdapter) this.first;
                ReminderAdapter.ReminderViewHolder reminderViewHolder = (ReminderAdapter.ReminderViewHolder) this.second;
                int adapterPosition = reminderViewHolder.getAdapterPosition();
                reminderAdapter.cancelPendingReminder(adapterPosition);
                return;
        }
    }
}
