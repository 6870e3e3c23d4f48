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
        // Type 0 archives an interaction. (The other types, a ContactListAdapter3 holder, went:
        // that adapter exists nowhere and nothing creates this listener with them.)
        InteractionAdapter.InteractionViewHolder interactionViewHolder = (InteractionAdapter.InteractionViewHolder)this.holder;
        int n = interactionViewHolder.getAdapterPosition();
        // A position of -1 means the holder is no longer bound, so no move is requested.
        if (n >= 0) {
            interactionViewHolder.getAdapter().listener.onFolderChanged(InteractionRepo.RepoType.ARCHIVE, interactionViewHolder.getAdapterPosition());
        }
    }
}
