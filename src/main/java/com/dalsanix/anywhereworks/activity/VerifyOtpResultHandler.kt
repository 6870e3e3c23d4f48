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
    /**
     * The dialog is dismissed first. On success it is still handed to the registration callback.
     */
    fun run() {
        dialog.dismiss()
        if (result.success) {

            // Preference values that are not stored come back as empty strings, not null.
            val id = activity.mPreference.getString("id", "")
            val user_login = activity.mPreference.getString("user_login", "")
            val appName = activity.mContext.getString(2131951685)
            // The brand id falls back to the pruid string resource when none is stored.
            val brandId = activity.mPreference.getString("brand_id", activity.mContext.getString(R.string.pruid))
            val account_borg_id = activity.mPreference.getString("account_id", "")
            val verificationId = activity.getVerificationId()
            val assetAccountId = activity.mPreference.getString("asset_account_id", "")
            val joService = VoiceClientInitJDO(id, user_login, appName, brandId, account_borg_id, verificationId, assetAccountId)

            val IZ_WORKS_ACCESS_TOKEN_KEY = "fullAuth_accessToken"
            val iz_works_access_token = activity.mPreference.getString(IZ_WORKS_ACCESS_TOKEN_KEY, "")

            // The outcome of registration arrives through TwoFactorValidationCallback, not here.
            VoiceClient.register(
                activity.mContext,
                joService,
                iz_works_access_token,
                TwoFactorValidationCallback(dialog, activity)
            )

        } else {
            // On failure only a toast is shown, so the entered code stays on screen.
            CallDialogs.showToast(activity.mContext, result.errorMessage)
        }
    }
}
