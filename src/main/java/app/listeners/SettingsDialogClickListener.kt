/*
 * Forwards a click to SettingsActivity.openManagePeople with the preferences, the team bottom
 * sheet, the activity and a context held since construction; the clicked view is unused.
 */
package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.material.bottomsheet.BottomSheetDialog

class SettingsDialogClickListener(
        val preferences : SharedPreferences?,
        val manageTeamDialog : BottomSheetDialog,
        val activity: SettingsActivity,
        val context: Context
) : View.OnClickListener {
    override fun onClick(v: View) {
        SettingsActivity.openManagePeople(preferences, manageTeamDialog, activity, context)
    }
}
