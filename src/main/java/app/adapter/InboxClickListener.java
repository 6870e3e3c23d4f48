/*
 * Click handler that asks the interaction adapter's listener to move the clicked row to the INBOX
 * folder, passing the holder's current position.
 */
package app.adapter;

import android.view.View;

import app.interaction.InteractionRepo;

public final class InboxClickListener
implements View.OnClickListener {
    public final InteractionAdapter.InteractionViewHolder holder;

    public InboxClickListener(InteractionAdapter.InteractionViewHolder interactionViewHolder) {
        this.holder = interactionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        InteractionAdapter.InteractionViewHolder viewHolder = this.holder;
        // Clicks are ignored while the holder has no valid position, for example after its item
        // was removed.
        if (viewHolder.getAdapterPosition() >= 0) {
            viewHolder.getAdapter().listener.onFolderChanged(InteractionRepo.RepoType.INBOX, viewHolder.getAdapterPosition());
        }
    }
}
