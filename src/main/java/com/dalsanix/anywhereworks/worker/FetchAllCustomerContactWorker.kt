/*
 * Pages through the customer list from the server, saves each page as CUSTOMER contacts and stores
 * the next cursor in preferences, so a later run continues from it. Paging stops when the server
 * sends no cursor, on a non-2xx status or an "ok" of false, or when a page's last customer was
 * modified before a cutoff three months back from server time. The result is success once any page
 * has been saved, with "worker_response" describing the outcome.
 */
package com.dalsanix.anywhereworks.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.api.ApiRequests
import app.chat.ChatHelper
import app.chat.TimeUtils
import app.chat.sync.SyncDataParser
import app.util.HeaderUtils
import com.dalsanix.anywhereworks.`object`.EntityJDO
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class FetchAllCustomerContactWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val cal: Calendar = Calendar.getInstance()
        // The cutoff is based on server time, not the device clock.
        cal.timeInMillis = TimeUtils(context).currentServerTime()
        // go back three months to the start of that day
        cal[Calendar.MONTH] = cal[Calendar.MONTH] - 3
        cal[Calendar.AM_PM] = Calendar.AM
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        // Calendar normalizes the out-of-range month, so February minus 3 becomes November of the
        // previous year. A server time in mid-May gives a cutoff of mid-February at 00:00:00.000.
        val threeMonthsAgoTimestamp = cal.timeInMillis
        // Resumes from the cursor saved by an earlier run. If none is saved, the empty default is
        // passed as the cursor.
        var cursor = HeaderUtils.getPreferences(context).getString("customer_cursor", "")
        val accessToken = inputData.getString("access_token")
        val accountID = inputData.getString("user_account_id")
        val helper = SyncDataParser()
        ChatHelper(context).fetchAccountVerification()
        var lastModifiedTime : Long
        var isTaskSuccess = false
        var data: Data? = null
        do {

            // Only a non-empty cursor is URL-encoded, and only when "is_fhir" is set. This also
            // covers each cursor taken from a response inside the loop.
            if (cursor != null) {
                if (cursor.isNotEmpty()) {
                    if (HeaderUtils.getPreferences(context).getBoolean("is_fhir", false)) cursor =
                        URLEncoder.encode(cursor, StandardCharsets.UTF_8.toString())
                }
            }
            val responseStatus =
                ApiRequests.getCustomers(accessToken, accountID, cursor)
            // Only 200 and 201 count as success.
            if (responseStatus.responseStatusCode == 200 || responseStatus.responseStatusCode == 201) {
                val jsonObject = JSONObject(responseStatus.responseData)
                if (jsonObject.getBoolean("ok")) {
                    // Set on every good page. A later non-2xx response can replace it with that
                    // response body.
                    data = Data.Builder().putString("worker_response", "success").build()
                    // A response without a non-null "cursor" ends the loop after this page.
                    cursor = if (jsonObject.getJSONObject("data").has("cursor") && !jsonObject.getJSONObject("data").isNull("cursor")) {
                        jsonObject.getJSONObject("data").get("cursor")
                            .toString()
                    } else {
                        null
                    }
                    val jsonArray: JSONArray =
                        jsonObject.getJSONObject("data").getJSONArray("customers")
                    val length = jsonArray.length()
                    SyncDataParser.saveContacts(
                        jsonArray.toString(),
                        EntityJDO.ContactType.CUSTOMER, context, false
                    )
                    // Saved after the page's contacts are stored. A null cursor removes the key,
                    // so the next run gets the empty default.
                    HeaderUtils.getPreferences(context).edit()
                        .putString("customer_cursor", cursor)
                        .apply()
                    isTaskSuccess = true
                    // Only the page's last customer is checked. If its modifiedAt is older than
                    // the cutoff, the saved cursor is removed and paging stops even when the
                    // server returned a next cursor.
                    if (length > 0) {
                        val contact = jsonArray[length - 1] as JSONObject
                        lastModifiedTime = contact["modifiedAt"] as Long
                        if(threeMonthsAgoTimestamp > lastModifiedTime){
                            HeaderUtils.getPreferences(context).edit()
                                .putString("customer_cursor", null)
                                .apply()
                            isTaskSuccess = true
                            break
                        }

                    }

                } else {
                    // An "ok" of false ends the loop without changing data or the saved cursor.
                    cursor = null
                }
            } else {
                // The raw response body becomes the output, and the loop ends. isTaskSuccess stays
                // true if an earlier page succeeded.
                data = Data.Builder().putString("worker_response", responseStatus.responseData).build()
                cursor = null
            }
        } while (cursor != null)
        // Success carries data, which is always set whenever a page succeeded. Failure carries the
        // error body, or empty data if there was none.
        return if (isTaskSuccess) Result.success(data!!) else Result.failure(data ?: Data.EMPTY)
    }
}
