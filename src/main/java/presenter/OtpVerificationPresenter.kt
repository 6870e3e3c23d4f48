/*
 * Drives the phone OTP screen: it checks that all six OTP boxes are filled, turns hardware key
 * codes into digit text, posts the entered code with its verification id for checking, and asks
 * the server for a new verification id on resend. Network work runs on Dispatchers.IO inside one
 * Main-dispatcher scope, and every outcome goes back to the fragment as toasts, dialogs or
 * notices. Both network methods read the fullAuth_accessToken preference, and verifyResendMobileNo
 * delivers a fresh id through view.setVerificationId.
 */
package presenter

import android.app.Activity
import android.view.KeyEvent
import app.api.InteractionApi
import app.chat.MobileHelper2
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.collab.OtpVerificationFragment
import contracts.DialogOwner.DialogUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection

class OtpVerificationPresenter(pContext: PhoneNumberVerificationActivity, private val view: OtpVerificationFragment) {

    private val activity: Activity = pContext
    private val mPreferenceHelper = PreferenceStore(pContext).preferences
    /**
     * Shared by both network methods, so the view calls made after each withContext run on the
     * main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Each argument must be exactly 1 for the check to pass; any other value, e.g. (1,1,1,1,0,1),
     * shows the six-digit toast, moves focus to the first empty box and returns false.
     */
    fun validateOtpDigits(digit1:Int, digit2:Int, digit3:Int, digit4:Int, digit5:Int, digit6:Int) : Boolean{

        if (digit1 != 1 || digit2 != 1 || digit3 != 1 || digit4 != 1
                || digit5 != 1 || digit6 != 1) {
            view.showToast(activity,"OTP number should be six digit")
            view.focusFirstEmptyOtpBox();
            return false
        }
        return true
    }

    /**
     * Only KEYCODE_0 to KEYCODE_9 map to a digit; any other key code, such as KEYCODE_A or
     * KEYCODE_DEL, yields an empty string, which callers must treat as not a digit.
     */
    fun digitForKeyCode(keyCode: Int): String {
        var digitAsString = ""
        when (keyCode) {
            KeyEvent.KEYCODE_0 -> digitAsString = "0"
            KeyEvent.KEYCODE_1 -> digitAsString = "1"
            KeyEvent.KEYCODE_2 -> digitAsString = "2"
            KeyEvent.KEYCODE_3 -> digitAsString = "3"
            KeyEvent.KEYCODE_4 -> digitAsString = "4"
            KeyEvent.KEYCODE_5 -> digitAsString = "5"
            KeyEvent.KEYCODE_6 -> digitAsString = "6"
            KeyEvent.KEYCODE_7 -> digitAsString = "7"
            KeyEvent.KEYCODE_8 -> digitAsString = "8"
            KeyEvent.KEYCODE_9 -> digitAsString = "9"
        }
        return digitAsString
    }

    /**
     * Preconditions are checked in order: a null verificationId, then no network, each end with a
     * toast and no request.
     */
    fun verifyOtp(pVerificationCode: String, verificationId: String?) {
        if (verificationId != null) {
            if (MobileHelper2.isNetworkAvailable(activity)) {
                // Read on the calling thread before launching; a missing preference is sent as an
                // empty token.
                val fullAuthToken: String? = mPreferenceHelper.getString("fullAuth_accessToken", "")
                scope.launch {
                    // Created on the main thread and passed to the fragment through setDialog; the
                    // presenter does not keep its own reference.
                    val pDialog = DialogUtils.showProgressDialog(view, "Verifying OTP", activity)
                    view.setDialog(pDialog)
                    // Any exception while building the body or posting is reported to Sentry and
                    // yields null, which the else branch below reports as a failed verification.
                    var result: HttpHelper? = withContext(Dispatchers.IO) {
                        try {
                            val paramObj = JSONObject()
                            paramObj.put("verification_code", pVerificationCode)
                            paramObj.put("verification_id", verificationId)
                            return@withContext InteractionApi.postToMainEndpoint(paramObj.toString(),fullAuthToken)
                        } catch (e: Exception) {
                            SentryReporter.captureException(e)
                            e.printStackTrace()
                        }
                        null
                    }
                    if (result != null) {
                        try {
                            // Only 200 and 201 count as an answer; every other status shows the
                            // generic error.
                            if (result.responseStatusCode == HttpURLConnection.HTTP_OK || result.responseStatusCode == HttpURLConnection.HTTP_CREATED) {
                                val responseData: String? = result.getResponseData()

                                val respObj = JSONObject(responseData)
                                // getBoolean throws if "success" is missing or not boolean-like,
                                // which lands in the catch below with the generic message.
                                if (respObj.getBoolean("success")) {
                                    val tokenSecretMobile: String = respObj.getString("success")
                                    view.savePhoneAndProceed(mPreferenceHelper,tokenSecretMobile)
                                } else {
                                    view.showNotice(activity,false)
                                    // With success false, "valid" false means the code was wrong,
                                    // "valid" true shows the generic error, and a missing "valid"
                                    // key throws into the catch.
                                    if (!respObj.getBoolean("valid")) {
                                        view.showToast(activity,"Please enter valid OTP")
                                    } else {
                                        view.showToast(activity,"Something went wrong")
                                    }
                                }
                            } else {
                                view.showNotice(activity,false)
                                view.showToast(activity,"Something went wrong")
                            }
                        } catch (e: Exception) {
                            SentryReporter.captureException(e)

                            e.printStackTrace()
                            view.showNotice(activity,false)
                            view.showToast(activity,"Something went wrong")
                        }
                    } else {
                        view.showNotice(activity,false)
                        view.showToast(activity,"OTP verification failed ")
                    }
                }
            } else {
                view.showToast(activity,"There is no internet connection")
            }
        } else {
            view.showToast(activity,"To check your OTP number, your mobile notificaton id is mandatory")
        }
    }

    /**
     * The IO block always returns a JSONObject holding exactly one of verification_id or error,
     * and the main-thread code below branches on which key is present.
     */
    fun verifyResendMobileNo(pMobileNo:String, pCountryCode:String){

        scope.launch {
            val result: JSONObject = withContext(Dispatchers.IO) {
                var returnObj = JSONObject()
                val preferences = PreferenceStore(activity).preferences
                try {
                    val paramObj = JSONObject()
                    // Spaces are stripped from both parts before they are joined, so country code
                    // "+1 " and number "555 0100" are sent as "+15550100".
                    paramObj.put("mobile_number", pCountryCode.replace(" ", "").trim().toString() + pMobileNo.replace(" ", "").trim().toString())
                    paramObj.put("brand_id", preferences.getString("brand_id", ""))
                    paramObj.put("channel", activity.resources.getString(R.string.brand))
                    val httpHelper = InteractionApi.postToConfiguredUrl(paramObj.toString(),preferences.getString("fullAuth_accessToken", ""))
                    // Any status other than 200 or 201 is reported as an authorization failure,
                    // whatever the actual code was.
                    if (httpHelper.responseStatusCode == HttpURLConnection.HTTP_OK || httpHelper.responseStatusCode == HttpURLConnection.HTTP_CREATED) {
                        val `object` = JSONObject(
                                httpHelper.responseData)
                        // If success is true but verification_id is absent, getString throws and
                        // the catch stores the generic error instead.
                        if (`object`.getBoolean("success")) {
                            val resultDataObj = `object`.toString()
                            returnObj.put("verification_id",`object`.getString("verification_id"))
                        } else {
                            returnObj.put("error","Requesting OTP Failed")
                        }
                    }else{
                        returnObj.put("error","UnAuthorized user for verification")
                    }
                } catch (e: Exception) {
                    SentryReporter.captureException(e)
                    e.printStackTrace()
                    returnObj.put("error", "Something went wrong")
                }
                returnObj
            }

            // Runs on the main thread after the IO block, so the view can be updated directly.
            if(result.has("verification_id")){
                view.setVerificationId(result.getString("verification_id"))
            }else{
                view.showToast(activity,result.getString("error"))
            }
        }
    }

}
