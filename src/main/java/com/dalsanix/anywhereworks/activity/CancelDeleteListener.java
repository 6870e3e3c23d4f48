/*
 * Cancel handler for the delete dialog that does nothing, since AlertDialog dismisses itself on
 * button clicks.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

final class CancelDeleteListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }

    public CancelDeleteListener() {
    }
}
