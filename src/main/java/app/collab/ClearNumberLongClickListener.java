/*
 * Long-pressing the attached view empties the dial pad number via DialPadFragment.clearNumber and
 * returns true, consuming the event so no plain click follows.
 */
package app.collab;

import android.view.View;

public final class ClearNumberLongClickListener implements View.OnLongClickListener {
    public final DialPadFragment owner;

    public ClearNumberLongClickListener(DialPadFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        DialPadFragment.clearNumber(this.owner);
        return true;
    }
}
