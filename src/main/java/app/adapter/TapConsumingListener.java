/*
 * Consumes every long press without acting on it, returning true so nothing else handles it.
 */
package app.adapter;

import android.view.View;

final class TapConsumingListener implements View.OnLongClickListener {
    public TapConsumingListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
