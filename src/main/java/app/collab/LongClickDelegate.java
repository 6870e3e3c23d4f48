/*
 * A long press opens the owner's copy-to-number sheet; returning true consumes the event, so the
 * view's click does not also run.
 */
package app.collab;

import android.view.View;

public final class LongClickDelegate implements View.OnLongClickListener {
    public final MessageDetailFragment owner;

    public LongClickDelegate(MessageDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.owner.showCopyToNumberSheet();
        return true;
    }
}
