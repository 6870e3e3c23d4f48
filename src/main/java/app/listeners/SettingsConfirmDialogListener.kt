package app.listeners

import android.content.DialogInterface
import com.dalsanix.anywhereworks.activity.SettingsActivity
import android.content.SharedPreferences

class SettingsConfirmDialogListener(
        val activity: SettingsActivity,
        val userDetails: Map<String, Any>,
        val preferences: SharedPreferences?,
        ) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Logs out whichever button was clicked. In SettingsConfirmClickListener it is attached as the
        // positive button.
        SettingsActivity.logout(activity, userDetails, preferences)
    }
}
