/*
 * Handles clicks for a MessageDetailActivityNew. Mode 0 runs the reminder action, and every other
 * mode moves the message to the selected label. Both go through static methods that take the
 * stored activity.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailActionListener2 implements View.OnClickListener {

    /**
     * Only 0 is singled out; 1 or any other value takes the default branch.
     */
    public final int mode;
    public final MessageDetailActivityNew messageDetail;

    public MessageDetailActionListener2(MessageDetailActivityNew messageDetail, int mode) {
        this.mode = mode;
        this.messageDetail = messageDetail;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                MessageDetailActivityNew.handleReminderAction(messageDetail);
                break;
            default:
                MessageDetailActivityNew.moveToSelectedLabel(messageDetail);
                break;
        }
    }
}
