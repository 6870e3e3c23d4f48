package app.listeners

import android.content.DialogInterface
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.z_2

class SettingsConfirmDialogListener(
        val activity: SettingsActivity,
        val referallCode: z_2,
        val userId: z_2,
        ) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {
        // Logs out whatever p1 holds. In SettingsConfirmClickListener it is attached as the
        // positive button.
        SettingsActivity.logout(activity, referallCode, userId)
    }
}
