/*
 * Dialog button listener that asks the NativeShareActivity to request storage permission; the
 * button index is ignored, so every button of the dialog it is attached to triggers the request.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    final NativeShareActivity activity;

    ShareDialogClickListener(NativeShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.requestStoragePermission();
    }
}
