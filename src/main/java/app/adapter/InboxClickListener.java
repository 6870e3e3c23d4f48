package app.adapter;

import android.view.View;

import app.interaction.InteractionRepo;

/**
 * Requests moving the tapped row's interaction to INBOX.
 */
public final class InboxClickListener
implements View.OnClickListener {
    public final InteractionListAdapter.InteractionViewHolder holder;

    public InboxClickListener(InteractionListAdapter.InteractionViewHolder interactionViewHolder) {
        this.holder = interactionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        InteractionListAdapter.InteractionViewHolder viewHolder = this.holder;
        // Skips holders whose position is -1.
        if (viewHolder.getAdapterPosition() >= 0) {
            ((InteractionListAdapter)viewHolder.adapter).listener.onMoveRequested(InteractionRepo.RepoType.INBOX, viewHolder.getAdapterPosition());
        }
    }
}
