package app.adapter;

import android.view.View;

/**
 * Forwards a position fixed when the listener was built to ReminderAdapter.showReminderDialog.
 */
public final class PositionClickListener3 implements View.OnClickListener {
    public final /* synthetic */ ReminderAdapter f$0;
    public final /* synthetic */ int f$1;

    public /* synthetic */ PositionClickListener3(ReminderAdapter reminderAdapter, int i) {
        this.f$0 = reminderAdapter;
        this.f$1 = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReminderAdapter.showReminderDialog(this.f$0, this.f$1);
    }
}
