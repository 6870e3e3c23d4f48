/*
 * Sends a click on MessageDetailActivityNew to sad feedback for kind 0, or to unblocking the
 * contact for any other kind.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final MessageDetailActivityNew activity;

    public MessageDetailClickListener(MessageDetailActivityNew messageDetailActivityNew, int kind) {
        this.kind = kind;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MessageDetailActivityNew.selectSadFeedback(this.activity);
                return;
            // Every kind but 0 unblocks, mirroring the block branch in
            // MessageDetailActionListener.
            default:
                MessageDetailActivityNew.unblockContact(this.activity);
                return;
        }
    }
}
