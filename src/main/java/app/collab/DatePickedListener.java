package app.collab;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

/**
 * Forwards a picked date by actionId.
 */
public final class DatePickedListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final int actionId;
    public final Fragment fragment;

    public DatePickedListener(Fragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onDateChanged(String str, Date date) {
        // fragment must be a MessagesFragmentView for 0, or the cast throws. The string argument
        // is ignored.
        switch (actionId) {
            case 0:
                MessagesFragmentView.onDateSelected((MessagesFragmentView) this.fragment, date);
                return;
            // (The default case, an ItemActionHandler that exists nowhere, went: nothing creates
            // this listener.)
        }
    }
}
