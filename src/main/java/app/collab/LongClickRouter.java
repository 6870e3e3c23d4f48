/*
 * Forwards an adapter-view long press to DialPadFragment.appendPlusOnLongPress with the pressed
 * position and returns its result as the consumed flag.
 */
package app.collab;

import android.view.View;
import android.widget.AdapterView;

public final class LongClickRouter implements AdapterView.OnItemLongClickListener {
    public final DialPadFragment fragment;

    public LongClickRouter(DialPadFragment f) {
        this.fragment = f;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        return DialPadFragment.appendPlusOnLongPress(this.fragment, i);
    }
}
