/*
 * Observer callback that handles a removed reminder by deleting the entry with the same id,
 * ignoring case, from the chat activity's reminders list. It then chooses what the reminder bar
 * shows next. It keeps reminderIndex, the shown position, and nextReminderIndex consistent with
 * the shorter list, shows the chosen reminder and updates the count. When the list becomes empty,
 * the bar is hidden and the current entity is set again without a reminder.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import androidx.lifecycle.Observer;

import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.Iterator;

final class ReminderRemovalObserver implements Observer {
    final ChatActivity chatActivity;

    ReminderRemovalObserver(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public final void onChanged(Object value) {
        ReminderJDO removedReminder = (ReminderJDO) value;
        // A null value is ignored entirely; any other value re-enables the reminder button even
        // when no entry matches.
        if (removedReminder != null) {
            ChatActivity activity = this.chatActivity;
            activity.reminderButton.setEnabled(true);
            Iterator iterator = activity.reminders.iterator();
            int index;
            // Linear search for the first id match, ignoring case; index stays -1 if none is found
            // and nothing else changes.
            while (true) {
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                }
                ReminderJDO reminder = (ReminderJDO) iterator.next();
                if (reminder.getId().equalsIgnoreCase(removedReminder.getId())) {
                    index = activity.reminders.indexOf(reminder);
                    break;
                }
            }
            if (activity.reminders.size() > 0 && index >= 0) {
                activity.reminders.remove(index);
                ReminderJDO nextReminder = null;
                if (activity.reminders.size() > 0) {
                    // Pick the reminder to show in place of the removed one
                    if (index == activity.reminderIndex) {
                        // The first reminder was shown and removed: [A,B,C] becomes [B,C], B is
                        // shown at 0 and nextReminderIndex becomes 1.
                        if (index == 0) {
                            activity.nextReminderIndex = activity.reminders.size() - 1;
                            nextReminder = (ReminderJDO) activity.reminders.get(index);
                        } else if (index == activity.reminders.size()) {
                            nextReminder = (ReminderJDO) activity.reminders.get(index - 1);
                            activity.reminderIndex--;
                            index--;
                        } else {
                            // A middle reminder was shown and removed, so the view steps back one.
                            // [A,B,C,D] with B at 1 becomes [A,C,D]: A is shown, reminderIndex
                            // becomes 0 and nextReminderIndex 1 (C).
                            if (activity.reminders.size() <= 2) {
                                activity.nextReminderIndex = activity.reminders.size() - 1;
                                activity.reminderIndex--;
                            } else {
                                // The reminder before the removed one is shown; the one after it
                                // now sits at the removed one's index.
                                activity.nextReminderIndex = activity.reminderIndex;
                                activity.reminderIndex--;
                            }
                            index--;
                            nextReminder = (ReminderJDO) activity.reminders.get(index);
                        }
                    } else if (activity.nextReminderIndex == activity.reminders.size()) {
                        activity.nextReminderIndex = activity.reminders.size() - 1;
                    } else {
                        if (activity.reminders.size() <= 2) {
                            activity.nextReminderIndex = activity.reminders.size() - 1;
                            ChatActivity.advanceReminderPosition(activity);
                            index = activity.reminderIndex;
                        } else {
                            activity.nextReminderIndex = activity.nextReminderIndex++;
                            // Removing an entry before the shown one shifts the shown position
                            // down by one.
                            if (index < activity.reminderIndex) {
                                activity.reminderIndex--;
                            }
                            index = activity.reminderIndex;
                        }
                        nextReminder = (ReminderJDO) activity.reminders.get(activity.reminderIndex);
                    }
                    // The chosen reminder is shown only when one was picked, but the count text is
                    // updated in every non-empty case.
                    if (nextReminder != null) {
                        activity.showReminder(nextReminder);
                        ChatActivity.bindReminderAt(activity, nextReminder, index);
                    }
                    activity.reminderCountText.setText(String.valueOf(activity.reminders.size()));
                    return;
                }
                // The last reminder was removed, so the bar is hidden and the
                // entity is set again with a null reminder.
                activity.reminderBinding.getRoot().setVisibility(View.GONE);
                activity.setCurrentEntity(activity.currentEntity, null, "");
            }
        }
    }
}
