/*
 * Forwards each time-picker change, as hour of day and minute, to one of two handlers picked by
 * action. 0 goes to EditCompanyDetailsActivity.onTimeSelected; any other value goes to
 * CallManager.updateSelectedTime, so target must be a CallManager there or the cast throws.
 */
package app.listeners;

import android.widget.TimePicker;

import app.collab.CallManager;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class CompanyTimeChangedListener implements TimePicker.OnTimeChangedListener {
    public final Object target;
    public final int action;

    public CompanyTimeChangedListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        switch (this.action) {
            case 0:
                EditCompanyDetailsActivity.onTimeSelected((EditCompanyDetailsActivity) this.target, hourOfDay, minute);
                return;
            default:
                CallManager.updateSelectedTime((CallManager) this.target, hourOfDay, minute);
                return;
        }
    }
}
