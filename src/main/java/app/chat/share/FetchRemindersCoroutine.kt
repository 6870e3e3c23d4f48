/*
 * Loads reminders into the bottom sheet. It shows a progress dialog, then on the IO dispatcher
 * requests account messages with the stored access token and account id plus the sheet's status,
 * context and current user id. On HTTP 200 the body's data.reminders array is mapped to
 * ReminderJDO objects and appended to both allReminders and filteredReminders. The adapter is then
 * refilled and the ALL filter applied on Main, while any other status only dismisses the dialog.
 */
package app.chat.share

import app.api.ApiRequests
import app.chat.CallDialogs
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FetchRemindersCoroutine(
    private val sheet: ReminderFragmentBottomSheet
) {

    suspend fun run() {
        // The dialog is shown before the switch to IO, so run has to start on the main thread.
        sheet.progressDialog = CallDialogs.showProgressDialog(sheet.requireContext(), "Please wait")
        withContext(Dispatchers.IO) {
            val token = sheet.preferences.getString("fullAuth_accessToken", "")
            val accountId = sheet.preferences.getString("account_id", "")
            val response = ApiRequests.getAccountMessages(
                token,
                accountId,
                sheet.reminderStatus,
                sheet.reminderContext.toString(),
                sheet.currentUser.id
            )
            val errorObj = JSONObject(response.responseData)
            if (response.responseStatusCode == 200) {
                val mapper = ObjectMapper()
                val dataObj = errorObj.getJSONObject("data")
                val reminders: List<ReminderJDO> = mapper.readValue(
                    dataObj.getJSONArray("reminders").toString(),
                    object : TypeReference<List<ReminderJDO>>() {})
                sheet.allReminders.addAll(reminders)
                sheet.filteredReminders.addAll(reminders)

                // Filling the adapter, dismissing the dialog and applying the filter touch views,
                // so they switch to Main.
                withContext(Dispatchers.Main) {
                    // Clearing first means the adapter holds only filteredReminders, with no rows
                    // left over from an earlier load.
                    sheet.reminderAdapter.clear()
                    sheet.reminderAdapter.addAll(sheet.filteredReminders)
                    sheet.progressDialog.dismiss()
                    // The ALL filter is applied last, after the adapter is filled and the dialog
                    // is gone.
                    sheet.applyFilter(ReminderFragmentBottomSheet.ReminderFilter.ALL)
                }
            } else withContext(Dispatchers.Main) {
                sheet.progressDialog.dismiss()
            }
        }
    }
}
