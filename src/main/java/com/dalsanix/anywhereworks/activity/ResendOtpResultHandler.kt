/*
 * Shows the result of a resend-code request on the two-factor screen. It first closes the progress
 * dialog, then takes one of four branches: a null response, a successful response, the
 * resend-limit error code, or any other error. Every branch except success hides the resend link
 * and shows a dialog.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.os.Handler
import android.view.View
import app.chat.CallDialogs
import com.synorix.api.model.mfa.MFAResponse
import app.activity.tasks.ViewTaskRunnable

class ResendOtpResultHandler(
    private val activity: TwoFactorAuthActivity,
    private val response: MFAResponse?,
    private val dialog: Dialog
) {

    fun run() {
        response.toString()
        dialog.dismiss()
        // A null response is treated as the limit being reached, so the status line and the dialog
        // both show the fixed limit message.
        if (response == null) {
            activity.resendOtpView.visibility = View.GONE
            activity.statusTextView.apply { text = "Exceeded your limit please try again later" }.visibility = View.VISIBLE
            CallDialogs.showOtpDialog(
                activity,
                "Exceeded your limit please try again later"
            )
        } else if (response.isOk) {
            activity.resendOtpView.text = "Code sent!"
            // Handler() binds to the calling thread's looper, which here is the main thread
            // because ResendOtpRequest switches to Dispatchers.Main before calling run.
            Handler().postDelayed(ViewTaskRunnable(activity, 2), 2000L)
        } else if (response.mfaCode.equals("mfa_otp_service_resend_exceeded")) {
            activity.resendOtpView.visibility = View.GONE
            CallDialogs.showOtpDialog(activity, response.msg)
        } else {
            // This branch does the same as the one above but in a different order, and it also
            // covers any other error code.
            CallDialogs.showOtpDialog(activity, response.msg)
            activity.resendOtpView.visibility = View.GONE
        }
    }
}
