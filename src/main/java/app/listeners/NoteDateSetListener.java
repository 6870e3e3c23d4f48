/*
 * Forwards the date chosen in a DatePickerDialog to NoteToReceptionistActivity.applyDate. The
 * month arrives zero-based from the picker, so 0 is January, and it is passed on unchanged.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;

public final class NoteDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final NoteToReceptionistActivity activity;

    public NoteDateSetListener(NoteToReceptionistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        activity.applyDate(year, month, dayOfMonth);
    }
}
