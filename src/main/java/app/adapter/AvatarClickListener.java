/*
 * Click handler for an entity row that sends the clicked view and the row position, fixed when the
 * handler was made, to the adapter's listener.
 */
package app.adapter;

import android.view.View;

final class AvatarClickListener implements View.OnClickListener {
    final EntityAdapter2 adapter;
    final int position;


    AvatarClickListener(EntityAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onItemClick(v, position);
    }
}
