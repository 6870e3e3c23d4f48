package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Routes a click to one of four static MessagesFragmentView handlers, passing the stored view:
 * actionId 0 calls onInputClick, 1 calls onInputViewClick, 2 calls onInputActionClick, and any
 * other value calls onInputOptionClick.
 */
public final class MessagesInputClickListener implements View.OnClickListener {
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesInputClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onInputClick(this.messagesView);
                return;
            case 1:
                // Only this action also passes the clicked view on to its handler.
                MessagesFragmentView.onInputViewClick(this.messagesView, view);
                return;
            case 2:
                MessagesFragmentView.onInputActionClick(this.messagesView);
                return;
            default:
                MessagesFragmentView.onInputOptionClick(this.messagesView);
                return;
        }
    }
}
