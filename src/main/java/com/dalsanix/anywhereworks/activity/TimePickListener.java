/*
 * Bridges WorkingHourAdapter rows to EditWorkingWorkActivity's shared picker sheet. showTimePicker
 * records the row's listener, presets the picker to the row's time and shows the sheet.
 * confirmTimeSelection later hands the chosen time to that listener, and onTimesChanged shows
 * loadingView.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.WorkingHourAdapter;

import android.view.View;

final class TimePickListener implements WorkingHourAdapter.TimePickerCallback {

    final EditWorkingWorkActivity activity;

    TimePickListener(EditWorkingWorkActivity activity) {
        this.activity = activity;
    }

    @Override // app.adapter.WorkingHourAdapter.TimePickerCallback
    public final void showTimePicker(WorkingHourAdapter.TimeSetListener timeSetListener, int hour, int minute) {
        EditWorkingWorkActivity editWorkingWorkActivity = this.activity;
        // Replaces any earlier row's callback, so only the most recent row gets the next confirmed
        // time.
        editWorkingWorkActivity.pendingTimeCallback = timeSetListener;
        editWorkingWorkActivity.timePicker.setCurrentHour(hour);
        editWorkingWorkActivity.timePicker.setCurrentMinute(minute);
        editWorkingWorkActivity.bottomSheetDialog.show();
    }

    @Override // app.adapter.WorkingHourAdapter.TimePickerCallback
    public final void onTimesChanged() {
        this.activity.loadingView.setVisibility(View.VISIBLE);
    }
}
