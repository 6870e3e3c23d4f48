/*
 * Forwards each time-picker change, as hour of day and minute, to one of three screens picked by
 * action. 0 goes to EditProfileActivity.onTimeSelected, 1 to
 * EditWorkingWorkActivity.setPendingTime, and any other value to
 * MessagesFragmentView.onTimeSelected. target must be the type its branch casts to, or the first
 * change throws ClassCastException.
 */
package app.listeners;

import android.widget.TimePicker;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class TimeChangedListener implements TimePicker.OnTimeChangedListener {

    public final int action;
    public final Object target;

    public TimeChangedListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        switch (this.action) {
            case 0:
                EditProfileActivity.onTimeSelected((EditProfileActivity) this.target, hourOfDay,
                        minute);
                return;
            case 1:
                EditWorkingWorkActivity.setPendingTime(
                        (EditWorkingWorkActivity) this.target, hourOfDay, minute);
                return;
            default:
                MessagesFragmentView.onTimeSelected((MessagesFragmentView) this.target, hourOfDay,
                        minute);
                return;
        }
    }
}
