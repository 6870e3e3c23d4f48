/*
 * Saves a receptionist note for the activity's account and updates the screen with the result,
 * with a progress dialog shown while it runs. The request runs on the IO dispatcher. Only an HTTP
 * 200 response whose JSON body has success set to true counts as a success: the screen switches to
 * the open-note layout, shows the text and expiry, and hides the save button. Every other outcome
 * shows a generic error toast, while cancellation is rethrown to the caller.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.chat.CallDialogs
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

suspend fun saveNote(activity: NoteToReceptionistActivity, noteText: String, expiryMillis: Long, body: JSONObject) {
    val progressDialog = CallDialogs.showProgressDialog(
        activity.mContext,
        if (activity.editMode) "Updating note" else "Adding note"
    )
    try {
    val helper = withContext(Dispatchers.IO) {
        val preferences = activity.mPreference
        val token = preferences.getString("fullAuth_accessToken", "")
        // A missing token gives an empty string, not null. A null result makes the !! below throw,
        // and the catch turns that into the error toast.
        if (token != null) {
            activity.viewModel.updateNote(
                activity.accountNumber,
                body.toString(),
                token
            )
        } else {
            null
        }
    }!!
    if (helper.getResponseStatusCode() == 200) {
        // A body that is not JSON, or that has no success field, throws here and also ends in the
        // error toast.
        if (JSONObject(helper.getResponseData()).getBoolean("success")) {
            activity.mActivityBinding.layoutAssetAccount.visibility = View.GONE
            activity.mActivityBinding.layoutOpenNoteScreen.visibility = View.VISIBLE
            activity.mActivityBinding.txtExistingNoteAssetAccountNotes.text = noteText
            // The expiry is shown in the activity's time zone; for example, expiryMillis 0 in UTC
            // is shown as 1 January 1970 at midnight, in the activity's date and time formats.
            val zone = ZoneId.of(activity.timeZoneId)
            val dateTime = Instant.ofEpochMilli(expiryMillis)
            val zonedDateTime = ZonedDateTime.ofInstant(dateTime, zone)
            activity.mActivityBinding.relLayExistingNoteAssetAccountNotes.text =
                "Expires on: " + activity.dateFormatter.format(zonedDateTime) + " at " + activity.timeFormatter.format(zonedDateTime)
            activity.expiryMillis = expiryMillis
            CallDialogs.showToast(
                activity.mContext,
                if (activity.editMode) "Updated the note successfully" else "Added the note successfully"
            )
            activity.mSaveButton.visibility = View.GONE
        } else {
            CallDialogs.showToast(activity.mContext, "Something went wrong")
        }
    } else {
        CallDialogs.showToast(activity.mContext, "Something went wrong")
    }
    } catch (e: Exception) {
        // Rethrowing keeps coroutine cancellation working instead of reporting it as a failed
        // save.
        if (e is CancellationException) throw e
        CallDialogs.showToast(activity.mContext, "Something went wrong")
    } finally {
        // Runs on every path, including cancellation, so the dialog never stays on screen.
        progressDialog.dismiss()
    }
}
