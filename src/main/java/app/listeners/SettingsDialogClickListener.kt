package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.material.bottomsheet.BottomSheetDialog

class SettingsDialogClickListener(
        val referallCode : SharedPreferences?,
        val userId : BottomSheetDialog,
        val activity: SettingsActivity,
        val pageSource: Context
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Passes the captured values in constructor order to openManagePeople; the clicked view is
        // not used.
        SettingsActivity.openManagePeople(referallCode, userId, activity, pageSource)
    }
}
