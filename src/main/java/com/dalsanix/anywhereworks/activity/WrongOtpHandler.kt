/*
 * Handles a failed verification after dismissing the progress dialog. For the wrong-code error it
 * marks the entry as incorrect and offers a resend. For any other non-null response it shows a
 * dialog and hides the resend link. A null response only dismisses the dialog.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import app.chat.CallDialogs
import com.synorix.api.model.mfa.MFAResponse

class WrongOtpHandler(
    private val dialog: Dialog,
    private val response: MFAResponse?,
    private val activity: TwoFactorAuthActivity,
) {
    fun run() {
        dialog.dismiss()
        // Only the mfa_wrong_otp code keeps the user on the entry screen with all six underlines
        // highlighted.
        if (response != null && response.mfaCode.equals("mfa_wrong_otp")) {
            activity.highlightUnderline(activity.underline1)
            activity.highlightUnderline(activity.underline2)
            activity.highlightUnderline(activity.underline3)
            activity.highlightUnderline(activity.underline4)
            activity.highlightUnderline(activity.underline5)
            activity.highlightUnderline(activity.underline6)
            activity.statusTextView.apply { text = "Incorrect code" }.visibility = View.VISIBLE

            // The text is reset because a successful resend leaves this view showing "Code sent!".
            activity.resendOtpView.text = "Resend code"
            activity.resendOtpView.visibility = View.VISIBLE
        }else if (response != null) {
            val dialogMessage =
                if (response.mfaCode.equals("mfa_session_expired")) "OTP has expired" else response.msg
            CallDialogs.showOtpDialog(activity, dialogMessage)
            activity.resendOtpView.visibility = View.GONE
        }
    }
}
