/*
 * Dialog button listener that only cancels its dialog; MessageActionListener uses it for the
 * delete prompt's negative button.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    public CancelClickListener() {}
}
