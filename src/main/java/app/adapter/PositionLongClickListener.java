package app.adapter;

import android.view.View;

/**
 * Reads the holder's position when the long press happens rather than when the row was bound.
 */
public final class PositionLongClickListener implements View.OnLongClickListener {
    public final /* synthetic */ ReminderAdapter f$0;
    public final /* synthetic */ ReminderAdapter.ReminderViewHolder f$1;

    public /* synthetic */ PositionLongClickListener(ReminderAdapter reminderAdapter, ReminderAdapter.ReminderViewHolder reminderViewHolder) {
        this.f$0 = reminderAdapter;
        this.f$1 = reminderViewHolder;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        ReminderAdapter reminderAdapter = this.f$0;
        int adapterPosition = this.f$1.getAdapterPosition();
        reminderAdapter.cancelPendingReminder(adapterPosition);
        // Returning true consumes the long press, so no ordinary click is performed after it.
        return true;
    }
}
