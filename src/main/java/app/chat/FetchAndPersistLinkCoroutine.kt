/*
 * Requests a new appointment from the server using account values kept in preferences. When the
 * call succeeds, it saves the returned meeting link and the current server time in those same
 * preferences. The request runs on the caller's dispatcher and the result is handled on the main
 * thread. Any exception is printed and dropped, so the stored link stays as it was.
 */
package app.chat

import android.content.SharedPreferences
import app.api.ApiRequests
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FetchAndPersistLinkCoroutine(
    private val linkHelper: GoogleLinkHelper,
    private val preferences: SharedPreferences,
    private val deviceInfo: TimeUtils
) {
    suspend fun run() {
        try {
            // Preference keys that are absent are sent as empty strings instead of null.
            val response = ApiRequests.createAppointment(
                preferences.getString("account_id", ""),
                preferences.getString("id", ""),
                preferences.getString("brand_id", ""),
                deviceInfo.currentServerTime(),
                preferences.getString("fullAuth_accessToken", "")
            )
            withContext(Dispatchers.Main) {
                // Only a non-null response with status 200 is parsed; any other status leaves the
                // stored link unchanged.
                if (response != null && response.responseStatusCode == 200) {
                    val json = JSONObject(response.responseData)
                    val data = json.getJSONObject("data")
                    // A missing "data" object or "meetingUri" key throws JSONException, which the
                    // outer catch takes, so nothing is saved.
                    val meetingUrl = data.getString("meetingUri")
                    if (meetingUrl.isNotEmpty()) {
                        // commit() writes synchronously. The link and its time are stored
                        // together, and the time comes from a fresh currentServerTime() call
                        // rather than the value sent with the request.
                        preferences.edit()
                            .putString("google_meet_link", meetingUrl)
                            .putLong("google_link_generated_time", deviceInfo.currentServerTime())
                            .commit()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
