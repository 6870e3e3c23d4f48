package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Routes a click to one of three static MessagesFragmentView handlers, passing the stored view:
 * actionId 0 calls onSendClick, 1 calls onSendItemClick, and any other value calls
 * onSendActionClick. The clicked view itself is not passed on.
 */
public final class MessagesSendClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each listener instance serves one action.
     */
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesSendClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onSendClick(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.onSendItemClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onSendActionClick(this.messagesView);
                return;
        }
    }
}
