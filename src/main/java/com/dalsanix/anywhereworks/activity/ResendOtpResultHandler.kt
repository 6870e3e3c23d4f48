package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.os.Handler
import android.view.View
import com.synorix.api.model.mfa.MFAResponse
import app.activity.tasks.ViewTaskRunnable

/**
 * Applies a resend outcome to the two-factor screen. The progress dialog is always dismissed
 * before any branch runs.
 */
class ResendOtpResultHandler(
    private val activity: TwoFactorAuthActivity,
    private val response: MFAResponse?,
    private val dialog: Dialog
) {

    fun run() {
        response.toString()
        dialog.dismiss()
        // A null response shows the limit-exceeded error and hides resend for good.
        if (response == null) {
            activity.mResendOTP.visibility = View.GONE
            activity.mExceedError.visibility = View.VISIBLE
            activity.mViewHelper.showOtpDialog(
                activity,
                "Exceeded your limit please try again later"
            )
        } else if (response.isOk) {
            activity.mResendOTP.text = "Code sent!"
            // The task runs two seconds after the "Code sent!" label appears.
            Handler().postDelayed(ViewTaskRunnable(activity, 2), 2000L)
        } else if (response.mfaCode.equals("mfa_otp_service_resend_exceeded")) {
            activity.mResendOTP.visibility = View.GONE
            activity.mViewHelper.showOtpDialog(activity, response.msg)
        } else {
            activity.mViewHelper.showOtpDialog(activity, response.msg)
            activity.mResendOTP.visibility = View.GONE
        }
    }
}
