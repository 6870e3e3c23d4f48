package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import com.synorix.api.model.mfa.MFAResponse

class WrongOtpHandler(
    private val dialog: Dialog,
    private val response: MFAResponse?,
    private val activity: TwoFactorAuthActivity,
) {
    fun run() {
        dialog.dismiss()
        // A wrong code highlights all six boxes, shows the incorrect-code text and offers resend
        // again.
        if (response != null && response.mfaCode.equals("mfa_wrong_otp")) {
            activity.setFocusedBackground(activity.mView1)
            activity.setFocusedBackground(activity.mView2)
            activity.setFocusedBackground(activity.mView3)
            activity.setFocusedBackground(activity.mView4)
            activity.setFocusedBackground(activity.mView5)
            activity.setFocusedBackground(activity.mView6)
            activity.mInCorrectOtpTextView.visibility = View.VISIBLE

            activity.mResendOTP.text = "Resend code"
            activity.mResendOTP.visibility = View.VISIBLE
        }else {
            // An expired session gets a fixed message. Any other code shows the server's message,
            // and resend is hidden.
            val dialogMessage =
                if (response!!.mfaCode.equals("mfa_session_expired")) "OTP has expired" else response.msg
            activity.mViewHelper.showOtpDialog(activity, dialogMessage)
            activity.mResendOTP.visibility = View.GONE
        }
    }
}
