package app.collab;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Runs a deferred step on a messages screen, chosen by actionId. 0 scrolls the messages list to
 * position 0. Any other value calls resizePanel(125, 0) only when the panel's layout height is
 * exactly 125, and otherwise does nothing.
 */
public final class MessagesScrollRunnable implements Runnable {
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesScrollRunnable(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0:
                this.messagesView.getMessagesList().scrollToPosition(0);
                return;
            default:
                MessagesFragmentView fragmentView = this.messagesView;
                // Layout-param heights are pixels; MATCH_PARENT and WRAP_CONTENT are negative, so
                // they never match.
                if (fragmentView.getPanelLayout().getLayoutParams().height == 125) {
                    fragmentView.resizePanel(125, 0);
                }

        }
    }
}
