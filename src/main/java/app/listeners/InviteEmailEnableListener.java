/*
 * Shows the role sections of InvitePeopleByEmailActivity when its button becomes checked, the
 * mirror of InviteEmailCheckedListener.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;

public final class InviteEmailEnableListener implements CompoundButton.OnCheckedChangeListener {
    public final InvitePeopleByEmailActivity activity;

    public InviteEmailEnableListener(InvitePeopleByEmailActivity invitePeopleByEmailActivity) {
        this.activity = invitePeopleByEmailActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int defaultIndex = InvitePeopleByEmailActivity.DEFAULT_INDEX;
        // Unchecking is ignored, so hiding is left to InviteEmailCheckedListener.
        if (isChecked) {
            this.activity.setRoleSectionsVisible(true);
        }
    }
}
