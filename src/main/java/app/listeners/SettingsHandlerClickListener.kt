package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.z_2

class SettingsHandlerClickListener(
        val activity: SettingsActivity,
        val referallCode: z_2,
        val userId: z_2,
        ) : View.OnClickListener {

    override fun onClick(v: View) {
        // Forwards the captured values to openContacts; the clicked view is not used.
        SettingsActivity.openContacts(activity, referallCode, userId)
    }
}
