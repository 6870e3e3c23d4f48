package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.interaction.InteractionRepo;

/**
 * One click listener shared by two holder types. The type decides which cast and action apply.
 */
public final class HolderClickListener
implements View.OnClickListener {
    public final int type;
    public final RecyclerView.ViewHolder holder;

    public HolderClickListener(RecyclerView.ViewHolder viewHolder, int n) {
        this.type = n;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // type 0 archives an interaction, any other type selects a contact item
        switch (this.type) {
            default: {
                // Non-zero types require a ContactListAdapter3.ContactViewHolder. The position
                // must be within items, so a stale or -1 position does nothing.
                ContactListAdapter3.ContactViewHolder contactViewHolder = (ContactListAdapter3.ContactViewHolder)this.holder;
                ContactListAdapter3 contactListAdapter3 = contactViewHolder.adapter;
                int n = contactViewHolder.getAdapterPosition();
                if (n >= 0 && n < contactListAdapter3.items.size()) {
                    contactListAdapter3.listener.onItemClicked(n);
                }
                return;
            }
            // Case 0 falls through to the archive code after the switch.
            case 0: 
        }
        InteractionAdapter.InteractionViewHolder interactionViewHolder = (InteractionAdapter.InteractionViewHolder)this.holder;
        int n = interactionViewHolder.getAdapterPosition();
        // A position of -1 means the holder is no longer bound, so no move is requested.
        if (n >= 0) {
            interactionViewHolder.getAdapter().listener.onFolderChanged(InteractionRepo.RepoType.ARCHIVE, interactionViewHolder.getAdapterPosition());
        }
    }
}
