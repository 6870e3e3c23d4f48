package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.object.EntityJDO;

/**
 * Unlike the sibling listeners, this one takes the holder first; its class depends on type: 0 a
 * ContactAdapter holder, 1 an InteractionAdapter holder, otherwise a ContactListAdapter3 holder.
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
            default:
                ContactListAdapter3.ContactViewHolder contactViewHolder2 = (ContactListAdapter3.ContactViewHolder) this.holder;
                ContactListAdapter3 contactListAdapter3 = contactViewHolder2.adapter;
                int adapterPosition2 = contactViewHolder2.getAdapterPosition();
                // Stale positions outside the current list are ignored as well.
                if (adapterPosition2 >= 0 && adapterPosition2 < contactListAdapter3.items.size()) {
                    // selectedId is dereferenced here, so it must not be null; clearing sets it to
                    // an empty string.
                    if (!contactListAdapter3.selectedId.equals(((EntityJDO) contactListAdapter3.items.get(adapterPosition2)).getID())) {
                        contactListAdapter3.listener.onItemSelected(adapterPosition2);
                        return;
                    } else if (((EntityJDO) contactListAdapter3.items.get(adapterPosition2)).getUserType() == EntityJDO.ContactType.SUPPORT) {
                        contactListAdapter3.listener.onItemSelected(adapterPosition2);
                        return;
                    } else {
                        contactListAdapter3.closeSwipe(contactListAdapter3.selectedId);
                        contactListAdapter3.selectedId = "";
                        return;
                    }
                }
                return;
        }
    }
}
