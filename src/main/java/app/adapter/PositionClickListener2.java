/*
 * When tapped, passes a position fixed at construction to the contact list adapter's listener,
 * reached through the holder's adapter reference.
 */
package app.adapter;

import android.view.View;

public final class PositionClickListener2 implements View.OnClickListener {
    public final ContactListAdapter3.ContactViewHolder holder;
    public final int position;

    public PositionClickListener2(ContactListAdapter3.ContactViewHolder contactViewHolder, int i) {
        this.holder = contactViewHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        this.holder.adapter.listener.onPositionClicked(this.position);
    }
}
