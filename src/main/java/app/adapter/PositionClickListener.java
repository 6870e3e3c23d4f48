package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the sibling listeners, this one takes the holder first; its class depends on type: 0 a
 * ContactAdapter holder, 1 an InteractionAdapter holder.
 */
public final class PositionClickListener implements View.OnClickListener {

    public final int type;

    public final RecyclerView.ViewHolder holder;

    public PositionClickListener(RecyclerView.ViewHolder viewHolder, int i) {
        this.type = i;
        this.holder = viewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ContactAdapter.ContactViewHolder contactViewHolder = (ContactAdapter.ContactViewHolder) this.holder;
                ContactAdapter contactAdapter = contactViewHolder.adapter;
                contactAdapter.clickListener.onItemClick(contactViewHolder.itemView, contactViewHolder.getAdapterPosition());
                return;
            case 1:
                InteractionAdapter.InteractionViewHolder interactionViewHolder = (InteractionAdapter.InteractionViewHolder) this.holder;
                InteractionAdapter interactionAdapter = interactionViewHolder.getAdapter();
                if (interactionAdapter.listener != null) {
                    int adapterPosition = interactionViewHolder.getAdapterPosition();
                    // The position is -1 (NO_POSITION) while the item is removed or not yet laid
                    // out; such clicks are dropped.
                    if (adapterPosition >= 0) {
                        interactionAdapter.listener.onItemMark(adapterPosition);
                        return;
                    }
                    return;
                }
                return;
            // (The default case, a ContactListAdapter3 holder, went: that adapter exists nowhere
            // and nothing creates this listener with another type.)
        }
    }
}
