/*
 * Passes a fixed row position to the inbound account adapter's selectPosition when the view is
 * tapped.
 */
package app.adapter;

import android.view.View;

public final class IndexClickListener implements View.OnClickListener {
    public final int position;
    public final InboundAccountAdapter adapter;

    public IndexClickListener(int position, InboundAccountAdapter adapter) {
        // The position is captured at construction rather than read at click time, so it is right
        // only while the row keeps that position.
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.selectPosition(this.position);
    }
}
