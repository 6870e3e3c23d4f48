/*
 * Handles clicks for a MessageDetailActivityNew. Mode 0 refreshes the interaction state, and any
 * other value shows the message menu. Each goes through a static method given the stored activity,
 * and the clicked view plays no part.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListener2 implements View.OnClickListener {

    public final int mode;
    public final MessageDetailActivityNew messageDetail;

    public MessageDetailClickListener2(MessageDetailActivityNew messageDetail, int mode) {
        this.mode = mode;
        this.messageDetail = messageDetail;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                MessageDetailActivityNew.refreshInteractionState(messageDetail);
                break;
            default:
                MessageDetailActivityNew.showMessageMenu(messageDetail);
                break;
        }
    }
}
