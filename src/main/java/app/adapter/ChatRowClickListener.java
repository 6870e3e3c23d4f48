/*
 * Forwards a tap on a multi-file chat row to the adapter's callback host with the row's current
 * position.
 */
package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.activity.ChatActivity;

public final class ChatRowClickListener implements View.OnClickListener {
    public final ChatMessageAdapter.MultiFileHolder holder;

    public ChatRowClickListener(ChatMessageAdapter.MultiFileHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed or rebound,
        // so such taps are dropped.
        if (holder.getAdapterPosition() >= 0) {
            holder.adapter.callbackHost.onMessageClick(holder.getAdapterPosition());
        }
    }
}
