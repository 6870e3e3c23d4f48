package presenter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.chat.PreferenceStore
import app.chat.SentryReporter
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.InviteFlowResponseActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpRequestHelper
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import config.ApiEndpoints
import contracts.DialogOwner
import contracts.InvitePeopleByEmailView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Presenter for the Invite People By Email screen following MVP pattern.
 * Handles data fetching and business logic.
 *
 * @property mContext The context used for dialogs and messages.
 * @property activity The InvitePeopleByEmailActivity instance.
 */
class InvitePeopleByEmailPresenter(
    private val mContext: Context,
    private val activity: InvitePeopleByEmailActivity
) {
    // Repository and preferences used by the presenter
    private var assetAccountRepository: AssetAccountRepository = AssetAccountRepository(mContext)
    private var sharedPreferences: SharedPreferences = PreferenceStore(mContext).getPreferences()

    /**
     * Fetches the asset accounts from the repository and hands the LiveData to the view.
     */
    fun fetchAssetAccountList() {
        // The repository call runs off the main thread; only the hand-off to the view switches to
        // Main.
        CoroutineScope(Dispatchers.IO).launch {
            // Fetch asset accounts from repository
            val assetAccountList = assetAccountRepository.getAllAssetAccounts()

            // Switch to main thread to observe LiveData
            withContext(Dispatchers.Main) {
                val inviteActivity = activity
                inviteActivity.observeAssetAccounts(assetAccountList)
            }
        }
    }

    /**
     * Sends invitation emails to the specified email addresses.
     *
     * @param emailString JSON payload with the addresses to invite.
     * @param isFullAuth If true, the payload goes to the full-auth invite endpoint;
     * otherwise the addresses are added as members of the stored account.
     */
    fun sendInvitation(emailString: String, isFullAuth: Boolean) {
        // Show progress dialog to user
        val inviteActivity = activity
        // Shown on the calling thread before the coroutine starts, so it is visible while the
        // request runs.
        DialogOwner.DialogUtils.showProgressDialog(inviteActivity, "Sending invitation ...", mContext)

        // Launch coroutine for network call
        CoroutineScope(Dispatchers.IO).launch {
            // Holds the emails of entries with code 201; the view gets them only when some entry
            // had another code.
            val existingEmails = ArrayList<String>()
            // Stays true when the invitations array is empty, so an empty result still opens the
            // response screen.
            var allExistingFlag = true
            val response: HttpHelper? = if (isFullAuth) {
                // Build request for full auth
                val accessToken = sharedPreferences.getString("fullAuth_accessToken", "")
                val payload = emailString
                val httpHelper = HttpHelper().apply {
                    setURL(ApiEndpoints.FULL_AUTH_INVITE_URL)
                    setRequestMethod(HttpMethod.POST)
                    setPayload(payload)
                    val headers = HashMap<String, String>()
                    headers["Authorization"] = "Bearer $accessToken"
                    headers["Content-Type"] = "application/json"
                    setHeaders(headers)
                }
                HttpRequestHelper.sendRequest(httpHelper)
            } else {
                // Build request that adds members to the stored account
                val accountId = sharedPreferences.getString("account_id", "")
                // A missing token falls back to an empty string, and the request is still sent
                // with that header.
                val accessToken = sharedPreferences.getString("fullAuth_accessToken", "")
                val payload = emailString
                val httpHelper = HttpHelper().apply {
                    setURL("${ApiEndpoints.ACCOUNTS_URL}/$accountId/add/member")
                    setRequestMethod(HttpMethod.POST)
                    setPayload(payload)
                    val domains = HashMap<String, String>()
                    domains["anywhere"] = "https://app-a.example"
                    domains["answerconnect"] = "https://app-b.example"
                    domains["answerforce"] = "https://app-c.example"
                    domains["lex"] = "https://app-d.example"
                    domains["hellosells"] = "https://app-e.example"
                    domains["wellreceived"] = "https://app-f.example"
                    domains["signmore"] = "https://app-g.example"
                    domains["serviceforge"] = "https://app-h.example"
                    // The Referer header always carries the "wellreceived" entry of this map.
                    val referer = domains["wellreceived"] as String
                    val headers = HashMap<String, String>()
                    headers["Authorization"] = "Bearer $accessToken"
                    headers["Content-Type"] = "application/json"
                    headers["Referer"] = referer
                    setHeaders(headers)
                }
                HttpRequestHelper.sendRequest(httpHelper)
            }

            // Handle response on main thread
            withContext(Dispatchers.Main) {
                // A null response or any status other than 200 only shows the toast; the body is
                // parsed only on 200.
                if (response != null && response.responseStatusCode == 200) {
                    try {
                        val responseData = response.responseData
                        // getJSONObject, getJSONArray, getInt and getString throw on missing or
                        // mistyped fields, which lands in the catch below.
                        val jsonObject = JSONObject(responseData)
                        val dataObject = jsonObject.getJSONObject("data")
                        val invitationsArray = dataObject.getJSONArray("invitations")
                        for (index in 0 until invitationsArray.length()) {
                            val invitationObject = invitationsArray.getJSONObject(index)
                            // A code of 201 counts as invited; any other code turns the batch into
                            // a partial result.
                            if (invitationObject.getInt("code") == 201) {
                                val invitation = invitationObject.getJSONObject("invitation")
                                val email = invitation.getString("email")
                                existingEmails.add(email)
                            } else {
                                allExistingFlag = false
                            }
                        }
                        if (allExistingFlag) {
                            // All invitations sent, go to response activity
                            val inviteActivity = activity
                            inviteActivity.startActivity(Intent(inviteActivity, InviteFlowResponseActivity::class.java))
                            inviteActivity.finish()
                            // Called after finish so the slide-in animation replaces the default
                            // transition for this exit.
                            inviteActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.stay)
                        } else {
                            // Not every invitation succeeded, pass the invited emails to the view
                            val inviteActivity = activity
                            inviteActivity.markExistingEmails(existingEmails)
                        }
                    } catch (error: Exception) {
                        error.printStackTrace()
                        // Parse failures are reported but show no message to the user.
                        SentryReporter.captureException(error)
                    }
                } else {
                    // Show error message
                    val inviteActivity = activity
                    inviteActivity.showToast(mContext, "Something went wrong")
                }
                // Dismiss progress dialog
                val inviteActivity = activity
                // Runs after both branches, so the dialog closes on success, on a failed request
                // and on a body that failed to parse.
                DialogOwner.DialogUtils.dismissDialog(inviteActivity, false, mContext)
            }
        }
    }

    /**
     * Returns the context associated with the presenter.
     */
    fun getContext(): Context = mContext

    /**
     * Returns the view associated with the presenter.
     */
    fun getActivity(): InvitePeopleByEmailView = activity
}
