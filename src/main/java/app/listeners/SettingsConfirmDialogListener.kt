package app.listeners

import android.content.DialogInterface
import com.dalsanix.anywhereworks.activity.SettingsActivity
import android.content.SharedPreferences

class SettingsConfirmDialogListener(
        val activity: SettingsActivity,
        val referallCode: Map<String, Any>,
        val userId: SharedPreferences?,
        ) : DialogInterface.OnClickListener {

    override fun onClick(p0: DialogInterface?, p1: Int) {
        // Logs out whatever p1 holds. In SettingsConfirmClickListener it is attached as the
        // positive button.
        SettingsActivity.logout(activity, referallCode, userId)
    }
}
