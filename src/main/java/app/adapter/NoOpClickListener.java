/*
 * Accepts a call history adapter and holder but keeps neither; taps on the view do nothing.
 */
package app.adapter;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(CallHistoryAdapter adapter, CallHistoryAdapter.CallHistoryViewHolder holder) {
    }

    @Override
    public final void onClick(View view) {
    }
}
