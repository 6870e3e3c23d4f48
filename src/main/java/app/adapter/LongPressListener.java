/*
 * Long-press handler for a phone number row that hands the holder, the adapter and the pressed
 * view to PhoneNumberAdapter3.onItemLongClick.
 */
package app.adapter;

import android.view.View;

public final class LongPressListener implements View.OnLongClickListener {
    public final PhoneNumberAdapter3.PhoneNumberViewHolder holder;
    public final PhoneNumberAdapter3 adapter;
    
    public LongPressListener(PhoneNumberAdapter3.PhoneNumberViewHolder holder, PhoneNumberAdapter3 adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick( View view) {
        PhoneNumberAdapter3.onItemLongClick(holder, adapter, view);
        // Returning true marks the long press as consumed, so the view does not also deliver a
        // normal click.
        return true;
    }
}
