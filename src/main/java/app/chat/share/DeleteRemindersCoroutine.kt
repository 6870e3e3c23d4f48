/*
 * Deletes the reminder selected on a ReminderFragmentBottomSheet and updates the sheet's state to
 * match. After it shows the progress view, it makes two requests on the IO dispatcher. The first
 * is deleteAppointment. Only if that returns 200 with "response" true does it call updateReminder
 * for the same id. When updateReminder reports "ok", the reminder is removed from the sheet's
 * three lists, and on Main the code hides the progress view, dismisses the edit sheet and resets
 * the filter from the type label. Every other outcome hides the progress view and shows a toast.
 */
package app.chat.share

import android.view.View
import app.api.ApiRequests
import app.chat.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class DeleteRemindersCoroutine(private val fragment: ReminderFragmentBottomSheet) {

     /**
      * Call this from a coroutine on the main thread, because the progress view is shown before
      * the switch to IO. The selected reminder's meta must hold a "data" map, or the cast throws
      * before any request is sent.
      */
     suspend operator fun invoke() {

        // Store the selected reminder's meta "data" map on the sheet
        fragment.reminderMetaData = fragment.mFutureReminderJdoSelected.meta["data"] as HashMap<String, Any>

        val progressView = fragment.mReminderProgress
        progressView.visibility = View.VISIBLE

        withContext(Dispatchers.IO) {

            val resp = ApiRequests.deleteAppointment(fragment.mFutureReminderJdoSelected.id, fragment.prefs.getString("fullAuth_accessToken", ""))

            // Any status other than 200 skips parsing and goes straight to the failure toast.
            if (resp.responseStatusCode == 200) {
                val jsonObject = JSONObject(resp.responseData)
                if (jsonObject.getBoolean("response")) {

                    val resp = ApiRequests.updateReminder(fragment.mFutureReminderJdoSelected.id, "", fragment.prefs.getString("fullAuth_accessToken", ""))

                    val jsonObjectReminder = JSONObject(resp.responseData)

                    // optBoolean gives false when "ok" is missing or is not a boolean, so such
                    // replies take the failure branch. Once it is true, the getBoolean check below
                    // always passes.
                    if (jsonObjectReminder.optBoolean("ok")) {
                        if (jsonObjectReminder.getBoolean("ok")) {
                            // The same object is removed from all three lists, so the lists stay
                            // consistent with each other.
                            fragment.reminderList.remove(fragment.mFutureReminderJdoSelected)
                            fragment.filteredReminders.remove(fragment.mFutureReminderJdoSelected)
                            fragment.remindersList.remove(fragment.mFutureReminderJdoSelected)

                            withContext(Dispatchers.Main) {

                                val progressView = fragment.mReminderProgress
                                progressView.visibility = View.GONE

                                val editSheet = fragment.mReminderEditBottomSheet
                                editSheet.dismiss()


                                val reminderTypeTitle = fragment.mReminderType.text.toString()

                                // Only the labels "All", "Upcoming" and "Due" set a filter; any
                                // other text leaves reminderFilter unchanged.
                                when (reminderTypeTitle) {
                                    "All" -> {
                                        fragment.reminderFilter = ReminderFragmentBottomSheet.ReminderFilter.ALL
                                    }

                                    "Upcoming" -> {
                                        fragment.reminderFilter = ReminderFragmentBottomSheet.ReminderFilter.UPCOMMING
                                    }

                                    "Due" -> {
                                        fragment.reminderFilter = ReminderFragmentBottomSheet.ReminderFilter.DUE
                                    }
                                }
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            val progressView = fragment.mReminderProgress
                            progressView.visibility = View.GONE
                            CallDialogs.showToast(fragment.context, "Something went wrong")
                        }
                    }

                } else {
                    withContext(Dispatchers.Main) {
                        val progressView = fragment.mReminderProgress
                        progressView.visibility = View.GONE
                        CallDialogs.showToast(fragment.context, "Something went wrong")
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    val progressView = fragment.mReminderProgress
                    progressView.visibility = View.GONE
                    CallDialogs.showToast(fragment.context, "Something went wrong")
                }
            }
        }
    }
}
