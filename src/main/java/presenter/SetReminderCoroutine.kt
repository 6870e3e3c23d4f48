/*
 * Finishes a reminder save on its ReminderDialog: it closes the dialog, parses the server reply,
 * records a Success or Failure analytics event under the reminder label, and shows the matching
 * message.
 */
package presenter

import app.chat.AnalyticsTracker
import app.chat.SentryReporter
import app.collab.ReminderDialog
import org.json.JSONObject

class SetReminderCoroutine(
        private val presenter: ReminderPresenter,
        private val responseJson: String,
        private val reminderLabel: String,
        private val isUpdate: Boolean
) {
    /**
     * The dialog is dismissed before the response is examined, so it closes on both outcomes;
     * presenter.host must be a ReminderDialog or each cast throws.
     */
    suspend operator fun invoke() {
        (presenter.host as ReminderDialog).dismissDialog(false, presenter.context)
        (presenter.host as ReminderDialog).dismiss()
        var jobj: JSONObject? = null
        try {
            jobj = JSONObject(responseJson)
        } catch (e: java.lang.Exception) {
            SentryReporter.captureException(e)
            e.printStackTrace()
        }
        // Success needs an "ok" key set to true; unparseable text, {"ok":false} or a reply without
        // "ok" all take the failure branch, and only success passes the raw response to
        // onReminderSet.
        if (jobj != null && jobj.has("ok") && jobj.getBoolean("ok")) {
            AnalyticsTracker.getInstance(presenter.context).sendEvent("Reminder", reminderLabel, "Success")
            (presenter.host as ReminderDialog).showMessage(presenter.context, if (isUpdate) "Reminder updated Successfully" else "Reminder set Successfully")
            (presenter.host as ReminderDialog).onReminderSet(responseJson)
        } else {
            AnalyticsTracker.getInstance(presenter.context).sendEvent("Reminder", reminderLabel, "Failure")
            (presenter.host as ReminderDialog).showMessage(presenter.context, "Something went wrong")
        }
    }
}
