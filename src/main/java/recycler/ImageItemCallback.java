package recycler;

import android.view.View;

/**
 * Taps on a RecyclerView row, as reported by RecyclerTouchListener: the row's view and its adapter
 * position.
 */
public interface ImageItemCallback {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
