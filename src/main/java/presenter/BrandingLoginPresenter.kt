package presenter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import app.api.ApiRequests
import app.api.InteractionApi
import app.chat.AuthSession
import app.chat.ChatHelper
import app.chat.ChatSupportContactFetcher
import app.chat.EncryptedPrefsProvider
import app.chat.ModuleStore
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.listeners.BottomSheetClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity
import com.dalsanix.anywhereworks.`object`.FullAuthToken
import com.dalsanix.anywhereworks.`object`.ModuleJDO
import com.dalsanix.voiceclientsdk.VoiceClient
import com.dalsanix.voiceclientsdk.jdos.VoiceClientInitJDO
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import contracts.DialogOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Sign-in screen logic: e-mail/password through AuthSession (with the MFA and create-password
 * branches handled by LoginCoroutine), Google sign-in through the Credential Manager, and the
 * screen's links (help line, terms, forgot password). The activity is both the host and the
 * DialogOwner view.
 */
class BrandingLoginPresenter(
    @JvmField val activity: BrandingLoginActivity,
    @JvmField val view: DialogOwner
) {
    /** Package-named prefs: tokens, user fields and the flow flags. */
    @JvmField val authPrefs: PreferenceStore = PreferenceStore(activity)
    @JvmField val loginPrefs: SharedPreferences = authPrefs.preferences

    private val scope = CoroutineScope(Dispatchers.Main)
    private var credentialJob: Job? = null
    private var passwordDialog: Dialog? = null

    /** Runs the given sign-in on the main thread; the network parts switch to IO themselves. */
    fun startLoginCoroutine(email: String, password: String, fromSaved: Boolean) {
        scope.launch { LoginCoroutine(this@BrandingLoginPresenter, fromSaved, email, password, "").run() }
    }

    fun loginWithEmail(email: String, password: String) {
        when {
            email.isEmpty() -> activity.showToast(activity, "Please enter your email")
            !ChatHelper.isValidEmail(email) -> activity.showToast(activity, "Invalid Email")
            password.isEmpty() -> activity.showToast(activity, "Please enter your password")
            !isConnected() -> activity.showToast(activity, "No Internet Available.")
            else -> startLoginCoroutine(email, password, true)
        }
    }

    /** Asks the Credential Manager for a Google account at once. */
    fun loginWithGoogle() {
        if (!isConnected()) {
            activity.showToast(activity, "No Internet Available.")
            return
        }
        credentialJob?.cancel()
        credentialJob = scope.launch { SignInWithGoogleCoroutine(false, this@BrandingLoginPresenter).run() }
    }

    /** When the last sign-in was with Google, offers it again after a short delay. */
    fun quickLoginWithGoogle() {
        if (loginPrefs.getString("login_provider", "") == "google" && !loginPrefs.getBoolean("user_logged_in", false) && isConnected()) {
            credentialJob?.cancel()
            credentialJob = scope.launch { SignInWithGoogleCoroutine(true, this@BrandingLoginPresenter).run() }
        }
    }

    fun cancelCredentialJob() {
        credentialJob?.cancel()
        credentialJob = null
    }

    /** Wait before the quick Google prompt, so the screen is drawn first. */
    fun getDelayMillis(): Long = 1000L

    /** The encrypted prefs, where RemoteConfigStore keeps "sever_client_id". */
    fun getDefaultPrefs(): SharedPreferences = EncryptedPrefsProvider(activity).encryptedPrefs

    /**
     * The Google credential the user picks, or null when none is given (cancelled, no account, no
     * Play services).
     */
    suspend fun requestCredential(option: GetSignInWithGoogleOption): GetCredentialResponse? {
        return try {
            val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
            CredentialManager.create(activity).getCredential(activity, request)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Signs in with the Google ID token of the chosen credential. */
    suspend fun handleCredentialResponse(response: GetCredentialResponse) {
        val credential = response.credential
        if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            activity.showToast(activity, "Google sign-in failed")
            return
        }
        val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
        val dialog = DialogOwner.DialogUtils.showProgressDialog(view, "Authenticating", activity)
        view.setDialog(dialog)
        val token = withContext(Dispatchers.IO) {
            val result = AuthSession().authenticate(activity, "google", idToken, "", "")
            if (result.success) completeLogin(result) else result
        }
        activity.showLoader(activity, false)
        if (token.success) {
            authPrefs.putValue("google", "login_provider")
            onLoginSuccess(true)
        } else {
            activity.showToast(activity, token.errorMessage.ifEmpty { "Google sign-in failed" })
        }
    }

    /**
     * Password grant through AuthSession, then the user's account details. The result is the
     * FullAuthToken LoginCoroutine branches on: MFA, create-password flow, success or error.
     */
    fun performLogin(
        email: String,
        password: String,
        context: Context,
        reCaptchaToken: String,
        rememberMe: Boolean,
        prefs: PreferenceStore
    ): Any {
        val token = AuthSession().authenticate(activity, "email", "", email, password)
        if (!token.success || token.isMfaEnabled) {
            return token
        }
        prefs.putValue(rememberMe, "remember_me")
        prefs.putValue("email", "login_provider")
        return completeLogin(token)
    }

    /**
     * Loads the signed-in user's account (InteractionApi.fetchAccountList) and stores its fields;
     * the account's createPasswordFlow flag turns the result into the create-password flow.
     */
    private fun completeLogin(token: FullAuthToken): FullAuthToken {
        try {
            val response = InteractionApi.fetchAccountList(token.token)
            if (response.responseStatusCode != 200) {
                token.success = false
                token.errorMessage = "Login doesn't exist"
                return token
            }
            val data = JSONObject(response.responseData).getJSONObject("data")
            val values = HashMap<String, Any>()
            values["id"] = data.optString("id")
            values["first_name"] = data.optString("firstName")
            values["last_name"] = data.optString("lastName")
            values["user_login"] = data.optString("login")
            values["brand_id"] = data.optString("brandID").trim()
            val linkedAccounts = data.optJSONArray("linkedAccounts")
            if (linkedAccounts != null && linkedAccounts.length() > 0) {
                values["account_id"] = linkedAccounts.getString(0)
                if (!loginPrefs.contains("asset_account_id")) {
                    values["asset_account_id"] = linkedAccounts.getString(0)
                }
            }
            val createPassword = data.optBoolean("createPasswordFlow", false)
            values["is_create_password_flow_enabled"] = createPassword
            values["user_logged_in"] = !createPassword
            authPrefs.saveMap(values)
            // As the second factor's path (TwoFactorAuthActivity) and UpdatePasswordCoroutine: the
            // user's role, which More reads; a missing role is skipped.
            val role = ApiRequests.getMyRole(token.token)
            if (role.responseStatusCode == 200) {
                JSONObject(role.responseData).optJSONObject("data")?.optJSONObject("role")?.optString("role")?.ifEmpty { null }?.let { saveUserRole(it) }
            }
            // The modules the login chain enables (TwoFactorAuthActivity.onLoginResponse): chat,
            // and the inbox for the supported brands.
            val modules = ModuleJDO()
            modules.setChatModule(true)
            modules.setInboxModule(values["brand_id"] in listOf(R.string.AnywhereWorks,
                    R.string.AnywhereWorksUk, R.string.AnywhereWorksCa).map { activity.getString(it) })
            ModuleStore(activity).saveModules(modules)
            token.isNewPasswordFlow = createPassword
        } catch (e: Exception) {
            SentryReporter.reportException(e)
            token.success = false
            token.errorMessage = "Error occurred Please try again"
        }
        return token
    }

    /** Signed in: on to the first sync, leaving the login screen. */
    fun onLoginSuccess(rememberMe: Boolean) {
        authPrefs.putValue(rememberMe, "remember_me")
        authPrefs.putValue(true, "user_logged_in")
        // As after the second factor (TwoFactorValidationCallback): the brand's support contact.
        ChatSupportContactFetcher(activity).fetchChatSupportContact()
        // As after the second factor (VerifyOtpResultHandler): the voice client registers, which
        // stores the user's business numbers that the main screen's calls tab reads.
        VoiceClient.register(activity, VoiceClientInitJDO(loginPrefs.getString("id", ""), loginPrefs.getString("user_login", ""),
                activity.getString(R.string.app_name), loginPrefs.getString("brand_id", activity.getString(R.string.brand_id)),
                loginPrefs.getString("account_id", ""), loginPrefs.getString("firebase_token", ""),
                loginPrefs.getString("asset_account_id", "")), loginPrefs.getString("fullAuth_accessToken", ""), null)
        activity.showLoader(activity, false)
        activity.startActivity(Intent(activity, SyncActivity::class.java).putExtra("should_start_service", true))
        activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        activity.finish()
    }

    fun saveUserRole(role: String) {
        authPrefs.putValue(role, "user_role")
    }

    /** The create-password flow left open (e.g. the app was closed in it) comes back on start. */
    fun checkLoggedOutState() {
        if (loginPrefs.getBoolean("is_create_password_flow_enabled", false) && passwordDialog?.isShowing != true) {
            showPasswordDialog(loginPrefs.getBoolean("remember_me", false), loginPrefs.getString("user_login", "") ?: "")
        }
    }

    /**
     * "Create new password" dialog of the forced flow: new password and confirmation; the button
     * is enabled while validatePassword holds and submits through BottomSheetClickListener.
     */
    fun showPasswordDialog(fromSaved: Boolean, email: String) {
        activity.showLoader(activity, false)
        val dialog = Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar)
        dialog.setContentView(R.layout.activity_change_password)
        dialog.setCancelable(false)
        dialog.requireViewById<EditText>(R.id.new_password_input).addTextChangedListener(TextChangeWatcher(this))
        dialog.requireViewById<EditText>(R.id.confirm_password_input).addTextChangedListener(TextChangeWatcherSecond(this))
        val submit = dialog.requireViewById<Button>(R.id.btn_change_password)
        submit.isEnabled = false
        submit.setOnClickListener(BottomSheetClickListener(this, dialog, fromSaved, email))
        dialog.requireViewById<View>(R.id.back_menu_icon).setOnClickListener { dialog.dismiss() }
        passwordDialog = dialog
        dialog.show()
    }

    /**
     * At least 8 characters with a letter and a digit, and the confirmation equal; the submit
     * button follows the result.
     */
    fun validatePassword(): Boolean {
        val dialog = passwordDialog ?: return false
        val password = dialog.requireViewById<EditText>(R.id.new_password_input).text.toString()
        val confirm = dialog.requireViewById<EditText>(R.id.confirm_password_input).text.toString()
        val valid = password.length >= 8 && password.any { it.isDigit() } && password.any { it.isLetter() } && password == confirm
        dialog.requireViewById<Button>(R.id.btn_change_password).isEnabled = valid
        return valid
    }

    /** Dials the help line of the SIM's country (UK, Canada, otherwise US). */
    fun callHelpLine(email: String) {
        val country = (activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso.uppercase()
        val number = when (country) {
            "GB" -> activity.getString(R.string.techSupportPhoneUK)
            "CA" -> activity.getString(R.string.techSupportPhoneCA)
            else -> activity.getString(R.string.techSupportPhoneUS)
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
        } catch (e: Exception) {
            activity.showToast(activity, "Call $number")
        }
    }

    fun openTermsAndConditions() {
        activity.startActivity(Intent(activity, TermsAndConditionActivity::class.java))
        activity.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    fun openForgotPassword(email: String) {
        activity.startActivity(Intent(activity, BrandingResetPasswordActivityNew::class.java).putExtra("email", email))
        activity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave)
    }

    private fun isConnected(): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    companion object {
        /** The create-password dialog's submit: sends the new password, then signs in with it. */
        @JvmStatic
        fun submitPassword(presenter: BrandingLoginPresenter, dialog: Dialog, fromSaved: Boolean, email: String) {
            if (!presenter.validatePassword()) return
            val password = dialog.requireViewById<EditText>(R.id.new_password_input).text.toString()
            presenter.scope.launch { presenter.updatePasswordCoroutine(password, dialog, email, fromSaved) }
        }

        /** The delayed quick Google prompt, for a Handler post. */
        @JvmStatic
        fun runDelayedTask(presenter: BrandingLoginPresenter) {
            presenter.quickLoginWithGoogle()
        }
    }
}
