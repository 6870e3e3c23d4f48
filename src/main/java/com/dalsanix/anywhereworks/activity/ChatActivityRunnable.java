package com.dalsanix.anywhereworks.activity;

import androidx.fragment.app.FragmentActivity;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;

import app.chat.CallDialogs;

/**
 * Runs one of four jobs, chosen by mode. Mode 0 casts the activity to ChatActivity; any other mode
 * casts it to NavigationActivity (1 role-change alert, 2 restart prompt, others image error). The reference passed in must match the mode.
 */
final class ChatActivityRunnable implements Runnable {
    public final int mode;
    final FragmentActivity activity;

    public ChatActivityRunnable(FragmentActivity reference, int mode) {
        this.mode = mode;
        this.activity = reference;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ChatActivity chatActivity = (ChatActivity)this.activity;
                int count = chatActivity.messageAdapter.getItemCount();
                // Scrolls to the last message in the adapter.
                chatActivity.messageRecycler.smoothScrollToPosition(count - 1);
                return;
            }
            case 1: {
                // The user's roles changed on the server: the force-logout alert, as for a change
                // of admin access.
                NavigationActivity activity = (NavigationActivity)this.activity;
                CallDialogs.showAlertDialog(activity, new AlertDialogContent("", "", "", true));
                return;
            }
            case 2:
                NavigationActivity.showRestartDialog((NavigationActivity)this.activity);
                return;
            default: {
                NavigationActivity activity = (NavigationActivity)this.activity;
                // Showing a dialog on a finishing activity can fail, so the alert is skipped then.
                if (!activity.isFinishing()) {
                    CallDialogs.showAlertDialog(activity, new AlertDialogContent(activity.activityRef.getString(R.string.image_error_dialog_title), activity.activityRef.getString(R.string.image_error_dialog_body), activity.activityRef.getString(R.string.alert_ok), false));
                }
                return;
            }
        }
    }
}
