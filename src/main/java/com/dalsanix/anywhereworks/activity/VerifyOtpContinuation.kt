/*
 * Builds the code from six digit fields and verifies it; on success it stores the tokens and
 * passes the login result to the UI. A null or failed response goes to WrongOtpHandler and stops
 * there. Every UI step switches to Dispatchers.Main, while verification and storage run on the
 * caller's dispatcher.
 */
package com.dalsanix.anywhereworks.activity

import app.chat.AuthSession
import app.chat.PreferenceStore
import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun verifyOtpContinuation(
    dialog: Dialog,
    activity: TwoFactorAuthActivity
) {
    val otp = StringBuilder().apply {
        append(activity.otpDigit1.text)
        append(activity.otpDigit2.text)
        append(activity.otpDigit3.text)
        append(activity.otpDigit4.text)
        append(activity.otpDigit5.text)
        val smsOTP6FromET = activity.otpDigit6.text.toString()
        // Only the sixth field has spaces removed, so " 7" there becomes "7".
        append(smsOTP6FromET.replace(" ", "").trim())
    }.toString()
    val mfaResponse = AuthSession.verifyOtp(otp)
    if (mfaResponse == null || !mfaResponse.isOk) {
        withContext(Dispatchers.Main) { WrongOtpHandler(dialog, mfaResponse, activity).run() }
        return
    }
    withContext(Dispatchers.Main) { VerifyingOtpUiUpdate(dialog, activity).run() }
    val tokenResponse = mfaResponse.oauthAccessToken
    val preferenceStore = PreferenceStore(activity)
    // commit writes synchronously, so the tokens are saved before onLoginResponse runs.
    preferenceStore.preferences.edit()
        .putString("fullAuth_refreshToken", tokenResponse.refreshToken)
        .putString("fullAuth_accessToken", tokenResponse.accessToken)
        .putLong("access_token_expires_at", tokenResponse.expires)
        .commit()
    val result = activity.onLoginResponse(mfaResponse)
    withContext(Dispatchers.Main) { VerifyOtpResultHandler(dialog, result, activity).run() }
}
