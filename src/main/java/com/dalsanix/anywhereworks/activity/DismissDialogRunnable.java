/*
 * Runnable that dismisses the dialog held by a FetchHoursTask. It reads the task's dialog field
 * only when run, so a dialog assigned after construction is still seen, and it does nothing if the
 * field is null.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;

public final class DismissDialogRunnable implements Runnable {
    public final EditWorkingWorkActivity.FetchHoursTask task;

    public DismissDialogRunnable(EditWorkingWorkActivity.FetchHoursTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        Dialog dialog = this.task.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
