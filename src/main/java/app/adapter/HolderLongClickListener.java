/*
 * Long-press handler for interaction rows that asks the holder's adapter listener to mark the
 * pressed item, except when that item is the currently selected interaction. It returns true to
 * consume the press when it marks an item and false otherwise.
 */
package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.object.Interaction;

public final class HolderLongClickListener
implements View.OnLongClickListener {
    public final InteractionAdapter.InteractionViewHolder holder;

    public HolderLongClickListener(InteractionAdapter.InteractionViewHolder interactionViewHolder) {
        this.holder = interactionViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        InteractionAdapter.InteractionViewHolder viewHolder = this.holder;
        InteractionAdapter adapter = viewHolder.getAdapter();
        // the currently selected interaction cannot be long-pressed
        if (adapter.listener != null && viewHolder.getAdapterPosition() >= 0 && !adapter.selectedInteractionId.equals(((Interaction)adapter.interactions.get(viewHolder.getAdapterPosition())).getInteractionId())) {
            adapter.listener.onItemMark(viewHolder.getAdapterPosition());
            return true;
        }
        return false;
    }
}
