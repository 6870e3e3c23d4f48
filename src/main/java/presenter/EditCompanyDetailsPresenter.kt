/*
 * Sends edited working hours to the server with an authenticated PUT and turns the server's JSON
 * reply into a CompanyJDO that goes back to the activity. updateWorkingHours runs on the main
 * dispatcher: it shows a progress dialog, runs putWorkingHours on the IO dispatcher and then hands
 * companyJDO to the activity or shows a toast. On status 200, putWorkingHours passes the body to
 * parseCompanySettings, which fills companyJDO, workingHourList and sortedWorkingHours. companyJDO
 * is read only after a parse returns true, because until then it is uninitialized.
 */
package presenter

import android.content.Context
import android.content.SharedPreferences
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.SentryReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import config.ApiEndpoints
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod as RequestMethod
import com.dalsanix.anywhereworks.http.HttpRequestHelper
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import contracts.DialogOwner.DialogUtils
import java.io.IOException
import org.json.JSONObject

class EditCompanyDetailsPresenter(
    pContext: EditCompanyDetailsActivity,
    private val activity: EditCompanyDetailsActivity,
) {
    /**
     * Created on the first parse and reused after that; reading it before any successful parse
     * would throw.
     */
    private lateinit var companyJDO: CompanyJDO
    private val context: Context = pContext
    /**
     * Holds one entry per distinct start/end pair, each carrying every day that shares those
     * times.
     */
    private var workingHourList: ArrayList<WorkingHourJDO> = ArrayList()
    /**
     * Holds one entry per day, sorted by day; when it is not round the clock it is collapsed
     * further.
     */
    private var sortedWorkingHours: ArrayList<WorkingHourJDO> = ArrayList()
    private val objectMapper: ObjectMapper = ObjectMapper()
    private val sharedPreferences: SharedPreferences = PreferenceStore(pContext).preferences
    /**
     * Main-dispatcher scope, so code launched in it can touch the dialog and the activity
     * directly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)


    /**
     * Returns true only when the reply has data.awhours and the whole parse finishes without an
     * exception. If weekDayConfig is absent, both lists keep the values from the previous call.
     */
    fun parseCompanySettings(json: String): Boolean {
        var hasDataObject = false
            try {
                val jsonObject = JSONObject(json)
                jsonObject.toString()

                var roundTheClock= false
                var timezone = ""
                val tempWorkingHours = ArrayList<WorkingHourJDO>()
                if (jsonObject.has("data") && (jsonObject.getJSONObject("data").has("awhours"))) {
                    hasDataObject = true
                    if (jsonObject.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
                        // weekDayConfig arrives as a JSON string, so Jackson parses it a second
                        // time. Each day maps to {"hours": [{"start", "end"}, ...]}, and only the
                        // first element of hours is used. A missing key fails one of the !!
                        // checks, and the exception is caught below.
                        val weekDaysConfigMap = objectMapper.readValue(
                            jsonObject.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"),
                            HashMap::class.java
                        ) as HashMap<String, HashMap<String, List<Any>>>
                        sortedWorkingHours = ArrayList()
                        for ((key, value) in weekDaysConfigMap.entries) {
                            val weekDayConfig: List<Any> = value["hours"]!!
                            val hashMap = weekDayConfig[0] as HashMap<String, Int>
                            val workingHours: WorkingHourJDO = WorkingHourJDO()
                            workingHours.setKey(key)
                            workingHours.setStartTime(hashMap["start"]!!.toInt())
                            workingHours.setEndTime(hashMap["end"]!!.toInt())
                            workingHours.setDay(key)
                            // Days with the same start and end time share one entry
                            var isFound = false
                            // Groups days by exact start and end. For example, Mon 540-1020, Tue
                            // 540-1020 and Wed 600-1080 give two entries, one for Mon and Tue and
                            // one for Wed. Which day owns an entry depends on the map's iteration
                            // order.
                            for (workingHour in tempWorkingHours) {
                                if (workingHour.getStartTime() == workingHours.getStartTime() &&
                                    workingHour.getEndTime() == workingHours.getEndTime()) {
                                    tempWorkingHours[tempWorkingHours.indexOf(workingHour)].addDays(key)
                                    isFound = true
                                    break
                                }
                            }
                            if (!isFound) {
                                workingHours.setStartTime(hashMap["start"]!!.toInt())
                                workingHours.setEndTime(hashMap["end"]!!.toInt())
                                workingHours.addDays(key)
                                workingHours.setDay(key)
                                workingHours.setKey(key)
                                tempWorkingHours.add(workingHours)
                            }
                            // Every day is added here whether or not it was grouped. For a new
                            // pair, the same object also sits in tempWorkingHours and carries the
                            // grouped days.
                            sortedWorkingHours.add(workingHours)
                        }
                        sortedWorkingHours = ChatHelper.sortWorkingHoursByDay(sortedWorkingHours)
                        workingHourList = tempWorkingHours
                    }

                    timezone = if (jsonObject.getJSONObject("data").getJSONObject("awhours").has("timezone")) {
                        jsonObject.getJSONObject("data").getJSONObject("awhours").getString("timezone")
                    } else {
                        ""
                    }
                    roundTheClock =  if (jsonObject.getJSONObject("data")
                                    .getJSONObject("awhours")
                                    .has("roundTheClock")) {
                        jsonObject.getJSONObject("data").getJSONObject("awhours")
                                .getBoolean("roundTheClock")
                    } else {
                        false
                    }
                }
                // Keeps the existing object, so fields not set below survive across calls.
                if (!::companyJDO.isInitialized) {
                    companyJDO = CompanyJDO()
                }

                companyJDO.mTimeZone = timezone
                companyJDO.mIs24Bar7Enabled  = roundTheClock
                // Collapsing applies only to fixed hours with at least one day; for
                // round-the-clock the per-day list is stored as sorted.
                if (!roundTheClock) {
                    if (sortedWorkingHours.size > 0) {
                        sortedWorkingHours = ChatHelper.collapseWeekdayHours(sortedWorkingHours)
                    }
                }
                companyJDO.mWorkingHourList = workingHourList
                companyJDO.mWorkingHoursSortedList = sortedWorkingHours
            } catch (e: Exception) {
                hasDataObject = false
                e.toString()
                SentryReporter.SentryEvents.captureException(e)
                e.printStackTrace()
            }

        return  hasDataObject
    }

    /**
     * Put changes.
     *
     * @param awhours the working hours payload
     * @return true if the server accepted the update and its response was parsed
     */
    fun putWorkingHours(awhours: String): Boolean {
        var isSuccess = false
        try {
            val accessToken = sharedPreferences.getString("fullAuth_accessToken", "")
            val body = awhours.toString()
            val request = HttpHelper()
            request.setURL(ApiEndpoints.WORKING_HOURS_URL)
            request.setRequestMethod(RequestMethod.PUT)
            val headers : MutableMap<String, String> = HashMap<String, String>()
            headers["Authorization"] = "Bearer $accessToken"
            headers["Content-Type"] = "application/json"
            request.setHeaders(headers)
            request.setPayload(body)
            val response: HttpHelper? = HttpRequestHelper.sendRequest(request)
            if (response != null && response.getResponseStatusCode() == 200) {
                val responseData = response.getResponseData()
                isSuccess = parseCompanySettings(responseData)
            }
        } catch (e: IOException) {
            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
        }
        return isSuccess
    }

    /**
     * Update working hours.
     *
     * @param awhours the working hours payload
     */
    fun updateWorkingHours(awhours: String) {
        coroutineScope.launch {
            val progressDialog = DialogUtils.showProgressDialog(
                activity,
                "updating",
                context
            )
            activity.setDialog(progressDialog)

            // Runs the request on IO so the main thread is not blocked, then resumes on Main for
            // the dialog and the callback.
            val isSuccess = withContext(Dispatchers.IO) {
                putWorkingHours(awhours)
            }

            // Dismissed before branching so the dialog closes on both success and failure.
            DialogUtils.dismissDialog(
                activity,
                false, context
            )
            // A true result means parseCompanySettings ran to the end, so companyJDO is
            // initialized at this point.
            if (isSuccess) {
                activity.onCompanyDetailsUpdated(companyJDO)
            } else {
                DialogUtils.showToast(context, "Something went wrong")
            }
        }
    }
}
