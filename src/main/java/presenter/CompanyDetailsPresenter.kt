/*
 * Loads a company's details for the details screen as soon as the presenter is built. Init checks
 * branding, then, if a network is connected, fetches the account or user record and then the
 * brand's asset hours, one after the other, on the IO dispatcher. Both responses are parsed into
 * the shared company object, and the per-day hours are sorted and weekdays collapsed. The result
 * goes to the view through bindCompany. Failures report through hasError, which the coroutine
 * reads after both steps to choose between an error message and binding.
 */
package presenter

import android.content.Context
import android.net.ConnectivityManager
import android.content.SharedPreferences
import app.api.ApiRequests
import app.api.InteractionApi
import app.chat.BrandingChecker
import app.chat.CallDialogs
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.chat.ChatHelper
import app.chat.ChatHelper.sortWorkingHoursByDay
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import contracts.CompanyView
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class CompanyDetailsPresenter(internal val context: CompanyDetailsActivity, internal val view: CompanyView) {
    private lateinit var mSharedPreferences:SharedPreferences
    /**
     * Slots grouped by identical start and end time. parseWorkingHours replaces this list
     * wholesale, or clears it when the response has no weekDayConfig.
     */
    private var workingHours = ArrayList<WorkingHourJDO>()
    /**
     * One entry per day from weekDayConfig, sorted by day. The coroutine collapses weekdays and
     * stores the result as the company's sorted list.
     */
    internal var workingHourItems = ArrayList<WorkingHourJDO>()
    /**
     * Read from awhours.roundTheClock and copied onto the company only when true, in
     * pushCompanyToView.
     */
    private var roundTheClock = false
    /**
     * Set by an IOException in the user-info request or a status other than 200 or 201 from it.
     * The coroutine checks it last to pick between error and bind.
     */
    internal var hasError = false
    private lateinit var mObjectMapper: ObjectMapper
    /**
     * Filled in place by both parse methods before it is handed to the view.
     */
    internal var company = CompanyJDO()
    /**
     * Main-dispatcher scope, so view calls run on the UI thread. Network calls switch to IO with
     * withContext.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)


    init {
        mSharedPreferences = PreferenceStore(context).preferences
        mObjectMapper = ObjectMapper()
        BrandingChecker.checkBrandingAdmin(context, mSharedPreferences.getString("id", ""),
                mSharedPreferences.getString("account_id", ""), callbacks2.ListenerAdapter(this, 7))

        val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // Without a connection nothing is requested and only a toast is shown; the view is neither
        // bound nor finished.
        if (network != null && network.isConnected) {

            coroutineScope.launch {
              val info =  withContext(Dispatchers.IO)   {
                    requestUserInfo(this@CompanyDetailsPresenter)
                }

                // A null helper means the request threw IOException, which set hasError. Parsing
                // is skipped.
                if(info != null)
                {
                    parseCompanyDetails(this@CompanyDetailsPresenter,info)

                }
                // The asset request runs even when user info failed. Its IOException only yields a
                // null helper, so the hours are simply not set.
                val assetInfo =  withContext(Dispatchers.IO) {
                    requestAssetInfo(this@CompanyDetailsPresenter)
                }

                if(assetInfo != null)
                {
                    // Missing data, awhours or timezone keys throw JSONException here. It is
                    // reported, and any hours added before the throw are still used below.
                    try {
                        parseWorkingHours(this@CompanyDetailsPresenter,assetInfo)
                    } catch (e: JSONException) {
                        SentryReporter.captureException(e)
                    }
                    // The screen lists the sorted hours, weekdays collapsed as in companyDetailsCoroutine
                    if(workingHourItems.size>0){
                        workingHourItems = ChatHelper.collapseWeekdayHours(workingHourItems)
                    }
                    company.mWorkingHoursSortedList = workingHourItems
                }
                // hasError covers only the user-info request and its status, so a failed asset
                // request still binds the company, just without hours.
                if (hasError)
                {
                    view.showErrorMessage("There has been an error loading the view. Please try again later.")
                    view.finishActivity()
                }
                else
                {
                    pushCompanyToView(this@CompanyDetailsPresenter)
                    view.finishActivity()
                }

            }


        } else {
            CallDialogs.showToast(context, "There is no internet connection")

        }
    }

    /**
     * Blocking call, which is why the coroutine runs it on IO. It returns null only after an
     * IOException, and that also sets hasError.
     */
    internal fun requestUserInfo(presenter: CompanyDetailsPresenter): HttpHelper? {
        var helper: HttpHelper? = null
        try {


            helper = ApiRequests.getAccountOrUser(mSharedPreferences.getString("fullAuth_accessToken", ""),
                    mSharedPreferences.getString("id", ""), true)
        } catch (e: IOException) {
            hasError = true
            SentryReporter.captureException(e)
            e.printStackTrace()
        }

        return helper
    }

    /**
     * Fetches the brand's asset record using the stored asset account, brand and access token. An
     * IOException is reported and yields null.
     */
    internal fun requestAssetInfo(presenter: CompanyDetailsPresenter): HttpHelper? {
        var helper: HttpHelper? = null
        try {
            val mApiauth = InteractionApi()
            helper = InteractionApi.fetchByBrand(mSharedPreferences.getString("asset_account_id", ""), mSharedPreferences.getString("brand_id", ""),
                    mSharedPreferences.getString("fullAuth_accessToken", ""))
        } catch (e: IOException) {
            SentryReporter.captureException(e)
            e.printStackTrace()
         }

        return helper
    }

    /**
     * Accepts only status 200 or 201; any other status sets hasError and leaves the company
     * untouched. On success it copies the phone and email as one-item lists, the company name and
     * the address fields.
     */
    internal fun parseCompanyDetails(presenter: CompanyDetailsPresenter, helper: HttpHelper) {
        val item = presenter.company
        if (helper!!.responseStatusCode != 200 && helper!!.responseStatusCode != 201) {
            hasError = true
            return
        }
        val res = JSONObject(helper!!.responseData)
        res.toString()

        // A body without a true success flag sets nothing and does not set hasError.
        if (res.has("success") && res.getBoolean("success")) {
            if (res.has("phoneNumber")) {
                val phoneNumber = res.getString("phoneNumber")
                item.mPhoneNumberList = arrayListOf(phoneNumber)
            }
            if (res.has("email")) {
                val email = res.getString("email")
                item.mEmailList = arrayListOf(email)
            }
            if (res.has("companyName")) {
                item.mCompanyName = res.getString("companyName")
            }
            // Address parts are joined with commas in street, city, state, country order, and
            // absent keys are skipped. For example, street "1 Main St" plus country "US" alone
            // gives "1 Main St,US".
            var address = ""

            if(res.has("address"))
            {
               val addressJson = res.getJSONObject("address")

                if(addressJson.has("Statement Address 1"))
                {
                      address = addressJson.getString("Statement Address 1")
                }
                 if(addressJson.has("Statement City")) {
                    item.mCity = addressJson.getString("Statement City")
                    if(address != "")
                    {
                        address = address + ","+  item.mCity
                    }
                    else{
                        address =  item.mCity
                    }

                }

                if(addressJson.has("Statement State"))
                {
                    item.mState =   addressJson.getString("Statement State")
                    if(address != "")
                    {
                        address = address + ","+  item.mState
                    }
                    else{
                        address =  item.mState
                    }
                }
                if(addressJson.has("Statement Country"))
                {
                    item.mCountry =  addressJson.getString("Statement Country")
                    if(address != "")
                    {
                        address = address + ","+  item.mCountry
                    }
                    else{
                        address =  item.mCountry
                    }
                }


            }
              // Runs for every successful body, so it overwrites any earlier address even when the
              // address object is absent.
              item.mAddress = address
           }
      }

    /**
     * Only a 200 response is read; other statuses change nothing. The timezone comes from
     * data.awhours. weekDayConfig holds a JSON string that Jackson turns into a map from day to a
     * map holding an hours list.
     */
    internal fun parseWorkingHours(presenter: CompanyDetailsPresenter, helper: HttpHelper) {
        val item = presenter.company
        if (helper!!.responseStatusCode == 200) {
            val res = JSONObject(helper!!.responseData)
            item.mTimeZone = res.getJSONObject("data").getJSONObject("awhours").getString("timezone")
            if (res.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
                val rootss = helper!!.responseData
                // Each day is expected as {hours: [{start, end}, ...]} with integer times, and
                // only the first hours entry is used.
                val timeMap = mObjectMapper.readValue(res.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"), HashMap::class.java) as HashMap<String,HashMap<String,List<Any>>>

                val workingHourList  = ArrayList<WorkingHourJDO>()

                // HashMap iteration does not follow week order, which is why workingHourItems is
                // sorted afterwards.
                for (entry in timeMap.entries) {
                    val tempDay = entry.key
                    val tempTimeMap = entry.value

                    val tempHour = WorkingHourJDO()
                    val times = tempTimeMap["hours"]!![0] as HashMap<String,Int>

                     tempHour.key = tempDay
                    tempHour.startTime = times["start"]!!
                    tempHour.endTime =  times["end"]!!
                    tempHour.day = tempDay
                     var found = false

                    // Groups days that share a slot. For example, Mon start 9 end 17 followed by
                    // Tue start 9 end 17 leaves one slot whose days gain Tue, while each day still
                    // gets its own entry in workingHourItems.
                    for (t in  workingHourList) {
                        if(t.startTime == tempHour.startTime && t.endTime == tempHour.endTime)
                        {

                             val index = workingHourList.indexOf(t)
                            if( workingHourList[index].days.size > 0) {

                                 workingHourList[index].addDays(tempDay)

                            }
                             found = true
                             break
                        }
                    }
                    // A slot with the same hours already exists: only its days were extended
                    if (!found) {
                        tempHour.startTime = times["start"]!!
                        tempHour.endTime = times["end"]!!
                        tempHour.addDays(tempDay)
                        tempHour.day = tempDay
                        tempHour.key = tempDay
                        workingHourList.add(tempHour)
                    }
                    workingHourItems.add(tempHour)
                }
                workingHours.clear()
                // Sorts a copy by day, because the map order is arbitrary.
                workingHourItems = sortWorkingHoursByDay(ArrayList(workingHourItems))
                workingHours = workingHourList
                item.mWorkingHourList = workingHourList
             } else {
                workingHours.clear()
            }
            // Read after the hours, so a missing key here throws only after the lists are already
            // stored.
            roundTheClock = res.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock")
        }

        }
 
     
    /**
     * Sets mIs24Bar7Enabled only when roundTheClock is true and leaves it unchanged otherwise,
     * then hands the company to the view.
     */
    internal fun pushCompanyToView(presenter: CompanyDetailsPresenter) {
         val item = presenter.company
        if (roundTheClock)
        {
            item.mIs24Bar7Enabled = roundTheClock
        }
        view.bindCompany(item)

     }
}
