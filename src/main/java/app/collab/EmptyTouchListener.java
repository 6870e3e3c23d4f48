/*
 * RecyclerView item touch listener that never intercepts and ignores every event, so touches reach
 * the list's children as if no listener were attached; DialPadFragment adds it to its
 * business-line list.
 */
package app.collab;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

final class EmptyTouchListener implements RecyclerView.OnItemTouchListener {
    @Override
    public final boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
        return false;
    }

    @Override
    public final void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    public EmptyTouchListener() {
    }
}
