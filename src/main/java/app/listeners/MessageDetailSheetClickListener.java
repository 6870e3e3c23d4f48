/*
 * Holds a string value, a flag and the bottom sheet captured when an option row is built. On click
 * it passes all three, with the activity, to onPhoneOptionTapped. This way each row's listener
 * carries its own value while the handler stays shared.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailSheetClickListener implements View.OnClickListener {

    public final MessageDetailActivityNew messageDetail;
    public final String value;
    public final boolean enabled;
    public final com.google.android.material.bottomsheet.BottomSheetDialog sheet;

    public MessageDetailSheetClickListener(MessageDetailActivityNew messageDetail, String value, boolean enabled, com.google.android.material.bottomsheet.BottomSheetDialog sheet) {
        this.messageDetail = messageDetail;
        this.value = value;
        this.enabled = enabled;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        MessageDetailActivityNew.onPhoneOptionTapped(messageDetail, value, enabled, sheet);
    }
}
