/*
 * Forwards each TimePicker change to NoteToReceptionistActivity.applyTime. hourOfDay is 0 to 23
 * whether the picker shows 12- or 24-hour time, and minute is 0 to 59.
 */
package app.listeners;

import android.widget.TimePicker;

import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;

public final class NoteTimeChangedListener implements TimePicker.OnTimeChangedListener {

    public final NoteToReceptionistActivity activity;

    public NoteTimeChangedListener(NoteToReceptionistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        activity.applyTime(hourOfDay, minute);
    }
}
