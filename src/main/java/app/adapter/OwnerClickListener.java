/*
 * Reports a tap on a collaborator row to CollabUserAdapter's notifyItemClicked, passing the holder
 * and a position fixed at construction.
 */
package app.adapter;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {
    public final CollabUserAdapter adapter;
    public final CollabUserAdapter.CollabUserViewHolder holder;
    public final int position;

    public OwnerClickListener(CollabUserAdapter adapter, CollabUserAdapter.CollabUserViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        // Captured once, so this is the position when the listener was created, not the holder's
        // current adapter position.
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.notifyItemClicked(this.holder, this.position);
    }
}
