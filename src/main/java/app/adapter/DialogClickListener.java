/*
 * Routes a click by type. A type of 0 toggles Saturday in a WorkingHourAdapter for the given
 * holder, and any other value calls ActivityListAdapter.onItemClicked. In both cases first is the
 * adapter and second its holder; passing them the other way throws ClassCastException at click
 * time.
 */
package app.adapter;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final int type;

    public final Object first;

    public final Object second;

    public DialogClickListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                WorkingHourAdapter.toggleSaturday((WorkingHourAdapter) this.first, (WorkingHourAdapter.WorkingHourViewHolder) this.second);
                return;
            default:
                ActivityListAdapter activityListAdapter = (ActivityListAdapter) this.first;
                ActivityListAdapter.onItemClicked(activityListAdapter, (ActivityListAdapter.ActivityViewHolder) this.second);
                return;
        }
    }
}
