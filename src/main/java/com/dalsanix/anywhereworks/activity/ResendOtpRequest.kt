package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import com.synorix.api.model.mfa.MFAResponse
import app.chat.AuthSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResendOtpRequest(
    private val dialog: Dialog,
    private val activity: TwoFactorAuthActivity
) {

    // Requests a new code, then reports the outcome on the main thread
    suspend fun run() {
        // The handler reads a null result as the resend limit being reached.
        val result: MFAResponse? = AuthSession.resendOtp()
        withContext(Dispatchers.Main) {
            ResendOtpResultHandler(activity, result, dialog).run()
        }
    }
}
