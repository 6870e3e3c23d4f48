/*
 * A long press opens the owner's copy-from-number sheet and returns true, consuming the event so
 * no ordinary click fires.
 */
package app.collab;

import android.view.View;

public final class ItemLongClickDelegate implements View.OnLongClickListener {
    public final MessageDetailFragment owner;

    public ItemLongClickDelegate(MessageDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.owner.showCopyFromNumberSheet();
        return true;
    }
}
