/*
 * Pushes edits from the edit-profile screen to the server, stores the results locally and reports
 * back to EditProfileActivity. onContactLoaded runs the profile update (syncContact) and the
 * working-hours update (updateWorkingHours) on the IO dispatcher, then picks a toast and a
 * completion flag on the main thread. Both getWorkingHours and a successful updateWorkingHours
 * pass the response JSON to saveWorkingHours. That method groups the days, sends them to the
 * activity, broadcasts them locally and caches them in preferences. mContactId must be set by
 * onContactLoaded before syncContact runs, and syncContact fills contact and lastResponse for
 * onContactLoaded to read afterwards.
 */
package presenter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.ApiRequests
import app.settings.SocketManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod as HttpMethod2
import com.dalsanix.anywhereworks.http.HttpRequestHelper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import config.ApiEndpoints
import contracts.EditProfileContract
import app.util.HeaderUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.chat.sync.ContactConverter
import requests.UrlBuilder
import app.chat.PreferenceStore
import java.net.HttpURLConnection

/**
 * Both constructor parameters have the EditProfileActivity type; the first becomes context and the
 * second receives the UI callbacks.
 */
class EditProfileWorkingHrsPresenter(
    mContext: EditProfileActivity,
    activity: EditProfileActivity
) : EditProfileContract {

    val context: Context = mContext
    val activity: EditProfileActivity = activity
    /**
     * Set only in onContactLoaded; if syncContact reads it earlier, it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContactId: String

    private lateinit var mContactTable: ContactDao
    /**
     * Reloaded from the database by syncContact after a successful update; onContactLoaded
     * dereferences it only when that update succeeded.
     */
    private var contact: EntityJDO? = null

    /**
     * Main-thread scope, so work resumed after withContext can call activity methods directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Raw JSON from the last successful contact update, later passed to onProfileUpdated.
     */
    private var lastResponse: String = ""

    private val preferences = PreferenceStore(mContext).getPreferences()
    private val mapper = ObjectMapper()


    override fun onProfileImageSelected(pContext: EditProfileActivity, activity: EditProfileActivity) {
        EditProfileContract.EditProfileHelper.fetchRecentImages(pContext, activity)
    }

    override fun onUploadRequested(
        isBusinessProfile: Boolean,
        imageData: String,
        entityIsCompany: Boolean,
        entityId: String,
        accessToken: String,
        accountId: String,
        type: EntityJDO.ContactType,
        pContext: EditProfileActivity
    ) {
        EditProfileContract.EditProfileHelper.startImageUpload(
            imageData,
            entityIsCompany,
            entityId,
            accessToken,
            accountId,
            type,
            pContext
        )
    }

    override fun onContactLoaded(updates: HashMap<String, JSONObject>, contact: EntityJDO) {
        mContactId = contact.id
        scope.launch {
            var success1 = false
            var success2 = false
            withContext(Dispatchers.IO) {
                if (updates.containsKey("update_user_info")) {
                    val syncContactDeferred = async {
                        val data = updates["update_user_info"] ?: return@async null
                        syncContact(data)
                    }
                    // A key present with a null value makes the deferred yield null, and the !!
                    // then throws a NullPointerException.
                    success1 = syncContactDeferred.await()!!
                }
                if (updates.containsKey("update_working_hours")) {
                    val updateWorkingHoursDeferred = async {
                        if (updates["update_working_hours"] == null) return@async null
                        // Any entity type other than CONTACT counts as a company; this flag
                        // reaches saveWorkingHours as isFor24_7, so the result goes under the
                        // business_* preference keys.
                        val isCompanyUpdate = contact.type != EntityJDO.EntityType.CONTACT
                        val data = updates["update_working_hours"] ?: return@async null
                        updateWorkingHours(isCompanyUpdate, data)
                    }
                    success2 = updateWorkingHoursDeferred.await()!!
                }
            }
            // Outcomes: neither update succeeded gives an error toast and false; a profile success
            // calls onProfileUpdated and gives false; a success for the hours alone gives true.
            var isQueryUpdated = true
            if (!success1 && !success2) {
                isQueryUpdated = false
                activity.showToast(context, "Something went wrong")
            } else {
                activity.showToast(context, "Updated Successfully")
            }
            if (success1) {
                activity.onProfileUpdated(this@EditProfileWorkingHrsPresenter.contact!!, lastResponse)
                isQueryUpdated = false
            }
            activity.onUpdateCompleted(context, isQueryUpdated)
        }
    }


    /**
     * The stored token and accessToken both go to getAccountOrUser. A 200 response is parsed on
     * the main thread, and a 404 shows an empty list. Any other status, or a null response, leaves
     * the UI unchanged.
     */
    fun getWorkingHours(accessToken: String?, isFor24_7: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val token = preferences.getString("fullAuth_accessToken", "")
            val response = ApiRequests.getAccountOrUser(token, accessToken, isFor24_7)
            withContext(Dispatchers.Main) {
                if (response != null && response.responseStatusCode == HttpURLConnection.HTTP_OK) {
                    val text = response.responseData
                    saveWorkingHours(isFor24_7, text)
                } else if (response != null && response.responseStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    val workingHoursList = ArrayList<WorkingHourJDO>()
                    activity.setWorkingHours(workingHoursList, true)
                }
            }
        }
    }

    // Business hours are kept under their own preference keys, apart from the user's working hours.
    internal fun saveWorkingHours(isFor24_7: Boolean, mResponse: String) {
        // The response must hold data.awhours.timezone and data.awhours.roundTheClock; if either
        // key is missing, JSONException is thrown before any UI or preference change.
        val jObj = JSONObject(mResponse)
        val workingHoursList = parseWorkingHours(jObj)
        val timeZone = jObj.getJSONObject("data").getJSONObject("awhours").getString("timezone")
        val is247ScheduleEnabled = jObj.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock")

        activity.setWorkingHours(workingHoursList, true)
        activity.setTimeZone(timeZone)
        activity.setRoundTheClock(is247ScheduleEnabled)

        // Only user hours are broadcast, under action working_hours_update, with the list and the
        // 24/7 flag as extras.
        if (!isFor24_7) {
            val intent = Intent()
                .putExtra("working_hours_list", workingHoursList)
                .putExtra("is_enabled_24_7", is247ScheduleEnabled)
                .setAction("working_hours_update")
            LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent)
        }
        // The list is stored as a JSON string via Jackson, so readers of these keys must
        // deserialize it.
        val e = preferences
        if (isFor24_7) {
            e.edit()
                .putString("business_hours", mapper.writeValueAsString(workingHoursList))
                .putString("business_time_zone", timeZone)
                .putBoolean("business_working_24_7", is247ScheduleEnabled)
                .apply()
        } else {
            e.edit()
                .putString("working_hours", mapper.writeValueAsString(workingHoursList))
                .putString("time_zone", timeZone)
                .putBoolean("working_24_7", is247ScheduleEnabled)
                .apply()
        }
    }

    // Days sharing the same start and end time are grouped into one entry.
    private fun parseWorkingHours(jsonData: JSONObject): ArrayList<WorkingHourJDO> {
        val workingHours = ArrayList<WorkingHourJDO>()
        // Without weekDayConfig the list stays empty.
        if (jsonData.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
            val weekDayConfig = jsonData.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig")
            // weekDayConfig is itself a JSON string, decoded by Jackson into day name mapped to an
            // object with an hours list.
            val weekDayMap = mapper.readValue(weekDayConfig, HashMap::class.java) as HashMap<String, HashMap<String, List<Any>>>
            weekDayMap.entries.forEach { entry ->
                val day = entry.key
                val hoursMap = entry.value
                val workingHour = WorkingHourJDO()
                // Days without an hours entry are skipped; only the first range in hours is used.
                hoursMap["hours"]?.let {
                    val hour = it[0] as HashMap<String, Int>
                    workingHour.key = "${hour["start"]}:${hour["end"]}"
                    // The key is set before indexOf, so a match depends on WorkingHourJDO
                    // equality. For example, Monday and Tuesday both at start 540 and end 1020
                    // give key 540:1020, and Tuesday is added to Monday's entry. Day order follows
                    // HashMap iteration.
                    val index = workingHours.indexOf(workingHour)
                    if (index >= 0) {
                        workingHours[index].addDays(day)
                    } else {
                        workingHour.startTime = hour["start"]!!
                        workingHour.endTime = hour["end"]!!
                        workingHour.addDays(day)
                        workingHours.add(workingHour)
                    }
                }
            }
        }
        return workingHours
    }


    private fun syncContact(data: JSONObject): Boolean {
        lateinit var lResponse: JSONObject
        val isQueryUpdated: Boolean
        // The last argument is true only when the edited contact is the signed-in user.
        val mResponse =
            ApiRequests.updateStatus(data.toString(), mContactId, preferences?.getString("fullAuth_accessToken", ""),
         preferences?.getString("id", "") == mContactId
            )
        val statusCode = mResponse.responseStatusCode
        // The body is parsed only when it is non-empty and the status is a success.
        if (!TextUtils.isEmpty(mResponse.responseData) && (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED)) {
            lResponse = JSONObject(mResponse.responseData)
        }
        // On 200 or 201 with an empty body, lResponse is never assigned, and reading it throws
        // UninitializedPropertyAccessException.
        if (statusCode == HttpURLConnection.HTTP_OK || mResponse.responseStatusCode == HttpURLConnection.HTTP_CREATED) {
            isQueryUpdated = true
            val contacts =
                ContactConverter.parseContact(lResponse.getJSONObject("data").get("contact").toString(), EntityJDO.ContactType.STAFF)
            lastResponse = lResponse.toString()
            // Local contact rows are updated, the returned contact methods are inserted, and
            // methods that the activity marked as deleted are removed.
            mContactTable = ContactDao(context)
            mContactTable.updateContacts(mContactId, contacts.contactList)
            val contactMethodsTable = ContactMethodDao(context)
            contactMethodsTable.insertContactMethods(contacts.contactMethodList)
            val deletedContactMethodIds = activity.getDeletedContactMethodIds()
            if (deletedContactMethodIds != null && deletedContactMethodIds.size > 0) {
                contactMethodsTable.deleteContactMethods(deletedContactMethodIds)
            }
            // For the user's own profile, the cached title is refreshed from the first parsed
            // contact.
            if (mContactId == preferences.getString("id", "")) {
                preferences
                    .edit()
                    .putString("user_title", contacts.contactList[0].title)
                    .apply()
            }
            // Re-read from the database with its contact methods, so onContactLoaded passes the
            // stored state rather than the raw parse.
            contact = mContactTable.findEntityById(mContactId)
            contact!!.contactMethods = ContactMethodDao(context).getContactMethods(mContactId)
        } else {
            isQueryUpdated = false
        }
        return isQueryUpdated
    }


    /**
     * Sends a PUT with a bearer token and a JSON body, running on the caller's dispatcher (IO when
     * called from onContactLoaded). Returns true only for a 200 response.
     */
    suspend fun updateWorkingHours(isCompanyUpdate: Boolean, data: JSONObject): Boolean {
        val token = preferences.getString("fullAuth_accessToken", "")
        val payload = data.toString()
        val request = HttpHelper()
        request.setURL(ApiEndpoints.WORKING_HOURS_URL)
        val headers = UrlBuilder.setMethodAndGetHeaders(request, HttpMethod2.PUT)
        HeaderUtils.putPrefixed("Bearer ", token, headers, "Authorization")
        headers["Content-Type"] = "application/json"
        request.setHeaders(headers)
        request.setPayload(payload)
        val mResponse = HttpRequestHelper.sendRequest(request)
        return if (mResponse != null && mResponse.responseStatusCode == HttpURLConnection.HTTP_OK) {
            // Switches to Main because saveWorkingHours calls activity methods.
            withContext(Dispatchers.Main) {
                saveWorkingHours(isCompanyUpdate, mResponse.responseData)
            }
            true
        } else {
            false
        }
    }

}
