package com.dalsanix.anywhereworks.activity

import app.chat.AuthSession
import app.chat.PreferenceStore
import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun verifyOtpContinuation(
    dialog: Dialog?,
    activity: TwoFactorAuthActivity
) {
    val otp = StringBuilder().apply {
        append(activity.mOTPEt1.text)
        append(activity.mOTPEt2.text)
        append(activity.mOTPEt3.text)
        append(activity.mOTPEt4.text)
        append(activity.mOTPEt5.text)
        val smsOTP6FromET = activity.mOTPEt6.text.toString()
        // Only the sixth field has spaces removed and is trimmed; the first five are appended
        // exactly as typed.
        val rep: String = smsOTP6FromET.replace(" ", "")
        append(rep.trim())
    }.toString()
    val mfaResponse = AuthSession.verifyOtp(otp)
    if (mfaResponse == null || !mfaResponse.isOk) {
        // A null response and a not-ok response both go to the wrong-OTP handler on the main
        // thread, and no tokens are stored.
        withContext(Dispatchers.Main) { wrongOtpHandler(dialog, mfaResponse, activity) }
        return
    }
    val finalMfaResponse = mfaResponse
    withContext(Dispatchers.Main) { verifyingOtpUiUpdate(dialog, activity) }
    val tokenResponse = finalMfaResponse.oauthAccessToken
    val preferenceStore = PreferenceStore(activity)
    // commit() writes synchronously, so the tokens are saved before loginWithMfaResponse runs.
    preferenceStore.preferences.edit()
        .putString("fullAuth_refreshToken", tokenResponse.refreshToken)
        .putString("fullAuth_accessToken", tokenResponse.accessToken)
        .putLong("access_token_expires_at", tokenResponse.expires)
        .commit()
    val result = activity.loginWithMfaResponse(finalMfaResponse)
    withContext(Dispatchers.Main) { verifyOtpResultHandler(dialog, result, activity) }
}
