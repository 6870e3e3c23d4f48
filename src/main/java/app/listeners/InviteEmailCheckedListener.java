/*
 * Hides the role sections of InvitePeopleByEmailActivity when its button becomes checked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;

public final class InviteEmailCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final InvitePeopleByEmailActivity activity;

    public InviteEmailCheckedListener(InvitePeopleByEmailActivity invitePeopleByEmailActivity) {
        this.activity = invitePeopleByEmailActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int defaultIndex = InvitePeopleByEmailActivity.DEFAULT_INDEX;
        // Only the checked state acts, so unchecking changes nothing. The matching
        // InviteEmailEnableListener passes true to show the sections again.
        if (isChecked) {
            this.activity.setRoleSectionsVisible(false);
        }
    }
}
