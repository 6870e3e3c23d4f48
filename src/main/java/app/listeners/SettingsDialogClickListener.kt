package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.z_2

class SettingsDialogClickListener(
        val referallCode : z_2,
        val userId : z_2,
        val activity: SettingsActivity,
        val pageSource: z_2
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Passes the captured values in constructor order to openManagePeople; the clicked view is
        // not used.
        SettingsActivity.openManagePeople(referallCode, userId, activity, pageSource)
    }
}
