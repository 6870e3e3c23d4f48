/*
 * Acts on the result of code verification. It dismisses the dialog first. On success it builds a
 * VoiceClientInitJDO from stored preference values and the activity's verificationId, then
 * registers with VoiceClient. The outcome of that registration goes to a
 * TwoFactorValidationCallback that receives the same dialog and activity. On failure it only shows
 * the error message as a toast.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import callbacks.TwoFactorValidationCallback
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.Result
import com.dalsanix.voiceclientsdk.VoiceClient
import com.dalsanix.voiceclientsdk.jdos.VoiceClientInitJDO
import app.chat.CallDialogs

class VerifyOtpResultHandler(
    private val dialog: Dialog,
    private val result: Result,
    private val activity: TwoFactorAuthActivity
) {
    fun run() {
        dialog.dismiss()
        if (result.success) {

            // Missing preference keys default to the empty string, except brand_id, which falls
            // back to the R.string.pruid resource.
            val id = activity.preferences.getString("id", "")
            val user_login = activity.preferences.getString("user_login", "")
            val appName = activity.context.getString(2131951685)
            val brandId = activity.preferences.getString("brand_id", activity.context.getString(R.string.pruid))
            val account_borg_id = activity.preferences.getString("account_id", "")
            val verificationId = activity.verificationId
            val assetAccountId = activity.preferences.getString("asset_account_id", "")
            // The constructor arguments are positional, so reordering these values would pass them
            // into the wrong fields.
            val voiceClientInit = VoiceClientInitJDO(id, user_login, appName, brandId, account_borg_id, verificationId, assetAccountId)

            val IZ_WORKS_ACCESS_TOKEN_KEY = "fullAuth_accessToken"
            // If no full-auth token has been stored, an empty string is passed to register.
            val iz_works_access_token = activity.preferences.getString(IZ_WORKS_ACCESS_TOKEN_KEY, "")

            // This method ignores whether registration succeeds; the callback handles it.
            VoiceClient.register(
                activity.context,
                voiceClientInit,
                iz_works_access_token,
                TwoFactorValidationCallback(dialog, activity)
            )

        } else {
            CallDialogs.showToast(activity.context, result.errorMessage)
        }
    }
}
