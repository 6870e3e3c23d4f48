/*
 * Checks in the background whether the current asset account lists call transcription among its
 * additional services and saves the answer as is_call_transcript_enabled in the app's
 * package-named shared preferences. fetchSelectedPlansAndAddons launches a coroutine on
 * Dispatchers.Default, calls getAccountByPin with the asset account id, brand id and token from
 * those preferences, and scans the returned service array.
 */
package app.chat

import android.content.Context
import android.content.SharedPreferences
import com.dalsanix.anywhereworks.activity.NavigationActivity
import app.api.InteractionApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SelectedPlansFetcher(pContext: NavigationActivity) {
    private val preferences: SharedPreferences =
        pContext.getSharedPreferences(pContext.getPackageName(), Context.MODE_PRIVATE)

    fun fetchSelectedPlansAndAddons() {
        val pPrefs = preferences
        // The call returns at once and gives the caller no result; the outcome is visible only
        // through the preference.
        CoroutineScope(Dispatchers.Default).launch {
            val interactionApi = InteractionApi()
            try {
                val apiResponse = InteractionApi.getAccountByPin(pPrefs.getString("asset_account_id",""), pPrefs.getString("brand_id",""), pPrefs.getString("fullAuth_accessToken",""))
                val mainJson = JSONObject(apiResponse.responseData)
                val responseStatus = apiResponse.responseStatusCode.toString()
                val responseData = mainJson.toString()
                if (apiResponse.responseStatusCode == 200 && mainJson.has("data")) {
                    val accountData : JSONObject = mainJson.getJSONObject("data")
                    var isEnable = false
                    // The flag is written only when the service array is present; otherwise the
                    // previously stored value stays.
                    if(accountData.has("additonalservices")) {
                        val array: JSONArray = accountData.getJSONArray("additonalservices")
                        val length = array.length()
                        for (i in 0 until length) {
                            val obj = array.getJSONObject(i)
                            val name = obj.optString("displayName")
                            val code = obj.optString("id")
                            // A match needs the exact display name and one of the two listed ids;
                            // the loop stops at the first match, and no match stores false.
                            if (name == "Call Transcription" && (code == "96287" || code == "96301")) {
                                isEnable = true
                                break
                            }
                        }
                        val editor = pPrefs.edit()
                        editor.putBoolean("is_call_transcript_enabled", isEnable)
                        // apply writes the preference asynchronously.
                        editor.apply()
                    }
                }else {
                    // A non-200 status or a body without "data" is reported to Sentry together
                    // with the response JSON.
                    SentryReporter.SentryEvents.captureException(Exception("No data found $mainJson"))
                }
            }catch (e: JSONException){
                e.printStackTrace()
                SentryReporter.SentryEvents.captureException(e)
            }catch (e : Exception)
            {
                e.printStackTrace();
                SentryReporter.SentryEvents.captureException(e)

            }

        }
    }
}
