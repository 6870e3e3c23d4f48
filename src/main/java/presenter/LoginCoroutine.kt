/*
 * Performs an email and password login off the main thread and routes the user by the state of the
 * returned token. It shows an "Authenticating" dialog and hands it to the login activity. On the
 * IO dispatcher it initializes Sentry for this user and calls performLogin. The result is cast to
 * FullAuthToken. Any exception along the way, including a failed cast, hides the loader and shows
 * a generic failure toast.
 */
package presenter

import android.content.Intent
import app.chat.EncryptedPrefsProvider
import app.chat.SentryReporter
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.FullAuthToken
import contracts.DialogOwner
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginCoroutine(
    private val presenter: BrandingLoginPresenter,
    private val isRememberMeChecked: Boolean,
    private val email: String,
    private val password: String,
    private val reCaptchaToken: String
) {

    suspend fun run() {
        // The email doubles as the user ID given to the Sentry configuration.
        val userId: String = email
        val dialog = DialogOwner.DialogUtils.showProgressDialog(
            presenter.view as BrandingLoginActivity,
            "Authenticating",
            presenter.activity
        )
        (presenter.view as BrandingLoginActivity).setDialog(dialog)
        try {
            val activity = presenter.activity

            val tokenResult = withContext(Dispatchers.IO) {
                val encryptedPrefs = EncryptedPrefsProvider(AWApplication.appContext).encryptedPrefs
                // Sentry is initialized with this user's options before the login call, so errors
                // raised during performLogin are captured under that configuration.
                SentryAndroid.init(activity, AndroidLogger(), SentryOptionsConfigurer(encryptedPrefs, userId))
                presenter.performLogin(
                    email,
                    password,
                    activity,
                    reCaptchaToken,
                    isRememberMeChecked,
                    presenter.authPrefs
                )
            }

            // A result of any other type throws ClassCastException here, which the catch below
            // turns into the generic failure toast.
            val token = tokenResult as FullAuthToken

            // Branch order matters: the new-password flow wins over MFA, and MFA wins over plain
            // success.
            when {
                token.isNewPasswordFlow -> {
                    presenter.showPasswordDialog(isRememberMeChecked, email)
                }

                token.isMfaEnabled -> {
                    (presenter.view as BrandingLoginActivity).showLoader(presenter.activity, false)
                    val intent = Intent(presenter.activity, TwoFactorAuthActivity::class.java)
                        .putExtra("email", email)
                    // MFA still opens when success is false. The error message is then forwarded
                    // so the two-factor screen can show it.
                    if (!token.success) {
                        intent.putExtra("mfa_error", token.errorMessage)
                    }
                    // The result returns to the activity's onActivityResult under request code
                    // 1004.
                    presenter.activity.startActivityForResult(intent, 1004)
                }

                token.success -> {
                    presenter.onLoginSuccess(isRememberMeChecked)
                }

                else -> {
                    (presenter.view as BrandingLoginActivity).showLoader(presenter.activity, false)
                    val message = token.errorMessage
                    (presenter.view as BrandingLoginActivity).showToast(presenter.activity, message)
                }
            }

        } catch (e: Exception) {
            SentryReporter.reportException(e)
            e.printStackTrace()
            (presenter.view as BrandingLoginActivity).showLoader(presenter.activity, false)
            (presenter.view as BrandingLoginActivity).showToast(presenter.activity, "Login failed. Please try again.")
        }
    }
}
