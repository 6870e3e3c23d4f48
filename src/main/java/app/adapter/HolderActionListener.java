/*
 * Handles row clicks for two holder types, chosen by the action code: 0 for a file message row,
 * and any other value for an interaction row.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.activity.ChatActivity;

public final class HolderActionListener implements View.OnClickListener {
    public HolderActionListener(RecyclerView.ViewHolder viewHolder, int i) {
        this.action = i;
        this.holder = viewHolder;
    }

    public final int action;
    public final RecyclerView.ViewHolder holder;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ChatMessageAdapter.FileMessageHolder fileMessageHolder = (ChatMessageAdapter.FileMessageHolder) this.holder;
                if (fileMessageHolder.getAdapterPosition() >= 0) {
                    fileMessageHolder.adapter.callbackHost.onMessageClick(fileMessageHolder.getAdapterPosition());
                    return;
                }
                return;
            default:
                InteractionAdapter.InteractionViewHolder interactionViewHolder = (InteractionAdapter.InteractionViewHolder) this.holder;
                InteractionAdapter adapter = interactionViewHolder.getAdapter();
                // The click is forwarded only when a listener exists, the position is valid, the
                // list is non-empty and the row is not the one whose swipe layout is open.
                // Example: with selectedInteractionId "a", tapping the row whose interaction id is
                // "a" closes its swipe layout through clearSelection instead of opening it;
                // tapping the row for "b" calls onItemClick.
                if (adapter.listener != null && interactionViewHolder.getAdapterPosition() >= 0 && adapter.interactions.size() > 0 && !adapter.selectedInteractionId.equals(adapter.interactions.get(interactionViewHolder.getAdapterPosition()).getInteractionId())) {
                    adapter.listener.onItemClick(interactionViewHolder.getAdapterPosition());
                } else {
                    adapter.clearSelection();
                }
        }
    }
}
