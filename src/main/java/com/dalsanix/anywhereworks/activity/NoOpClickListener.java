package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

/**
 * The negative-button handler. The dialog closes itself, so nothing else happens.
 */
final class NoOpClickListener implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing to do, the dialog dismisses itself
    }
}
