/*
 * Deletes a note for NoteToReceptionistActivity and then resets its screen. run shows a progress
 * dialog and runs DeleteNoteRequestCoroutine on the IO dispatcher. That request stores its
 * HttpHelper in a shared Ref, which run reads back on the calling context. A 200 status with a
 * true "success" field clears the note and the activity's edit state. Any other reply, or any
 * non-cancellation exception, shows a generic error toast, and the dialog is dismissed in every
 * case.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.chat.CallDialogs as UiUtils

class DeleteNoteCoroutine(
    private val activity: NoteToReceptionistActivity,
    private val noteId: String
) {
    /**
     * Must be called from a coroutine whose context may touch views, because all UI work after the
     * withContext block runs back on that context.
     */
    suspend fun run() {
        // Filled by DeleteNoteRequestCoroutine; if that request throws before assigning it,
        // element stays unset and the catch handles the exception.
        val responseRef = Ref.ObjectRef<HttpHelper>()

        // Show progress dialog while the note is deleted
        val progressDialog = UiUtils.showProgressDialog(activity.mContext, "Deleting Note")
        try {

        withContext(Dispatchers.IO) {
            DeleteNoteRequestCoroutine(responseRef, activity, noteId).run()
        }

        val response = responseRef.element
        // Both checks must pass. A 200 reply with {"success": false} still shows the error toast,
        // and a body without "success" makes getBoolean throw into the catch.
        if (response.responseStatusCode == 200) {
            val jsonObject = JSONObject(response.responseData)
            if (jsonObject.getBoolean("success")) {
                UiUtils.showToast(activity.mContext, "Deleted note successfully ")
                activity.mActivityBinding.run {
                    layoutAssetAccount.visibility = View.VISIBLE
                    layoutOpenNoteScreen.visibility = View.GONE
                    txtExistingNoteAssetAccountNotes.text = ""
                    // The expiry text falls back to the activity's current calendar time as date,
                    // " at ", then time, with lowercase am/pm upper-cased, so "5:30 pm" shows as
                    // "5:30 PM".
                    txtSelectExpiryTimeAssetAccountNotes.text = StringBuilder()
                        .append(activity.dateFormat.format(activity.mCalendarCurrentDate.timeInMillis).replace("am","AM").replace("pm","PM"))
                        .append(" at ")
                        .append(activity.timeFormat.format(activity.mCalendarCurrentDate.timeInMillis).replace("am","AM").replace("pm","PM"))
                        .toString()
                    // Clearing these makes the activity treat the screen as holding no saved note
                    // before the save button visibility is recomputed.
                    activity.expiryMillis = 0
                    activity.originalNote = ""
                    activity.editMode = false
                    activity.updateSaveButtonVisibility()
                }
            } else {
                UiUtils.showToast(activity.mContext, "Something went wrong")
            }
        } else {
            UiUtils.showToast(activity.mContext, "Something went wrong")
        }

        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops instead of being reported as a
            // failed delete.
            if (e is CancellationException) throw e
            UiUtils.showToast(activity.mContext, "Something went wrong")
        } finally {
        // Reached after both the success and the failure branches, and when an exception is thrown.
        progressDialog.dismiss()
        }
    }
}
