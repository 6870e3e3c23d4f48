/*
 * Long-click listener that asks its ReminderAdapter to cancel the pending reminder at the holder's
 * current adapter position.
 */
package app.adapter;

import android.view.View;

public final class PositionLongClickListener implements View.OnLongClickListener {
    public final ReminderAdapter adapter;
    public final ReminderAdapter.ReminderViewHolder holder;

    public PositionLongClickListener(ReminderAdapter reminderAdapter, ReminderAdapter.ReminderViewHolder reminderViewHolder) {
        this.adapter = reminderAdapter;
        this.holder = reminderViewHolder;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        ReminderAdapter reminderAdapter = this.adapter;
        // Read at long-click time rather than stored, so it reflects the row's current place.
        int adapterPosition = this.holder.getAdapterPosition();
        reminderAdapter.cancelPendingReminder(adapterPosition);
        // Returning true marks the long click as consumed.
        return true;
    }
}
