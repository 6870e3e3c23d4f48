package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.dalsanix.anywhereworks.R

class VerifyingOtpUiUpdate(
    private val dialog: Dialog,
    private val activity: TwoFactorAuthActivity,
) {
    /**
     * Puts the screen into its authenticating state: resend and incorrect-code text hidden,
     * verified label shown.
     */
    fun run() {
        val messageTextView = dialog.findViewById(R.id.message) as TextView
        messageTextView.text = "Authenticating.."
        activity.mResendOTP.visibility = View.GONE
        activity.mInCorrectOtpTextView.visibility = View.GONE
        activity.mVerifiedTV.visibility = View.VISIBLE
        // All six code boxes go back to the unfocused background, undoing the highlight that a
        // wrong code applies.
        activity.setUnfocusedBackground(activity.mView1)
        activity.setUnfocusedBackground(activity.mView2)
        activity.setUnfocusedBackground(activity.mView3)
        activity.setUnfocusedBackground(activity.mView4)
        activity.setUnfocusedBackground(activity.mView5)
        activity.setUnfocusedBackground(activity.mView6)
    }
}
