/*
 * Binds a click on MessageDetailActivityNew to feedback submission for kind 0, or to toggling the
 * read status for any other kind.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageActionClickListener implements View.OnClickListener {
    public final int kind;
    public final MessageDetailActivityNew activity;

    public MessageActionClickListener(MessageDetailActivityNew messageDetailActivityNew, int kind) {
        this.kind = kind;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MessageDetailActivityNew.submitFeedback(this.activity);
                return;
            // Every kind other than 0 toggles, so negative or large values behave like 1.
            default:
                MessageDetailActivityNew.toggleReadStatus(this.activity);
                return;
        }
    }
}
