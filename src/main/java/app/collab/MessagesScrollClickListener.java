package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Routes a click to a static MessagesFragmentView handler, passing the stored view: actionId 0
 * calls onScrollClick, and any other value calls onScrollItemClick. The clicked view itself is not
 * passed on.
 */
public final class MessagesScrollClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so each instance serves one action.
     */
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesScrollClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onScrollClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onScrollItemClick(this.messagesView);
                return;
        }
    }
}
