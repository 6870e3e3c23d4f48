package app.collab;

import android.os.Handler;
import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

import app.listeners.RunnableActionRouter;

/**
 * Handles a retry click in one of two ways, chosen by actionId: 0 calls
 * MessagesFragmentView.onRetryClick directly; any other value calls prepareRetry at once and
 * schedules a follow-up step.
 */
public final class MessagesRetryClickListener implements View.OnClickListener {
    public final int actionId;
    public final MessagesFragmentView messagesView;

    public MessagesRetryClickListener(MessagesFragmentView messagesView, int actionId) {
        this.actionId = actionId;
        this.messagesView = messagesView;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                MessagesFragmentView.onRetryClick(this.messagesView);
                return;
            default:
                MessagesFragmentView messagesFragmentView = this.messagesView;
                messagesFragmentView.prepareRetry();
                // new Handler() binds to the calling thread's looper, the main thread for a click,
                // so RunnableActionRouter runs there about 300 ms later with action code 7.
                new Handler().postDelayed(new RunnableActionRouter(messagesFragmentView, 7), 300L);
                return;
        }
    }
}
