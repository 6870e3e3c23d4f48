/*
 * Click handler that builds the reminder delete dialog, wires DELETE to ConfirmDeleteListener and
 * Cancel to CancelDeleteListener, then shows it. Passing this listener to both helpers lets them
 * reach the same ChatActivity through its activity field.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.chat.CallDialogs;

final class DeleteDialogClickListener implements View.OnClickListener {
    final ChatActivity activity;

    DeleteDialogClickListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void onClick(View view) {
        ChatActivity chatActivity = this.activity;
        CallDialogs callDialogs = chatActivity.dialogs;
        Context activityContext = ChatActivity.getActivityContext(chatActivity);
        callDialogs.getClass();
        AlertDialog.Builder buildDeleteReminderDialog = CallDialogs.buildDeleteReminderDialog(activityContext);
        buildDeleteReminderDialog.setPositiveButton("DELETE", new ConfirmDeleteListener(this));
        buildDeleteReminderDialog.setNegativeButton("Cancel", new CancelDeleteListener());
        Dialog create = buildDeleteReminderDialog.create();
        // The show listener must be set before show(), because the dialog's button views are only
        // available once it is shown.
        create.setOnShowListener(new DeleteDialogColorizer(this));
        create.show();
    }
}
