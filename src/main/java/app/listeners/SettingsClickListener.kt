/*
 * Passes the captured activity, context and manage-team bottom sheet to
 * SettingsActivity.openTeamMembers. The clicked view is not used.
 */
package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

class SettingsClickListener(
    val activity: SettingsActivity,
    val context: Context,
    val manageTeamDialog: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        SettingsActivity.openTeamMembers(activity, context, manageTeamDialog)
    }
}
