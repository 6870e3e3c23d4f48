/*
 * Reacts to edits in one email row of the profile editor. After each change it rebuilds the email
 * field state, refreshes the Save button and shows or hides that row's cancel icon, all through
 * EditProfileActivity's static helpers. The icon it finds is stored in a caller-supplied
 * Ref.ObjectRef, so the caller can read the view the watcher last looked up.
 */
package com.dalsanix.anywhereworks.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dalsanix.anywhereworks.R
import kotlin.jvm.internal.Ref

class EditProfileEmailWatcher(
    private val cancelIcon: Ref.ObjectRef<AppCompatImageView>,
    private val inputLay: RelativeLayout,
    private val activity: EditProfileActivity
): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        cancelIcon.element = inputLay.findViewById<View>(R.id.cancel) as AppCompatImageView
        val rowIndex = EditProfileActivity.indexOfRow(inputLay, EditProfileActivity.getEmailContainer(activity))
        // Passing true builds the email variant of the field state, and the phone watcher passes
        // false.
        EditProfileActivity.setEmailFieldState(activity, EditProfileActivity.buildFieldState(activity, true))
        EditProfileActivity.updateSaveButton(activity)
        if (s.toString() != "") {
            // The icon appears only on the last row, and only when there are at most rowIndex+1
            // email views. For example, with 3 rows and 3 views, editing row 2 shows it and
            // editing row 1 does not.
            if (rowIndex == EditProfileActivity.getEmailContainer(activity).childCount - 1 && EditProfileActivity.getEmailViews(activity).size <= rowIndex + 1){
                cancelIcon.element.visibility = View.VISIBLE
            }
        }
        else
            cancelIcon.element.visibility = View.INVISIBLE
    }
}
