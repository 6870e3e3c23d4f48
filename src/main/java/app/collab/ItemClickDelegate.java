/*
 * Forwards an adapter item click to MessageDetailFragment.openLinkedInteraction with the clicked
 * position; the view and the row id are not used.
 */
package app.collab;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickDelegate implements AdapterView.OnItemClickListener {
    public final MessageDetailFragment owner;

    public ItemClickDelegate(MessageDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int i, long j) {
        this.owner.openLinkedInteraction(i);
    }
}
