/*
 * On click, calls SettingsActivity.openContacts with the activity, context and team bottom sheet
 * given at construction, whichever view was clicked.
 */
package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

class SettingsHandlerClickListener(
        val activity: SettingsActivity,
        val context: Context,
        val manageTeamDialog: BottomSheetDialog,
        ) : View.OnClickListener {

    override fun onClick(v: View) {
        SettingsActivity.openContacts(activity, context, manageTeamDialog)
    }
}
