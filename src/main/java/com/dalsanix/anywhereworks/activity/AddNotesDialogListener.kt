/*
 * Holds the text view, dialog and activity used for upload progress; reset closes the dialog.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import upload.UploadProgressHolder

class AddNotesDialogListener(
    val textView: TextView,
    val dialog: Dialog,
    val activity: AddNotesActivity
) : UploadProgressHolder {
    fun reset() {
        dialog.dismiss()
        // With no attachments, the preview list's visibility is left as it was.
        if (activity.attachedFiles.size > 0) {
            activity.mAttachedFilePreviewRV.visibility = View.VISIBLE
        }
    }
}
