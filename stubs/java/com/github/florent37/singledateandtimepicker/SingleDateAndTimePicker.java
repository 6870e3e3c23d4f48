// Stand-in for the SingleDateAndTimePicker library (com.github.florent37:singledateandtimepicker),
// which is not served by the registry this build uses. It has only the members the app calls and does
// the library's job: one row of wheels (day, from today on for a year; hour; minute) to pick a date and
// time, which tells its OnDateChangedListeners the picked moment and its displayed text on every change.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private static final int DAYS_SHOWN = 365;

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final Calendar firstDay = Calendar.getInstance();
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);

        String[] days = new String[DAYS_SHOWN];
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < DAYS_SHOWN; i++) {
            days[i] = i == 0 ? "Today" : dayFormat.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayPicker = wheel(context, 0, DAYS_SHOWN - 1, 2f);
        dayPicker.setDisplayedValues(days);
        hourPicker = wheel(context, 0, 23, 1f);
        minutePicker = wheel(context, 0, 59, 1f);
        NumberPicker.Formatter twoDigits = value -> String.format(Locale.getDefault(), "%02d", value);
        hourPicker.setFormatter(twoDigits);
        minutePicker.setFormatter(twoDigits);

        // Starts at the current time.
        Calendar now = Calendar.getInstance();
        hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(now.get(Calendar.MINUTE));
    }

    private NumberPicker wheel(Context context, int min, int max, float weight) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setWrapSelectorWheel(max - min > 30);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> notifyChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    /** The moment the wheels show. */
    public Date getDate() {
        Calendar picked = (Calendar) firstDay.clone();
        picked.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        picked.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        picked.set(Calendar.MINUTE, minutePicker.getValue());
        return picked.getTime();
    }

    private void notifyChanged() {
        Date date = getDate();
        String displayed = dayPicker.getDisplayedValues()[dayPicker.getValue()] + " "
                + String.format(Locale.getDefault(), "%02d:%02d", hourPicker.getValue(), minutePicker.getValue());
        for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDateChanged(displayed, date);
        }
    }
}
