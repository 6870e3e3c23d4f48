/*
 * Sends a click on MessageDetailActivityNew to one of three static actions by kind: good feedback
 * for 0, a new reminder for 1, and blocking the contact otherwise.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailActionListener implements View.OnClickListener {
    public final int kind;
    public final MessageDetailActivityNew activity;

    public MessageDetailActionListener(MessageDetailActivityNew messageDetailActivityNew, int kind) {
        this.kind = kind;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MessageDetailActivityNew.selectGoodFeedback(this.activity);
                return;
            case 1:
                MessageDetailActivityNew.createReminder(this.activity);
                return;
            // Any kind past 1, or below 0, blocks the contact; MessageDetailClickListener holds
            // the matching unblock.
            default:
                MessageDetailActivityNew.blockContact(this.activity);
                return;
        }
    }
}
