package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import callbacks.UploadProgressHolder

class AddNotesDialogListener(
    private val textView: TextView,
    private val mLoadingDialog: Dialog,
    private val activity: AddNotesActivity
) : UploadProgressHolder {
    override fun onDismissed() {
        mLoadingDialog.dismiss()
        // The attachment preview is shown only when files are attached. It is never hidden here.
        if (activity.mAttachedFileBundle.size > 0) {
            activity.mAttachedFilePreviewRV.visibility = View.VISIBLE
        }
    }
}
