/*
 * Forwards a long press on a phone number row to PhoneNumberAdapter2's onItemLongClick, passing
 * the holder and the pressed view.
 */
package app.adapter;

import android.view.View;

public final class InteractionLongClickListener implements View.OnLongClickListener {
    public final PhoneNumberAdapter2.PhoneNumberViewHolder holder;
    public final PhoneNumberAdapter2 adapter;

    public InteractionLongClickListener(PhoneNumberAdapter2.PhoneNumberViewHolder holder, PhoneNumberAdapter2 adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.adapter.onItemLongClick(this.holder, view);
        // Returning true marks the long press as consumed, so the view does not also report it as
        // a click.
        return true;
    }
}
