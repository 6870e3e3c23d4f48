/*
 * Forwards each date chosen in the picker to CallManager.onDateChanged together with its owner;
 * the picker's display string is dropped and only the Date is passed on.
 */
package app.collab;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class DateChangeListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final CallManager owner;

    public DateChangeListener(CallManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateChanged(String str, Date date) {
        CallManager.onDateChanged(this.owner, date);
    }
}
