/*
 * Loads the existing note for one asset key and value and shows it on the hosting
 * NoteToReceptionistActivity. fetch shows a progress dialog, reads the stored access token and
 * calls the activity's viewModel.fetchNote on the IO dispatcher. Back on the caller's dispatcher,
 * it parses the JSON body and writes into the activity's views and date fields, so it is meant to
 * be called from the main thread. A success body fills in the note text, time zone and expiry. Any
 * other 200 body sets only the time zone and shows the asset account layout, while a non-200
 * status or a thrown exception finishes the activity with a toast.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import app.chat.CallDialogs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Calendar
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

class FetchAssetAccountCoroutine(private val activity: NoteToReceptionistActivity, private val assetKey: String, private val assetValue: String ) {
    suspend fun fetch() {
        val progressDialog = CallDialogs.showProgressDialog(activity.mContext, "Loading")
        try {

        // The request runs off the main thread; the UI is updated afterwards
        val resp = withContext(Dispatchers.IO) {
            val accessToken = activity.mPreference.getString("fullAuth_accessToken", "")
            if (accessToken != null) {
                activity.viewModel.fetchNote(assetKey, assetValue, accessToken, activity.mAssetAccount.businessAccountId)
            } else {
                null
            }
        }

        // When the stored token is null, resp is null and this line throws; the catch block then
        // handles it like any other failure.
        if (resp!!.responseStatusCode == 200) {
            val assetAccountString = resp.responseData
            val assetAccountResp = JSONObject(assetAccountString)

            // If the body lacks "success", "instruction", "timezone" or "endTime", the JSON getter
            // throws, which also ends in finish() and the toast.
            if (assetAccountResp.getBoolean("success")) {
                activity.editMode = false
                activity.mActivityBinding.layoutAssetAccount.visibility = View.GONE
                activity.mActivityBinding.layoutOpenNoteScreen.visibility = View.VISIBLE

                activity.mActivityBinding.txtExistingNoteAssetAccountNotes.text = assetAccountResp.getString("instruction")

                val timeZone = assetAccountResp.getString("timezone")

                activity.setTimeZone(timeZone)

                activity.mCalendarCurrentDate.timeInMillis = assetAccountResp.getLong("endTime")
                val currentTime = activity.mCalendarCurrentDate.time

                activity.expiryMillis = (activity.mCalendarCurrentDate.timeInMillis)
                val year = activity.mCalendarCurrentDate.get(Calendar.YEAR)

                // Calendar.MONTH is zero-based, so a March expiry stores 2 in monthOfYear.
                activity.monthOfYear = (activity.mCalendarCurrentDate.get(Calendar.MONTH))
                activity.dayOfMonth = (activity.mCalendarCurrentDate.get(Calendar.DAY_OF_MONTH))
                activity.hourOfDay = (activity.mCalendarCurrentDate.get(Calendar.HOUR_OF_DAY))
                activity.minuteOfHour = (activity.mCalendarCurrentDate.get(Calendar.MINUTE))
                // The label uses activity.timeZoneId as it stands after setTimeZone was given the
                // response's zone; an id that ZoneId.of cannot parse throws and closes the screen.
                val zoneId = ZoneId.of(activity.timeZoneId)
                val instant = Instant.ofEpochMilli(activity.mCalendarCurrentDate.timeInMillis)
                val zonedDate = ZonedDateTime.ofInstant(instant, zoneId)

                activity.mActivityBinding.relLayExistingNoteAssetAccountNotes.text = "Expires on: " + activity.dateFormatter.format(zonedDate) + " at " + activity.timeFormatter.format(zonedDate)
            } else {
                val timeZone = assetAccountResp.getString("timezone")
                activity.setTimeZone(timeZone)

                activity.mActivityBinding.layoutAssetAccount.visibility = View.VISIBLE
            }

        } else {
            activity.finish()
            CallDialogs.showToast(activity.mContext, "Something went wrong")
        }
        } catch (e: Exception) {
            // Cancellation is rethrown so that a cancelled scope neither finishes the activity nor
            // shows the toast.
            if (e is CancellationException) throw e
            activity.finish()
            CallDialogs.showToast(activity.mContext, "Something went wrong")
        } finally {
        // Reached after both 200 branches, after finish() and when an exception is thrown.
        progressDialog.dismiss()
        }
    }
}
