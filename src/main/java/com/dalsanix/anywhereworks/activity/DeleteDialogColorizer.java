/*
 * Recolors the reminder delete dialog once it appears: the DELETE button text turns red and the
 * neutral button background turns black. Colors are resolved against the ChatActivity reached
 * through the stored DeleteDialogClickListener.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;

final class DeleteDialogColorizer implements DialogInterface.OnShowListener {
    final DeleteDialogClickListener listener;

    DeleteDialogColorizer(DeleteDialogClickListener deleteDialogClickListener) {
        this.listener = deleteDialogClickListener;
    }

    /**
     * Runs from onShow because AlertDialog buttons can only be fetched after the dialog has been
     * shown.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        // The positive button is DELETE.
        TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        DeleteDialogClickListener deleteDialogClickListener = this.listener;
        // ContextCompat.getColor turns the resource id into a packed color int, which setTextColor
        // and setBackgroundColor expect.
        positiveButton.setTextColor(ContextCompat.getColor(deleteDialogClickListener.activity, R.color.red));
        neutralButton.setBackgroundColor(ContextCompat.getColor(deleteDialogClickListener.activity, R.color.Black));
    }
}
