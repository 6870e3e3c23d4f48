package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Routes a click to one of four static MessagesFragmentView handlers, passing the stored view:
 * actionId 0 calls onHeaderClick, 1 calls onHeaderItemClick, 2 calls onHeaderActionClick, and any
 * other value calls onHeaderOptionClick. The clicked view itself is not passed on.
 */
public final class MessagesHeaderClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each listener instance serves one action.
     */
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesHeaderClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onHeaderClick(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.onHeaderItemClick(this.messagesView);
                return;
            case 2:
                MessagesFragmentView.onHeaderActionClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onHeaderOptionClick(this.messagesView);
                return;
        }
    }
}
