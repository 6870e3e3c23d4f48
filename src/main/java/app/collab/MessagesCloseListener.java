package app.collab;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

/**
 * Forwards any dismissal of the dialog it is attached to to
 * MessagesFragmentView.onCloseDialogDismissed with the stored view; the dialog itself is not
 * passed on.
 */
public final class MessagesCloseListener implements DialogInterface.OnDismissListener {
    public final MessagesFragmentView messagesView;

    public MessagesCloseListener(MessagesFragmentView messagesView) {
        this.messagesView = messagesView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MessagesFragmentView.onCloseDialogDismissed(this.messagesView);
    }
}
