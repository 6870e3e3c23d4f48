/*
 * Three-way click dispatch for MessageDetailActivityNew. Mode 0 opens the customer profile, mode 1
 * shows the delete confirmation, and every other value, 2 or otherwise, shows the feedback input.
 * Each action is a static method that receives the stored activity.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickRouter implements View.OnClickListener {

    public final int mode;
    public final MessageDetailActivityNew messageDetail;

    public MessageDetailClickRouter(MessageDetailActivityNew messageDetail, int mode) {
        this.mode = mode;
        this.messageDetail = messageDetail;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                MessageDetailActivityNew.openCustomerProfile(messageDetail);
                break;
            case 1:
                MessageDetailActivityNew.showDeleteConfirmation(messageDetail);
                break;
            default:
                MessageDetailActivityNew.showFeedBackInput(messageDetail);
                break;
        }
    }
}
