/*
 * Sends a tap to one of two adapters, with a position fixed when the listener is made. The
 * constructor used sets the action: 0 for CallerAdapter and 1 for NotificationAdapter, which also
 * receives the tapped view.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ModeClickListener implements View.OnClickListener {
    public final int action;
    public final int position;
    public final RecyclerView.Adapter adapter;

    public ModeClickListener(int i, CallerAdapter adapter) {
        this.action = 0;
        this.position = i;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Each constructor sets the action and the adapter together and both fields are final, so
        // the action always matches the adapter type cast below.
        switch (this.action) {
            case 0:
                ((CallerAdapter) this.adapter).onItemClick(this.position);
                return;
            default:
                ((NotificationAdapter) this.adapter).onItemClick(this.position, view);
        }
    }

    public ModeClickListener(NotificationAdapter adapter, int i) {
        this.action = 1;
        this.adapter = adapter;
        this.position = i;
    }
}
