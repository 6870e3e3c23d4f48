/*
 * Shows a logout confirmation on click: Yes logs the user out through
 * SettingsConfirmDialogListener with the held user details and preferences, and No goes to
 * SettingsDialogClickListener2.
 */
package app.listeners

import android.app.AlertDialog
import android.view.View
import app.chat.CallDialogs
import app.chat.SentryReporter
import com.dalsanix.anywhereworks.activity.SettingsActivity
import android.content.SharedPreferences

class SettingsConfirmClickListener(
        val activity: SettingsActivity,
        val userDetails: Map<String, Any>,
        val preferences: SharedPreferences?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        // If building the dialog throws, the error is reported to Sentry and printed, builder
        // stays null and no dialog appears.
        var builder: AlertDialog.Builder? = null
        try {
            builder = CallDialogs.buildLogoutConfirmDialog(activity)
        } catch (ex: Exception) {
            SentryReporter.captureException(ex)
            ex.printStackTrace()
        }
        if (builder != null) {
            builder
                    .setPositiveButton("Yes", SettingsConfirmDialogListener(activity, userDetails, preferences))
                    ?.setNegativeButton("No", SettingsDialogClickListener2())
                    ?.show()
        }
    }
}
