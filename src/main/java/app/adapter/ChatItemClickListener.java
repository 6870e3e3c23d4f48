/*
 * Routes a recycler row click to one of two handlers chosen by type. Chat message rows report the
 * clicked position to the chat activity held by the message adapter. Interaction rows report an
 * INBOX folder change with the position to the interaction adapter's listener. Both branches read
 * the holder's adapter position at click time rather than storing it.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.activity.ChatActivity;

import app.interaction.InteractionRepo;

/**
 * Id 0 treats holder as a BaseMessageHolder and reports to ChatActivity. Any other id treats it as an
 * InteractionViewHolder. The constructor takes the holder before the id.
 */
public final class ChatItemClickListener implements View.OnClickListener {
    public final int type;
    public final RecyclerView.ViewHolder holder;

    public ChatItemClickListener(RecyclerView.ViewHolder holder, int type) {
        this.type = type;
        this.holder = holder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ChatMessageAdapter.BaseMessageHolder messageHolder = (ChatMessageAdapter.BaseMessageHolder) this.holder;
                // A negative adapter position means the holder has no current row, so the click is
                // dropped and nothing is reported.
                if (messageHolder.getAdapterPosition() >= 0) {
                    ChatMessageAdapter chatMessageAdapter = messageHolder.adapter;
                    ChatActivity chatHost = chatMessageAdapter.callbackHost;
                    chatHost.onChatItemClick(messageHolder.getAdapterPosition());
                    return;
                }
                return;
            default:
                InteractionAdapter.InteractionViewHolder interactionViewHolder = (InteractionAdapter.InteractionViewHolder) this.holder;
                if (interactionViewHolder.getAdapterPosition() >= 0) {
                    InteractionAdapter interactionAdapter = interactionViewHolder.getAdapter();
                    // This branch always passes INBOX, whichever row was clicked; only the
                    // position varies.
                    interactionAdapter.listener.onFolderChanged(InteractionRepo.RepoType.INBOX, interactionViewHolder.getAdapterPosition());
                    return;
                }
                return;
        }
    }
}
