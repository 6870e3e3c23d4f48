/*
 * Handles DELETE in the reminder delete dialog. Offline, it only shows a no-connection toast.
 * Online with a reminder set on the ChatActivity, it logs an analytics event and starts
 * DeleteReminderTask for that reminder's id.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.chat.CallDialogs;
import app.chat.MobileHelper2;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteDialogClickListener listener;

    ConfirmDeleteListener(DeleteDialogClickListener deleteDialogClickListener) {
        this.listener = deleteDialogClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChatActivity chatActivity = this.listener.activity;
        MobileHelper2 mobileHelper = chatActivity.mobileHelper;
        Context activityContext = ChatActivity.getActivityContext(chatActivity);
        mobileHelper.getClass();
        // Online but with no reminder, the click does nothing, and the return keeps the offline
        // toast from showing.
        if (MobileHelper2.isOnline(activityContext)) {
            if (chatActivity.reminder != null) {
                chatActivity.analytics.sendEvent("Edit Reminder - Android", "Remove reminder (Android)", "");
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queueing on the serial default executor.
                chatActivity.new DeleteReminderTask(chatActivity.reminder.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            return;
        }
        CallDialogs.showToast(ChatActivity.getActivityContext(chatActivity), "There is no internet connection");
    }
}
