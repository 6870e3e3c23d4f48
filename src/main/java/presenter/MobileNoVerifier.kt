/*
 * Checks a phone number and requests a one-time verification code for it, reporting each failure
 * to the user as a toast through the fragment. isPhoneNumberValid runs its checks in a fixed
 * order: connectivity, then a non-empty number, then the helper's validation of country code plus
 * number. requestVerification launches a coroutine on the main scope and sends the HTTP request on
 * the IO dispatcher. The response is reduced to a JSONObject that holds either "verification_id"
 * or "error". Back on the main thread, the id goes to the hosting PhoneNumberVerificationActivity,
 * or the error goes to a toast.
 */
package presenter

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import app.api.InteractionApi
import app.chat.PhoneNumberHelper
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.collab.PhoneNumberFragment
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MobileNoVerifier(
    private val activity: Activity,
    private val view: PhoneNumberFragment
) {
    /**
     * Coroutines launched here resume on the main thread, so the view and activity calls made
     * after withContext run on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Task:
     * 1. To check whether the number is valid
     */
    fun isPhoneNumberValid(pPhoneNo: String, pCountryCode: String): Boolean {
        val lConnMgr =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val lNetworkInfo = lConnMgr.activeNetworkInfo

        // Connectivity is checked first, so an offline device gets the internet toast even when
        // the number field is empty.
        if (lNetworkInfo != null && lNetworkInfo.isConnected) {
            if (pPhoneNo != "") {
                // The helper validates the plain concatenation, so "+1" and "5551234567" are
                // checked as "+15551234567". The first element of the returned pair is read as the
                // result.
                if (PhoneNumberHelper.getInstance(activity) != null &&
                        PhoneNumberHelper.validateNumber(pCountryCode + pPhoneNo).first as Boolean
                ) {
                    return true
                } else {
                    view.showToast(activity, "Please enter a valid number")
                    return false
                }
            } else {
                view.showToast(activity, "Please enter the phone number")
                return false
            }
        } else {
            view.showToast(activity, "There is no internet connection")
            return false
        }
    }

    /**
     * Requests an OTP for the number and opens the code entry on success.
     */
    fun requestVerification(pMobileNo: String, pCountryCode: String) {
        scope.launch {
            // Every path in this block returns a JSONObject with exactly one of "verification_id"
            // or "error", which is what the branch after it relies on.
            val lResponseObject = withContext(Dispatchers.IO, block = {
                val mbEntityJDO = PreferenceStore(activity).preferences
                try {
                    val requestObject = JSONObject()
                    // Spaces are stripped from both parts before joining them, so "+1 " and "555
                    // 123" become "+1555123".
                    requestObject.put(
                        "mobile_number",
                        pCountryCode.replace(" ", "").trim()
                            .toString() + pMobileNo.replace(" ", "").trim().toString()
                    )
                    requestObject.put("brand_id", mbEntityJDO.getString("brand_id", ""))
                    requestObject.put("channel", activity.resources.getString(R.string.app_name))

                    // A missing access token in preferences is sent as an empty string.
                    val lHttpHelper: HttpHelper = InteractionApi.postToConfiguredUrl(
                        requestObject.toString(),
                        mbEntityJDO.getString("fullAuth_accessToken", "")
                    )

                    val lReturnObject = JSONObject()
                    // Every status other than 200 or 201 is mapped to the same unauthorized
                    // message, whatever the server returned.
                    when (lHttpHelper.responseStatusCode) {
                        200, 201 -> {
                            val lVerificationObject = JSONObject(lHttpHelper.responseData)
                            // getBoolean throws when "success" is absent, and that exception is
                            // handled by the catch below.
                            when (lVerificationObject.getBoolean("success")) {
                                true -> {
                                    lVerificationObject.toString()
                                    lReturnObject.put(
                                        "verification_id",
                                        lVerificationObject.getString("verification_id")
                                    )
                                    return@withContext lReturnObject
                                }
                                false -> {
                                    lReturnObject.put("error", "Requesting OTP Failed")
                                    return@withContext lReturnObject
                                }
                            }
                        }
                        else -> {
                            lReturnObject.put("error", "UnAuthorized user for verification")
                            return@withContext lReturnObject
                        }
                    }
                } catch (e: Exception) {
                    // Network failures and malformed response JSON both end here. They are
                    // reported, and the user sees only the generic message.
                    SentryReporter.SentryEvents.captureException(e)
                    e.printStackTrace()
                    val lReturnObject = JSONObject()
                    lReturnObject.put("error", "Something went wrong")
                    return@withContext lReturnObject
                }
            })

            // This code runs on the main thread again, after the IO block has returned.
            if (lResponseObject.has("verification_id")) {
                val verificationId = lResponseObject.getString("verification_id")
                val channel = activity.resources.getString(R.string.app_name)
                // If the fragment is no longer attached, the result is dropped with no message.
                // The cast requires the host to be a PhoneNumberVerificationActivity.
                val host = view.activity ?: return@launch
                (host as PhoneNumberVerificationActivity).showVerificationCode(
                    channel,
                    pCountryCode,
                    pMobileNo,
                    verificationId
                )

            } else {
                // This key is always present here, because every non-success path in the IO block
                // sets it.
                val errorMessage = lResponseObject.getString("error")
                view.showToast(activity, errorMessage)
            }
        }
    }
}
