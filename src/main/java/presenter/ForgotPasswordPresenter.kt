/*
 * Validates an entered email, picks a brand ID from the SIM country, logs the attempt and launches
 * ForgotPasswordCoroutine on a main-dispatcher scope. submitEmail checks emptiness, then format,
 * then connectivity, and stops with a toast at the first failure. The companion
 * requestPasswordReset builds the JSON body and sends it with the stored access token. It reduces
 * the response to one of two fixed messages, which the coroutine compares against. brandId is
 * rewritten on each accepted submission, so it holds the last brand chosen.
 */
package presenter

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import app.api.InteractionApi
import app.chat.ChatHelper
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.chat.UserAnalytics
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew
import contracts.DialogOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class ForgotPasswordPresenter(
    val activity: BrandingResetPasswordActivityNew,
    val view: BrandingResetPasswordActivityNew
) {

    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Default brand, kept until submitEmail picks one from the country.
     */
    private var brandId: String = activity.resources.getString(R.string.AnywhereWorks)!!

    // Returns the SIM's registered country.
    private val countryIso: String = (activity.getSystemService(Context.TELEPHONY_SERVICE)
            as TelephonyManager).simCountryIso

    private val preferences: SharedPreferences = PreferenceStore(activity).preferences
    fun closeWithSuccess() {
        DialogOwner.DialogUtils.dismissDialog(view, true, activity)
        activity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave)
    }

    fun submitEmail(pEmail: String) {
        // Only an exactly empty string is caught here; whitespace-only input goes on to the format
        // check.
        if (pEmail == "") {
            view.showToast(activity, " Please enter your email ")
            return
        }

        if (!ChatHelper.isValidEmail(pEmail)) {
            view.showToast(activity, "Invalid Email")
            return
        }

        val connectivityManager =
            activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A null active network counts as disconnected, because null == true is false.
        val connected = activeNetwork?.isConnected == true

        if (!connected) {
            view.showToast(activity, "There is no internet connection")
            return
        }

        // Country-based brand ID
        brandId = when {
            // With SIM country "gb", ignoreCase selects the UK brand. "US" or an empty country
            // falls through to the default brand.
            countryIso.equals("GB", ignoreCase = true) -> activity.resources.getString(R.string.AnywhereWorksUk)
            countryIso.equals("CA", ignoreCase = true) -> activity.resources.getString(R.string.AnywhereWorksCa)
            else -> activity.resources.getString(R.string.AnywhereWorks)
        }

        // The email and brand are logged before the request starts, so attempts are recorded even
        // when the reset later fails.
        val event = HashMap<String, String>()
        event["Email"] = pEmail
        event["BrandId"] = brandId

        UserAnalytics(activity).logEvent("Reset Password", event)

        scope.launch {
            // brandId is passed as its current value, so a later submission does not change the
            // brand this coroutine sends.
            ForgotPasswordCoroutine(this@ForgotPasswordPresenter, pEmail, brandId).run()
        }
    }

    companion object {
        /**
         * Called on the IO dispatcher and blocks while the request runs. It returns either the
         * success text the coroutine checks for or a generic error text.
         */
        internal fun requestPasswordReset(
            presenter: ForgotPasswordPresenter,
            email: String,
            brandId: String
        ): String {
            val requestBody = JSONObject().apply {
                put("email", email)
                put("brandId", brandId)
                // Only this one brand ID gets the extra source field; every other brand sends just
                // email and brandId.
                if (brandId.equals("d1f07baa-a57c-474b-8577-56502de6d182", ignoreCase = true)) {
                    put("source", "mobile")
                }
            }.toString()
            // The access token comes from preferences, with an empty-string default when none is
            // stored.
            val response = InteractionApi.sendPasswordReset(
                requestBody,
                presenter.preferences.getString("fullAuth_accessToken", "")
            )
            // Success needs HTTP 200 and a true status field. A non-200 code, a false status, or a
            // missing or unparsable field all end in the error text. getBoolean throws when the
            // field is missing, and that exception is reported here.
            if (response.responseStatusCode == 200) {
                try {
                    val json = JSONObject(response.responseData)
                    if (json.getBoolean("status")) {
                        return "Email sent. please check your inbox"
                    }
                } catch (e: Exception) {
                    SentryReporter.captureException(e)
                    e.printStackTrace()
                }
            }

            return "Error occurred Please try again"
        }
    }
}
