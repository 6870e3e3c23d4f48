package com.dalsanix.anywhereworks.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.chat.CallDialogs

/**
 * Sends the note and, once the server accepts it, swaps the editor for the saved-note view.
 */
suspend fun saveNote(activity: NoteToReceptionistActivity, noteText: String, expiryMillis: Long, body: JSONObject) {
    val progressDialog = CallDialogs.showProgressDialog(
        NoteToReceptionistActivity.getContext(activity),
        if (NoteToReceptionistActivity.getEditMode(activity)) "Updating note" else "Adding note"
    )
    val helper = withContext(Dispatchers.IO) {
        val preferences = NoteToReceptionistActivity.getPreferences(activity)
        val token = preferences.getString("fullAuth_accessToken", "")
        if (token != null) {
            NoteToReceptionistActivity.getViewModel(activity).addOrUpdateNote(
                NoteToReceptionistActivity.getAccountNumber(activity),
                body.toString(),
                token
            )
        } else {
            null
        }
    }!!
    // Success requires both HTTP 200 and "success": true in the response body.
    if (helper.getResponseStatusCode() == 200) {
        if (JSONObject(helper.getResponseData()).getBoolean("success")) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            NoteToReceptionistActivity.getActivityBinding(activity).editNoteLayout.visibility = 8
            NoteToReceptionistActivity.getActivityBinding(activity).savedNoteLayout.visibility = 0
            NoteToReceptionistActivity.getActivityBinding(activity).noteTextView.text = noteText
            val zone = K6.j_2.o(NoteToReceptionistActivity.getTimeZoneId(activity))
            val dateTime = K6.d.s(expiryMillis)
            val zonedDateTime = K6.m_2.z(dateTime, zone)
            NoteToReceptionistActivity.getActivityBinding(activity).expiryTextView.text =
                "Expires on: " + activity.getDateFormatter().a(zonedDateTime) + " at " + activity.getTimeFormatter().a(zonedDateTime)
            // The stored expiry changes only after the server has accepted the note.
            NoteToReceptionistActivity.setExpiryMillis(activity, expiryMillis)
            CallDialogs.showToast(
                NoteToReceptionistActivity.getContext(activity),
                if (NoteToReceptionistActivity.getEditMode(activity)) "Updated the note successfully" else "Added the note successfully"
            )
            NoteToReceptionistActivity.getSaveButton(activity).visibility = 8
        } else {
            CallDialogs.showToast(NoteToReceptionistActivity.getContext(activity), "Something went wrong")
        }
    } else {
        CallDialogs.showToast(NoteToReceptionistActivity.getContext(activity), "Something went wrong")
    }
    // Reached after both success and failure, so the dialog closes on either outcome.
    progressDialog.dismiss()
}
