package com.dalsanix.anywhereworks.activity

import android.view.View
import app.chat.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Calendar

/**
 * Loads the note state for one asset and switches NoteToReceptionistActivity between its input
 * layout and its success layout. A progress dialog stays on screen until the result has been
 * applied.
 */
class FetchAssetAccountCoroutine(private val activity: NoteToReceptionistActivity, private val assetKey: String, private val assetValue: String ) {
    suspend fun fetch() {
        val progressDialog = CallDialogs.showProgressDialog(NoteToReceptionistActivity.getContext(
            activity), "Loading")

        // The request runs off the main thread; the UI is updated afterwards
        val resp = withContext(Dispatchers.IO) {
            val accessToken = NoteToReceptionistActivity.getPreference(activity).getString("fullAuth_accessToken", "")
            if (accessToken != null) {
                NoteToReceptionistActivity.getViewModel(activity).fetchNote(assetKey, assetValue, accessToken, NoteToReceptionistActivity.getAssetAccount(activity).businessAccountId)
            } else {
                null
            }
        }

        // Any status other than 200 closes the activity and shows a toast instead of updating the
        // layouts.
        if (resp!!.responseStatusCode == 200) {
            val assetAccountString = resp.responseData
            // The body must hold "success" and "timezone". On success it must also hold
            // "instruction" and "endTime". org.json getters throw JSONException when a key is
            // missing.
            val assetAccountResp = JSONObject(assetAccountString)

            if (assetAccountResp.getBoolean("success")) {
                NoteToReceptionistActivity.setAccountActive(activity, true)
                NoteToReceptionistActivity.getActivityBinding(activity).inputLayout.visibility = View.GONE
                NoteToReceptionistActivity.getActivityBinding(activity).successLayout.visibility = View.VISIBLE

                NoteToReceptionistActivity.getActivityBinding(activity).instructionText.text = assetAccountResp.getString("instruction")

                val timeZone = assetAccountResp.getString("timezone")

                // Stored before the expiry text is built, because that text reads the zone back
                // through getTimeZoneId.
                NoteToReceptionistActivity.setTimeZoneId(activity, timeZone)

                // endTime is in epoch milliseconds. Moving the shared calendar to it makes the
                // selected month, day, hour and minute below describe the expiry time.
                // Calendar.MONTH is zero-based, so January is 0.
                NoteToReceptionistActivity.getCurrentCalendar(activity).timeInMillis = assetAccountResp.getLong("endTime")
                val currentTime = NoteToReceptionistActivity.getCurrentCalendar(activity).time

                NoteToReceptionistActivity.setEndTimeInMillis(activity, NoteToReceptionistActivity.getCurrentCalendar(activity).timeInMillis)
                val year = NoteToReceptionistActivity.getCurrentCalendar(activity).get(Calendar.YEAR)

                NoteToReceptionistActivity.setSelectedMonth(activity, NoteToReceptionistActivity.getCurrentCalendar(activity).get(Calendar.MONTH))
                NoteToReceptionistActivity.setSelectedDay(activity, NoteToReceptionistActivity.getCurrentCalendar(activity).get(Calendar.DAY_OF_MONTH))
                NoteToReceptionistActivity.setSelectedHour(activity, NoteToReceptionistActivity.getCurrentCalendar(activity).get(Calendar.HOUR_OF_DAY))
                NoteToReceptionistActivity.setSelectedMinute(activity, NoteToReceptionistActivity.getCurrentCalendar(activity).get(Calendar.MINUTE))
                val zoneId = K6.j_2.o(NoteToReceptionistActivity.getTimeZoneId(activity))
                val instant = K6.d.s(NoteToReceptionistActivity.getCurrentCalendar(activity).timeInMillis)
                val zonedDate = K6.m_2.z(instant, zoneId)

                NoteToReceptionistActivity.getActivityBinding(activity).expiryText.text = "Expires on: " + activity.getDateFormatter().a(zonedDate) + " at " + activity.getTimeFormatter().a(zonedDate)
            } else {
                // When "success" is false only the time zone is kept and the input layout is
                // shown, so the user can enter a note.
                val timeZone = assetAccountResp.getString("timezone")
                NoteToReceptionistActivity.setTimeZoneId(activity, timeZone)

                NoteToReceptionistActivity.getActivityBinding(activity).inputLayout.visibility = View.VISIBLE
            }

        } else {
            activity.finish()
            CallDialogs.showToast(NoteToReceptionistActivity.getContext(activity), "Something went wrong")
        }
        // Reached after both 200 branches and after finish().
        progressDialog.dismiss()
    }
}
