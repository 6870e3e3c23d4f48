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

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        // -1 is DialogInterface.BUTTON_POSITIVE (DELETE) and -3 is BUTTON_NEUTRAL.
        TextView button = alertDialog.getButton(-1);
        View button2 = alertDialog.getButton(-3);
        DeleteDialogClickListener deleteDialogClickListener = this.listener;
        button.setTextColor(ContextCompat.getColor(deleteDialogClickListener.activity, R.color.red));
        button2.setBackgroundColor(ContextCompat.getColor(deleteDialogClickListener.activity, R.color.Black));
    }
}
