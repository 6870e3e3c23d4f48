/*
 * Reacts to edits in one phone row of the profile editor. After each change it rebuilds the phone
 * field state, refreshes the Save button and toggles that row's cancel icon through
 * EditProfileActivity's static helpers. The icon it finds is written into the caller-supplied
 * Ref.ObjectRef.
 */
package com.dalsanix.anywhereworks.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dalsanix.anywhereworks.R
import kotlin.jvm.internal.Ref

class EditProfilePhoneWatcher(
    private val cancelIcon: Ref.ObjectRef<AppCompatImageView>,
    private val inflatedView: RelativeLayout,
    private val activity: EditProfileActivity
): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        cancelIcon.element = inflatedView.findViewById<AppCompatImageView>(R.id.imgCancel)
        val rowIndex = EditProfileActivity.indexOfRow(inflatedView, EditProfileActivity.getPhoneContainer(activity))
        // Passing false builds the phone variant of the field state, and the email watcher passes
        // true.
        EditProfileActivity.setPhoneFieldState(activity, EditProfileActivity.buildFieldState(activity, false))
        EditProfileActivity.updateSaveButton(activity)
        if (s.toString().length > 0) {
            // size-1 <= rowIndex is the same test as size <= rowIndex+1. With 2 rows and 2 phone
            // views, editing row 1 shows the icon and editing row 0 does not.
            if (rowIndex == EditProfileActivity.getPhoneContainer(activity).childCount - 1 && EditProfileActivity.getPhoneViews(activity).size - 1 <= rowIndex) {
                cancelIcon.element.visibility = View.VISIBLE
            }
        }
        else
            cancelIcon.element.visibility = View.INVISIBLE
    }
}
