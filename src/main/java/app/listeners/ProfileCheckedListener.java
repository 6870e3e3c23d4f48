/*
 * Forwards each checked-state change to EditProfileActivity.onSwitchChanged with the held activity
 * and the new state; the button that changed is not passed, so the handler gets only the boolean.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final class ProfileCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditProfileActivity activity;

    public ProfileCheckedListener(EditProfileActivity editProfileActivity) {
        this.activity = editProfileActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        EditProfileActivity.onSwitchChanged(this.activity, checked);
    }
}
