/*
 * Loads a customer's call history page by page, using a cursor returned by the interaction API.
 * Public calls set the filter or decide whether a page is fetched. The handler then runs the
 * blocking request on the IO dispatcher and passes parsed logs and spinner states back to the
 * fragment on the main thread. The request stores the next cursor, and a refresh clears it before
 * fetching.
 */
package presenter

import android.content.Context
import android.net.ConnectivityManager
import app.api.InteractionApi
import app.chat.SentryReporter
import app.util.HeaderUtils
import com.dalsanix.anywhereworks.fragment.CustomerCallLogFragment
import com.dalsanix.voiceclientsdk.AppConfig
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO as CallLog
import com.dalsanix.voiceclientsdk.parser.ApiParser
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class CustomerCallLogPresenter(private var context: Context, private var view: CustomerCallLogFragment) {

    private var prefs= HeaderUtils.getPreferences(context)
                 private var coroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Token for the next page. When empty, loadMore does nothing and loadByContact is allowed to
     * start.
     */
    private var cursor = ""
    private var refreshing = false
    private var otherUserId: String? = ""
    private var toNumber: String? = ""

    /**
     * Asks for 20 entries for the signed-in user, filtered by other user id if set, otherwise by
     * number. Returns null on any failure.
     */
    private fun loadCallHistory(): MutableList<CallLog>? {

        val payload = JSONObject()

        payload.put("current_user_id", prefs.getString("id", ""))
        payload.put("limit", 20)

        if (!otherUserId.isNullOrEmpty()) {
            payload.put("other_user_id", otherUserId)
        } else if (!toNumber.isNullOrEmpty()) {
            payload.put("to_number", toNumber)
        }

        payload.put("cursor", cursor)
        try {
                 val mApiauth = InteractionApi()
            val account_id = prefs.getString("asset_account_id", "")
            val helper = InteractionApi.fetchCallInteraction(prefs.getString("fullAuth_accessToken", ""), payload.toString())

            if (helper != null) {
                if (helper.responseStatusCode == 200 || helper.responseStatusCode == 201) {
                    val result = JSONObject(helper.responseData)
                    if (result.has("success") && result.getBoolean("success") == true) {

                        // Success
                        if (result.has("cursor") && result.get("cursor").toString() != "null") {
                            cursor = result.getString("cursor")
                        } else {
                            cursor = ""
                        }

                        // Entries are parsed relative to the voice SDK's configured user id.
                        return ApiParser().parseCallLogs(AppConfig(context).userId, helper.responseData)
                    }
                }
            }
        } catch (e: IOException) {
            SentryReporter.captureException(e)
            e.printStackTrace()

        } catch (e: JSONException) {
            SentryReporter.captureException(e)
            e.printStackTrace()
        }


        // Reached on a non-2xx status, a false success, an IOException or unparsable JSON. The
        // caller then shows nothing new.
        return null
    }

    private fun customerCallLogCoroutineHandler() {

        val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        if (network != null && network.isConnected) {

            coroutineScope.launch {
                val lCallHistoryList = withContext(Dispatchers.IO) {

                    // Cleared here so a refresh restarts from the first page even after earlier
                    // pages moved the cursor.
                    if (refreshing) cursor = ""
                  loadCallHistory()
                }
                // Both spinners stop whatever the result, and a null list leaves the current
                // entries on screen.
                refreshing = false
                view.showProgress(false)
                view.showRefreshing(false)

                if (lCallHistoryList != null) {
                    view.showCallHistory(lCallHistoryList)
                }

            }

        } else {
            // Offline: the spinners stop and the fragment's refresh is called, but no request is
            // made.
            view.showRefreshing(false)
            view.showProgress(false)
            view.refresh()
        }
    }

    fun loadByContact(otherUserId: String?, toNumber : String?)
    {
        // Starts only when no page is pending, so repeated calls after the first page keep the
        // original contact filter.
        if (cursor == "")
        {
            this.otherUserId = otherUserId
            this.toNumber = toNumber

            customerCallLogCoroutineHandler()

        }
    }

    /**
     * Fetches the next page only while a cursor remains, showing progress first.
     */
    fun loadMore() {
        if (cursor != "") {
            view.showProgress(true)
            customerCallLogCoroutineHandler()
        }
    }

    /**
     * Keeps the current contact filter and refetches from the first page.
     */
    fun refresh() {
        refreshing = true
        view.showRefreshing(true)
        customerCallLogCoroutineHandler()
    }
}
