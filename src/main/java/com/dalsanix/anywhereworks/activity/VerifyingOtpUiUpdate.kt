/*
 * Switches the two-factor screen into its verifying state. It sets the dialog's progress text,
 * hides the resend link, shows "Verified" in the status line and clears the highlight from all six
 * digit underlines.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.dalsanix.anywhereworks.R

class VerifyingOtpUiUpdate(
    private val dialog: Dialog,
    private val activity: TwoFactorAuthActivity,
) {
    fun run() {
        // The !! throws if the dialog's layout has no view with this id.
        val messageTextView = dialog.findViewById<TextView>(R.id.syncProgressText)!!
        messageTextView.text = "Authenticating.."
        activity.resendOtpView.visibility = View.GONE
        // The status view is hidden and then shown again on the next line, so it ends up visible.
        activity.statusTextView.visibility = View.GONE
        activity.statusTextView.apply { text = "Verified" }.visibility = View.VISIBLE
        // This undoes the highlighting that WrongOtpHandler applies to the same six underlines.
        activity.resetUnderline(activity.underline1)
        activity.resetUnderline(activity.underline2)
        activity.resetUnderline(activity.underline3)
        activity.resetUnderline(activity.underline4)
        activity.resetUnderline(activity.underline5)
        activity.resetUnderline(activity.underline6)
    }
}
