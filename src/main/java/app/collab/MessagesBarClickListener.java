package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Routes a click to one of four static MessagesFragmentView handlers, passing the stored view:
 * actionId 0 calls onBarClick, 1 calls onBarItemClick, 2 calls onBarActionClick, and any other
 * value calls onBarOptionClick. The clicked view itself is not passed on.
 */
public final class MessagesBarClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each listener instance serves one action.
     */
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesBarClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onBarClick(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.onBarItemClick(this.messagesView);
                return;
            case 2:
                MessagesFragmentView.onBarActionClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onBarOptionClick(this.messagesView);
                return;
        }
    }
}
