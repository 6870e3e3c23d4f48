package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HolderClickListener2 implements View.OnClickListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;

    public HolderClickListener2(RecyclerView.ViewHolder viewHolder, int i) {
        this.action = i;
        this.holder = viewHolder;
    }

    /**
     * Action 0 expects an ImageViewHolder. A mismatched holder throws ClassCastException.
     */
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                {
                    ImageGridAdapter.ImageViewHolder imageViewHolder = (ImageGridAdapter.ImageViewHolder) this.holder;
                    // Passes the delete view, not the row, together with the holder's current
                    // position.
                    imageViewHolder.getAdapter().listener.onItemClick(imageViewHolder.deleteButton, imageViewHolder.getAdapterPosition());
                    return;
                }
            // (The default case, a ChatMessageAdapter.ReminderHolder handed to an upload queue
            // that exists nowhere, went: nothing creates this listener with another action.)
        }
    }
}
