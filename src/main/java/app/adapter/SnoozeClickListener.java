/*
 * Handles a tap on a reminder row's snooze control. It reads the reminder from the row's message
 * and asks ReminderHelper to snooze it to one hour past the server clock. It reuses
 * MarkCompleteClickListener's row check and reminder parsing, and reaches the adapter's messages,
 * context and identity directory through the holder.
 */
package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import app.chat.CallDialogs;
import app.chat.MobileHelper2;
import app.chat.ReminderHelper;
import app.chat.SentryReporter;
import app.chat.ServerClock;

/**
 * "Snooze" on a reminder row: the row's reminder (from its message meta) is moved an hour ahead
 * (the sender's entity goes along), as the chat's reminder panel snoozes the shown reminder.
 */
public final class SnoozeClickListener implements View.OnClickListener {
    public final ChatMessageAdapter.ReminderHolder holder;

    public SnoozeClickListener(ChatMessageAdapter.ReminderHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ChatMessageAdapter adapter = holder.adapter;
        int position = holder.getAdapterPosition();
        // A row that is no longer in the adapter (NO_POSITION is -1) or lies past the list is
        // ignored.
        if (position < 0 || position >= adapter.mMessages.size()) {
            return;
        }
        if (!MobileHelper2.isNetworkAvailable(adapter.context)) {
            CallDialogs.showToast(adapter.context, "There is no internet connection");
            return;
        }
        try {
            ChatMessageJDO message = adapter.mMessages.get(position);
            ReminderJDO reminder = MarkCompleteClickListener.readReminder(message);
            EntityJDO sender = adapter.identityDirectory.get(message.getSenderId());
            ReminderHelper helper = ReminderHelper.Companion.obtain(adapter.context);
            if (helper != null) {
                // 60 * 60 * 1000 = 3,600,000 ms, one hour, counted from ServerClock rather than
                // the device clock. A sender missing from the directory is passed as an empty
                // EntityJDO, and the reminder's creation time is passed through unchanged.
                helper.snoozeReminder(reminder, ServerClock.getInstance().now() + 60 * 60 * 1000L,
                        sender != null ? sender : new EntityJDO(), reminder.getCreatedAt());
            }
        } catch (Exception e) {
            // Meta parsing and helper failures are only reported; the user sees nothing.
            SentryReporter.SentryEvents.captureException(e);
        }
    }
}
