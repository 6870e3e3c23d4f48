/*
 * Click handler for an entity's name that sends the view and the creation-time row position to the
 * adapter's listener.
 */
package app.adapter;

import android.view.View;

final class NameClickListener implements View.OnClickListener {
    final EntityAdapter2 adapter;
    final int position;


    NameClickListener(EntityAdapter2 adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onItemClick(v, position);
    }
}
