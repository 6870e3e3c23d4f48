/*
 * Routes a click to one of three static MessagesFragmentView handlers, passing the stored view:
 * actionId 0 calls onAttachClick, 1 calls onAttachItemClick, and any other value calls
 * onAttachActionClick. The clicked view itself is not passed on.
 */
package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesAttachClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each listener instance serves one action.
     */
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesAttachClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onAttachClick(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.onAttachItemClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onAttachActionClick(this.messagesView);
                return;
        }
    }
}
