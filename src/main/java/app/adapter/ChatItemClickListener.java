package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.activity.ChatActivity;

import app.interaction.InteractionRepo;

/**
 * Id 0 treats f$0 as a ChatClickContext and reports to ChatActivity. Any other id treats it as an
 * InteractionViewHolder. The constructor takes the holder before the id.
 */
public final class ChatItemClickListener implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ RecyclerView.ViewHolder f$0;

    public /* synthetic */ ChatItemClickListener(RecyclerView.ViewHolder viewHolder, int i) {
        this.$r8$classId = i;
        this.f$0 = viewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                ChatMessageAdapter.BaseMessageHolder chatClickContext = (ChatMessageAdapter.BaseMessageHolder) this.f$0;
                // Clicks are ignored while the holder has no adapter position, which is negative,
                // for example during removal.
                if (chatClickContext.getAdapterPosition() >= 0) {
                    ChatMessageAdapter chatMessageAdapter = chatClickContext.adapter;
                    ChatActivity chatHost = chatMessageAdapter.callbackHost;
                    ((ChatActivity) chatHost).onChatItemClick(chatClickContext.getAdapterPosition());
                    return;
                }
                return;
            default:
                InteractionAdapter.InteractionViewHolder interactionViewHolder = (InteractionAdapter.InteractionViewHolder) this.f$0;
                if (interactionViewHolder.getAdapterPosition() >= 0) {
                    InteractionAdapter interactionAdapter = interactionViewHolder.getAdapter();
                    // Always reports against the inbox repository.
                    interactionAdapter.listener.onFolderChanged(InteractionRepo.RepoType.INBOX, interactionViewHolder.getAdapterPosition());
                    return;
                }
                return;
        }
    }
}
