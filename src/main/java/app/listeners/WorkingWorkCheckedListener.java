/*
 * Forwards each checked-state change to EditWorkingWorkActivity.set24By7Mode with the held
 * activity and the new state, so checking the button passes true and unchecking it passes false.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;

public final class WorkingWorkCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditWorkingWorkActivity activity;

    public WorkingWorkCheckedListener(EditWorkingWorkActivity editWorkingWorkActivity) {
        this.activity = editWorkingWorkActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        EditWorkingWorkActivity.set24By7Mode(this.activity, checked);
    }
}
