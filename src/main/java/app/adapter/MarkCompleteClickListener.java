package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import app.chat.CallDialogs;
import app.chat.MobileHelper2;
import app.chat.ReminderHelper;
import app.chat.SentryReporter;

/**
 * "Mark complete" on a reminder row: the reminder stored in the row message's meta ("reminder") is
 * marked done on the server, as the chat's reminder panel does for the shown reminder.
 */
public final class MarkCompleteClickListener implements View.OnClickListener {
    public final ChatMessageAdapter.ReminderHolder holder;

    public MarkCompleteClickListener(ChatMessageAdapter.ReminderHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ChatMessageAdapter adapter = holder.adapter;
        int position = holder.getAdapterPosition();
        if (position < 0 || position >= adapter.mMessages.size()) {
            return;
        }
        if (!MobileHelper2.isNetworkAvailable(adapter.context)) {
            CallDialogs.showToast(adapter.context, "There is no internet connection");
            return;
        }
        try {
            ReminderJDO reminder = readReminder(adapter.mMessages.get(position));
            ReminderHelper helper = ReminderHelper.Companion.obtain(adapter.context);
            if (helper != null) {
                helper.markAsDone(reminder);
            }
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
        }
    }

    /** The row message's meta holds the reminder as its "reminder" object. */
    static ReminderJDO readReminder(ChatMessageJDO message) throws Exception {
        JSONObject reminder = new JSONObject(message.getMessageMeta()).getJSONObject("reminder");
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(reminder.toString(), ReminderJDO.class);
    }
}
