package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Routes a click to a static MessagesFragmentView handler, passing the stored view: actionId 0
 * calls onEmojiClick, and any other value calls onEmojiItemClick. The clicked view is not passed
 * on.
 */
public final class MessagesEmojiClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each instance serves one action.
     */
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesEmojiClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onEmojiClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onEmojiItemClick(this.messagesView);
                return;
        }
    }
}
