/*
 * Relays each date change from a SingleDateAndTimePicker to
 * MessageDetailActivityNew.updateSelectedDateText. It also passes three SimpleDateFormat instances
 * fixed at construction, so every change is formatted with the same formatters.
 */
package app.listeners;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MessageDetailDatePickListener implements SingleDateAndTimePicker.OnDateChangedListener {

    public final SimpleDateFormat sourceFormat;
    public final MessageDetailActivityNew messageDetail;
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dateFormat;

    public MessageDetailDatePickListener(SimpleDateFormat sourceFormat, MessageDetailActivityNew messageDetail, SimpleDateFormat timeFormat, SimpleDateFormat dateFormat) {
        this.sourceFormat = sourceFormat;
        this.messageDetail = messageDetail;
        this.timeFormat = timeFormat;
        this.dateFormat = dateFormat;
    }

    @Override
    public void onDateChanged(String dateString, Date date) {
        // Only the Date is forwarded; the picker's own dateString is dropped, so formatting is
        // left to the three supplied formats.
        MessageDetailActivityNew.updateSelectedDateText(sourceFormat, messageDetail, timeFormat, dateFormat, date);
    }
}
