package app.adapter;

import android.view.View;

/**
 * Passes the position fixed at construction to ReminderAdapter.selectReminder. It does not follow
 * later item moves.
 */
public final class ActionClickListener4 implements View.OnClickListener {
    public final /* synthetic */ ReminderAdapter f$0;
    public final /* synthetic */ int f$1;

    public /* synthetic */ ActionClickListener4(ReminderAdapter reminderAdapter, int i) {
        this.f$0 = reminderAdapter;
        this.f$1 = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReminderAdapter.selectReminder(this.f$0, this.f$1);
    }
}
