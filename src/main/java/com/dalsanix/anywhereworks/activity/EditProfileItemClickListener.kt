/*
 * Handles a tap in the profile editor's key pop-up. It stores the key at the tapped position as
 * the selected key, applies it, refreshes the Save button and profile fields, then hides the
 * pop-up and reloads its list. Long clicks are ignored.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import recycler.ImageItemCallback

class EditProfileItemClickListener(private val activity: EditProfileActivity): ImageItemCallback {
    override fun onItemClick(view: View?, position: Int) {
        EditProfileActivity.clearPopUpList(activity)
        // The tapped position indexes getKeyPopUp directly, so that list's order must match the
        // rows shown in the pop-up.
        EditProfileActivity.setSelectedKey(activity, EditProfileActivity.getKeyPopUp(activity)[position])
        EditProfileActivity.applySelectedKey(activity)
        EditProfileActivity.updateSaveButton(activity)
        EditProfileActivity.refreshProfileFields(activity)
        EditProfileActivity.hidePopUp(activity)
        EditProfileActivity.updatePopUpList(activity, EditProfileActivity.getPopUpList(activity))
    }

    override fun onItemLongClick(view: View?, position: Int){}
}
