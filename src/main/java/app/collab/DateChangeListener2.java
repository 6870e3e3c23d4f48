/*
 * Forwards each date change from a SingleDateAndTimePicker to ReminderDialog.updateDate for the
 * dialog given at construction, ignoring the picker's name argument.
 */
package app.collab;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class DateChangeListener2 implements SingleDateAndTimePicker.OnDateChangedListener {
    public final ReminderDialog owner;

    public DateChangeListener2(ReminderDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onDateChanged(String name, Date date) {
        ReminderDialog.updateDate(this.owner, date);
    }
}
