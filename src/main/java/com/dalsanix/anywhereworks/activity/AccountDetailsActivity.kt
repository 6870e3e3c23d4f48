/*
 * Loads a business account's details and shows them on a profile card screen. onCreate reads the
 * access token, brand id and asset account id from preferences, checks for a connected network,
 * then runs fetchAccountDetails on the IO dispatcher and hands its result to bindAccountDetails on
 * the main thread. The fetch and bind steps talk through a string map whose keys are the
 * activity's private key fields. The success entry is the string "true" or "false", and it decides
 * whether the card is filled in or an error caption is shown. The companion functions take the
 * activity as a parameter to reach its private fields and binding, so the binding must be inflated
 * before any of them run.
 */
package com.dalsanix.anywhereworks.activity

import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.ProfileCardBinding
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.listeners.ActivityClickListener
import app.listeners.DispatchClickListener
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod as HttpMethod2
import com.dalsanix.anywhereworks.http.HttpRequestHelper
import config.ApiEndpoints
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class AccountDetailsActivity : AppCompatActivity() {
    /**
     * These helpers live in the companion object yet can still read the activity's private
     * members, which is why each one takes the activity instance explicitly.
     */
    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Blocks on the HTTP call, so it is only run inside the IO async in onCreate. The returned
         * map always holds success and error_message. Success becomes "true" only when the body's
         * success is true and it also carries companyName. A successful reply without a company
         * name therefore still reads as failure with the no-business-info message. Phone, email
         * and address entries are added independently of the company name.
         */
        fun fetchAccountDetails(
            activity: AccountDetailsActivity,
            fullAuthAccessToken: String,
            brandId: String,
            assetAccountId: String
        ): LinkedHashMap<String, String> {
            val missingAccountDetailsMessage = activity.noBusinessInfoMessage
            val errorMessageKey = activity.errorMessageKey
            val successKey = activity.successKey
            val response: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
            var accountDetailsRequest: HttpHelper = HttpHelper()
            val apiUrl = StringBuilder()
            // The brand id follows the base URL directly, and the asset account id goes in the
            // uniquePin query parameter.
            apiUrl.append(ApiEndpoints.businessAccountDetailsUrl)
            apiUrl.append(brandId)
            apiUrl.append("&uniquePin=")
            apiUrl.append(assetAccountId)
            accountDetailsRequest.setURL(apiUrl.toString())
            accountDetailsRequest.setRequestMethod(HttpMethod2.GET)
            accountDetailsRequest.setPayload(null)
            val headers = HashMap<String, String>()
            // The access token is sent as a Bearer token on a GET with no payload.
            headers["Authorization"] = "Bearer $fullAuthAccessToken"
            headers["Content-Type"] = "application/json"
            accountDetailsRequest.setHeaders(headers)
            try {
                // If sending throws IOException, the assignment is skipped, so the status check
                // below runs on the helper that was never sent.
                accountDetailsRequest = HttpRequestHelper.sendRequest(accountDetailsRequest)
            } catch (e: IOException) {
                SentryReporter.captureException(e)
                e.printStackTrace()
            }
            // These defaults are written before any check. A non-200 status, an unparsable body or
            // a false or missing success flag all return success "false" with the no-business-info
            // message.
            response[successKey] = false.toString()
            response[errorMessageKey] = missingAccountDetailsMessage
            if (accountDetailsRequest.getResponseStatusCode() == 200) {
                // A body that is not a JSON object leaves the defaults in place.
                val jsonResponse: JSONObject = try {
                    JSONObject(accountDetailsRequest.getResponseData())
                } catch (e: JSONException) {
                    SentryReporter.captureException(e)
                    return response
                }
                if (jsonResponse.has("success") && jsonResponse.getBoolean("success")) {
                    if (jsonResponse.has("companyName")) {
                        response[activity.companyNameKey] =
                            jsonResponse.getString("companyName")
                        response[successKey] = true.toString()
                    }
                    if (jsonResponse.has("phoneNumber")) {
                        response[activity.phoneKey] =
                            jsonResponse.getString("phoneNumber")
                    }
                    if (jsonResponse.has("email")) {
                        response[activity.emailKey] =
                            jsonResponse.getString("email")
                    }
                    if (jsonResponse.has("address")) {
                        // Present parts are joined in this fixed order, each followed by ", ". For
                        // example, City "Springfield" and ZIP "12345" give "Springfield, 12345, "
                        // before the trailing ", " is trimmed off.
                        val address = StringBuilder("")
                        // optJSONObject gives null when address is not a JSON object, and then no
                        // address entry is written at all.
                        val addressObj = jsonResponse.optJSONObject("address")
                        addressObj?.let {
                            if (it.has("Statement Name 1")) {
                                address.append(it.getString("Statement Name 1"))
                                address.append(", ")
                            }
                            if (it.has("Statement Name 2")) {
                                address.append(it.getString("Statement Name 2"))
                                address.append(", ")
                            }
                            if (it.has("Statement Address 1")) {
                                address.append(it.getString("Statement Address 1"))
                                address.append(", ")
                            }
                            if (it.has("Statement Address 2")) {
                                address.append(it.getString("Statement Address 2"))
                                address.append(", ")
                            }
                            if (it.has("Statement City")) {
                                address.append(it.getString("Statement City"))
                                address.append(", ")
                            }
                            if (it.has("Statement State")) {
                                address.append(it.getString("Statement State"))
                                address.append(", ")
                            }
                            if (it.has("Statement Country")) {
                                address.append(it.getString("Statement Country"))
                                address.append(", ")
                            }
                            if (it.has("Statement ZIP")) {
                                address.append(it.getString("Statement ZIP"))
                                address.append(", ")
                            }
                            // trim drops the final space and removeSuffix then drops the comma. If
                            // the address object had none of the listed parts, the entry is an
                            // empty string, which still counts as present when binding.
                            response[activity.addressKey] =
                                address.trim().removeSuffix(",").toString()
                        }
                    }
                }
            } else {
                response[errorMessageKey] = missingAccountDetailsMessage
            }
            return response
        }

        fun getConnectionErrorMessage(activity: AccountDetailsActivity): String {
            return activity.connectionErrorMessage
        }

        fun showError(activity: AccountDetailsActivity, message: String) {
            activity.showErrorMessage(message)
        }

        /**
         * Shows the action layout and hides the secondary icon while the request is in flight.
         * showErrorMessage shows that icon again and hides the progress bar.
         */
        fun showLoading(activity: AccountDetailsActivity) {
            activity.binding.let {
                it.actionLayout.visibility = View.VISIBLE
                it.iconSecondary.visibility = View.GONE
            }
        }

        /**
         * Reads the map produced by fetchAccountDetails. When success is absent or its value does
         * not parse as true (String.toBoolean accepts only "true", ignoring case), the
         * error_message entry is shown, or the generic message if that key is missing. Otherwise
         * each present entry fills its view and each missing one hides its view.
         */
        fun bindAccountDetails(activity: AccountDetailsActivity, response: Map<String, String>) {
            val companyName: String = activity.companyNameKey
            val phoneKey = activity.phoneKey
            val emailKey = activity.emailKey
            val addressKey = activity.addressKey
            val successKey = activity.successKey
            if (!response.containsKey(successKey) || !checkNotNull(response[successKey]) { "false" }.toBoolean()) {
                val errorMessage: String? = if (response.containsKey(activity.errorMessageKey)) {
                    response[activity.errorMessageKey]
                }else{
                    activity.genericErrorMessage
                }
                showError(activity, errorMessage.toString())
            } else {
                if (response.containsKey(addressKey)) {
                    activity.binding.let {

                        it.valueText.text = response[addressKey]
                    }
                } else {
                    activity.binding.let {
                        it.valueText.visibility = View.GONE
                    }
                }
                if (response.containsKey(emailKey)) {
                    activity.binding.let {
                        it.subtitleText.text = response[emailKey]
                    }

                } else {
                    activity.binding.let {
                        it.subtitleText.visibility = View.GONE
                    }

                }
                if (response.containsKey(phoneKey)) {
                    activity.binding.let {
                        it.badgeText.text = response[phoneKey]
                    }

                } else {
                    activity.binding.let {
                        it.badgeText.visibility = View.GONE
                    }

                }
                // Only this branch hides the action layout that showLoading made visible. A
                // success map from fetchAccountDetails always carries a company name, so this
                // branch is the one taken on that path.
                if (response.containsKey(companyName)) {
                    activity.binding.let {
                        it.titleText.text = response[companyName]
                        it.actionLayout.visibility = View.GONE
                    }

                } else {
                    activity.binding.let {
                        it.titleText.visibility = View.GONE
                    }

                }
            }
        }
    }


    private lateinit var binding: ProfileCardBinding
    /**
     * Main-dispatcher scope owned by this activity and cancelled in onDestroy. Coroutines launched
     * here may touch views directly.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * These keys are shared by fetchAccountDetails and bindAccountDetails, so renaming one value
     * changes both sides together.
     */
    private val companyNameKey = "company_name"
    private val addressKey = "address"
    private val emailKey = "email"
    private val phoneKey = "phone"
    private val successKey = "success"
    private val errorMessageKey = "error_message"
    private val noBusinessInfoMessage = "Account doesn't have business info"
    private val connectionErrorMessage = "Please check your internet connection"
    private val genericErrorMessage = "Something went wrong"

    /**
     * Replaces the loading state with the caption. It is called both for connection failures and
     * for failed or empty fetch results.
     */
    private fun showErrorMessage(message: String) {
        binding.captionText.text = message
        binding.progressBar.visibility = View.GONE
        binding.captionText.visibility = View.VISIBLE
        binding.actionLayout.visibility = View.VISIBLE
        binding.iconSecondary.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Cancelling ends the pending await in onCreate's coroutine with a cancellation, so
        // bindAccountDetails is not called after destruction. The blocking HTTP call already
        // running on the IO thread is not interrupted by this.
        uiScope.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(2130772019, 2130772025)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileCardBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val store = PreferenceStore(this)
        val preferences = store.preferences
        // Missing preferences become empty strings, and these are still placed in the URL and the
        // Authorization header.
        val accessToken: String = preferences!!.getString(
            "fullAuth_accessToken",
            ""
        ).toString()
        val brandId: String = preferences.getString("brand_id", "").toString()
        val assetAccountId: String = preferences.getString("asset_account_id", "").toString()
        binding.timeText.setText(2131951685)
        binding.iconPrimary.setOnClickListener(ActivityClickListener(this, 0))

        binding.iconSecondary.setOnClickListener(DispatchClickListener(this, 0))

        // The connectivity check runs on the main thread before any request. With no active or
        // connected network, the connection error is shown and nothing is fetched.
        uiScope.launch {
            val recverConnectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val threadConnected = recverConnectivityManager.activeNetworkInfo

            if (threadConnected == null || !threadConnected.isConnected) {
                showError(this@AccountDetailsActivity, getConnectionErrorMessage(this@AccountDetailsActivity))
            } else {
                showLoading(this@AccountDetailsActivity)
                // The fetch runs on IO because it blocks. await then resumes on the main
                // dispatcher, so the views are bound on the UI thread.
                val deferredAccountDetails = async(Dispatchers.IO) {
                    fetchAccountDetails(
                        this@AccountDetailsActivity,
                        accessToken,
                        brandId,
                        assetAccountId
                    )
                }

                val accountDetailsResponse = deferredAccountDetails.await()
                bindAccountDetails(this@AccountDetailsActivity, accountDetailsResponse)
            }
        }
    }
}
