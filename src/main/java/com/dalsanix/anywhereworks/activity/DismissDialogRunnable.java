package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;

/**
 * When run, dismisses the task's progress dialog. Does nothing while that field is still null.
 */
public final class DismissDialogRunnable implements Runnable {
    public final EditWorkingWorkActivity.FetchHoursTask dialogHolder;

    public DismissDialogRunnable(EditWorkingWorkActivity.FetchHoursTask dialog) {
        this.dialogHolder = dialog;
    }

    @Override
    public final void run() {
        Dialog dialog = this.dialogHolder.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
