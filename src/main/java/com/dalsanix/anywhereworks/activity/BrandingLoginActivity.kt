/*
 * Runs the branded login screen: email and password entry, Google sign-in, FCM token capture and
 * three text links, all handing their work to a BrandingLoginPresenter. onCreate inflates the
 * form, wires the listeners, builds the presenter and then calls quickLoginWithGoogle. onStart
 * asks the presenter to check the logged-out state. The Google button shares signingIn,
 * fallbackStarted and resumedFromFallback with onPause and onResume, and these flags decide
 * whether a pending credential request gets cancelled. The companion functions forward to the
 * instance handlers.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import callbacks.FcmTokenCompleteListener
import app.chat.PreferenceStore
import app.chat.SentryReporter
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import contracts.DialogOwner
import app.binding.FormBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.listeners.ActionClickRouter
import app.listeners.ActivityClickRouter
import app.listeners.BrandingEditorActionListener
import app.listeners.CommonActivityClickRouter
import presenter.BrandingLoginPresenter

/**
 * A login screen that offers login via email/password.
 */
class BrandingLoginActivity : AppCompatActivity(), View.OnClickListener, DialogOwner {

    /**
     * Wraps the app preferences. mPreference is its SharedPreferences, which is read for the
     * credential_manager_fallback_enabled flag and written with the FCM token.
     */
    private lateinit var mPreferenceHelper: PreferenceStore
    private lateinit var mPreference: SharedPreferences

    fun showToast(pContext: Context, pToastValue: String) =
        DialogOwner.DialogUtils.showToast(pContext, pToastValue)

    fun showLoader(pContext: Context, show: Boolean) =
        DialogOwner.DialogUtils.dismissDialog(this, false, pContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityBrandingLoginBinding = buildBinding()
        setContentView(activityBrandingLoginBinding.getRootLayout())
        // Preferences are set up before bindActions, because the FCM callback writes the token
        // into mPreference.
        mPreferenceHelper = PreferenceStore(this)
        mPreference = mPreferenceHelper.preferences

        setViewStates(activityBrandingLoginBinding)
        bindActions(activityBrandingLoginBinding)
        setTextViews(activityBrandingLoginBinding)
        mPreferenceHelper.putValue(true, "is_well_received_enable")
        // The presenter must exist before onStart, which calls checkLoggedOutState on it, and
        // before any listener that forwards to it can fire.
        mBrandingLoginPresenter = BrandingLoginPresenter(this, this)
        trackPasswordFieldInteraction(activityBrandingLoginBinding)
        setTextViewClickActions(activityBrandingLoginBinding)
        // This runs on every onCreate, with no tap from the user.
        mBrandingLoginPresenter.quickLoginWithGoogle()
    }

    private lateinit var activityBrandingLoginBinding: FormBinding
    private lateinit var mBrandingLoginPresenter: BrandingLoginPresenter
    /**
     * Only results with this code clear both input fields in onActivityResult, and other codes are
     * ignored.
     */
    private val requestCode = 1004
    private var mDialog: Dialog? = null
    override fun getDialog(): Dialog? = mDialog
    override fun setDialog(dialog: Dialog?) { mDialog = dialog }
    /**
     * Holds the timer that cancels the presenter's credential request 5 seconds after a Google
     * tap; each tap that starts a new timer replaces it.
     */
    private var credentialJob: Job? = null
    /**
     * onResume sets this when the screen comes back while a Google sign-in is pending. Only
     * resetGoogleSignInProgress clears it.
     */
    private var resumedFromFallback = false
    /**
     * True from a Google tap (with the fallback off) until one of three things happens: the
     * onPause check cancels, the 5-second reset at the end of onClick runs, or
     * resetGoogleSignInProgress runs.
     */
    private var fallbackStarted = false
    private fun trackPasswordFieldInteraction(binding: FormBinding) {
        binding.inputTwo.setOnEditorActionListener(BrandingEditorActionListener(this))
    }

    override fun onPause() {
        super.onPause()
        // Without the credential manager fallback, a started Google sign-in is cancelled
        // shortly after pausing unless the screen has been resumed since
        if (!mPreference.getBoolean("credential_manager_fallback_enabled",false)) {
            // The 200 ms wait lets onResume set resumedFromFallback first, so a quick pause and
            // resume keeps the request alive.
            CoroutineScope(Dispatchers.Main).launch {
                     delay(200)
                if (fallbackStarted && !resumedFromFallback) {
                    mBrandingLoginPresenter.cancelCredentialJob()
                    // Cleared so that later pauses do not cancel again.
                    fallbackStarted = false
                }
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Marks only the resumes that happen while a Google sign-in is pending.
        if (!mPreference.getBoolean("credential_manager_fallback_enabled",false) && fallbackStarted) {
            resumedFromFallback = true
        }
    }
    private fun setTextViewClickActions(binding: FormBinding) {
     binding.labelTwo.setOnClickListener(ActivityClickRouter(this, 2))
     binding.labelThree.setOnClickListener(ActionClickRouter(this, 2))
     binding.labelOne.setOnClickListener(CommonActivityClickRouter(this, 1))
    }

    override fun onStart() {
        super.onStart()
        mBrandingLoginPresenter.checkLoggedOutState()
    }

    private fun buildBinding(): FormBinding = FormBinding.inflate(layoutInflater)

    private fun setViewStates(binding: FormBinding) {
        binding.submitButton.setOnClickListener(this)
        binding.buttonBar.setOnClickListener(this)
    }

    private fun bindActions(binding: FormBinding) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(FcmTokenCompleteListener(this, 1))
    }

    private fun setTextViews(binding: FormBinding) {

        // The bold range covers only the trailing link text. "Need help? " is 11 characters and
        // "Call Us" is 7, so the span runs from 11 to 18.
        val helpSpannable = SpannableStringBuilder()
        helpSpannable.append("Need help? ")
        helpSpannable.append("Call Us")
        helpSpannable.setSpan(StyleSpan(Typeface.BOLD), helpSpannable.length - "Call Us".length, helpSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.labelThree.setText(helpSpannable)

        // Same pattern: the 27-character lead-in stays plain and characters 27 to 42, "Terms &
        // Privacy", are bold. EXCLUSIVE_EXCLUSIVE keeps any text appended later out of the bold
        // span.
        val spannable = SpannableStringBuilder()
        spannable.append("By logging in you agree to ")
        spannable.append("Terms & Privacy")
        spannable.setSpan(StyleSpan(Typeface.BOLD), spannable.length - "Terms & Privacy".length, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.labelOne.setText(spannable)

    }

    /**
     * On failure, two reports go to Sentry and nothing is stored, so any earlier firebase_token
     * value stays. On success, the token overwrites the stored one through an asynchronous apply.
     */
    fun onFcmTokenComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            SentryReporter.SentryEvents.sendEventWithUser(SentryReporter.SentryEvents.buildEvent("FCM registration token failed", "FCMTokenError", "FCMToken"))
            SentryReporter.SentryEvents.captureException(Exception("Fetching FCM registration token failed"))
            task.exception
        } else {
            // Get new Instance ID token
            val token = task.result as String
            mPreference.edit().putString("firebase_token", token).apply()
        }
    }

    fun onCallUs() {
        // Passes the trimmed email field, which may be empty.
        mBrandingLoginPresenter.callHelpLine(activityBrandingLoginBinding.inputOne.text.toString().trim())
    }

    fun onTermsAndPrivacy() {
        mBrandingLoginPresenter.openTermsAndConditions()
    }

    fun onForgotPassword() {
        // Unlike the login calls, this passes the email text untrimmed.
        mBrandingLoginPresenter.openForgotPassword(activityBrandingLoginBinding.inputOne.text.toString())
    }

    /**
     * Returns true only for the Done key, which tells the editor the action was handled. Any other
     * action id returns false and is left to the default handling.
     */
    fun onEditorAction(pActionId: Int) = when (pActionId) {
        EditorInfo.IME_ACTION_DONE -> {
            mBrandingLoginPresenter.loginWithEmail(activityBrandingLoginBinding.inputOne.text.toString().trim(), activityBrandingLoginBinding.inputTwo.text.toString())
            true
        }
        else -> false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            this.requestCode -> {
                activityBrandingLoginBinding.inputOne.setText("")
                activityBrandingLoginBinding.inputTwo.setText("")
            }
        }
    }

    /**
     * Guards the Google button. It is true from a tap until the 5-second reset or resetClickState,
     * and taps in between are dropped.
     */
    private var signingIn = false

    /** Lets the Google button take taps again. */
    fun resetClickState() {
        signingIn = false
    }

    /** Ends a pending Google sign-in attempt, so a later onPause cancels nothing. */
    fun resetGoogleSignInProgress() {
        fallbackStarted = false
        resumedFromFallback = false
    }

    companion object {
        /** BrandingEditorActionListener on the password field. */
        @JvmStatic
        fun onEditorDone(activity: BrandingLoginActivity, actionId: Int): Boolean = activity.onEditorAction(actionId)

        /** labelTwo, the "Forgot password?" link (ActivityClickRouter kind 2). */
        @JvmStatic
        fun onUsernameChanged(activity: BrandingLoginActivity) = activity.onForgotPassword()

        /** labelThree, "Need help? Call Us" (ActionClickRouter kind 2). */
        @JvmStatic
        fun onUsernameSubmitted(activity: BrandingLoginActivity) = activity.onCallUs()

        /** labelOne, "Terms & Privacy" (CommonActivityClickRouter kind 1). */
        @JvmStatic
        fun onForgotPassword(activity: BrandingLoginActivity) = activity.onTermsAndPrivacy()
    }

    override fun onClick(pView: View) {
        when (pView.id) {
            activityBrandingLoginBinding.submitButton.id -> {
                // The email is trimmed, but the password is sent exactly as typed.
                mBrandingLoginPresenter.loginWithEmail(activityBrandingLoginBinding.inputOne.text.toString().trim(), activityBrandingLoginBinding.inputTwo.text.toString())
            }
            activityBrandingLoginBinding.buttonBar.id -> {
                if (signingIn) return
                signingIn = true

                mBrandingLoginPresenter.loginWithGoogle()

                // The cancel timer and the pause tracking run only when the fallback preference is
                // off.
                if (!mPreference.getBoolean("credential_manager_fallback_enabled", false)) {
                    fallbackStarted = true
                    // Cancels any earlier timer, so only one cancel is scheduled at a time.
                    credentialJob?.cancel()
                    credentialJob = CoroutineScope(Dispatchers.Main).launch {
                                delay(5 * 1000 /*delay for 5 seconds*/)
                                mBrandingLoginPresenter.cancelCredentialJob()
                    }
                }
                // Runs whatever the preference says. After 5 seconds the button takes taps again
                // and pause tracking ends, even if sign-in is still going. Example: with the
                // fallback off and a tap at t=0, both coroutines fire near t=5 s; one cancels the
                // credential request and the other clears the flags.
                CoroutineScope(Dispatchers.Main).launch {
                        delay(5 * 1000 /*delay for 5 seconds*/)
                        signingIn = false
                        fallbackStarted = false
                    }
            }
        }
    }




}
