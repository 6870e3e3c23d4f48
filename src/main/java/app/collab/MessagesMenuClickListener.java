package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Routes a click to one of four static MessagesFragmentView handlers, passing the stored view:
 * actionId 0 calls onMenuClick, 1 calls onMenuItemClick, 2 calls onMenuActionClick, and any other
 * value calls onMenuOptionClick. The clicked view itself is not passed on.
 */
public final class MessagesMenuClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each listener instance serves one action.
     */
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesMenuClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onMenuClick(this.messagesView);
                return;
            case 1:
                MessagesFragmentView.onMenuItemClick(this.messagesView);
                return;
            case 2:
                MessagesFragmentView.onMenuActionClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onMenuOptionClick(this.messagesView);
                return;
        }
    }
}
