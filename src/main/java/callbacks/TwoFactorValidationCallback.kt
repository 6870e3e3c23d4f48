/*
 * After the user is validated, dismisses the owning dialog and chooses the next screen from a
 * stored flag and the validation result. If the tour has not been shown yet, it opens the tour and
 * starts the initial sync service. Otherwise a validated caller goes to phone number verification,
 * also with the sync service, and anyone else goes to the sync screen. On every path it then
 * fetches the chat support contact, initialises chat and finishes the whole activity task, so the
 * chosen screen is left alone on the stack.
 */
package callbacks

import android.app.Dialog
import android.content.Intent
import chat.InternalChatWrapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity
import com.dalsanix.anywhereworks.service.InitialSyncService
import com.dalsanix.voiceclientsdk.AppConfig
import app.chat.ChatSupportContactFetcher as InviteUserManager
import app.chat.PreferenceStore

/**
 * onValidationCompleted needs a Dialog owner and a TwoFactorAuthActivity target.
 */
class TwoFactorValidationCallback(@JvmField val owner: Any?, @JvmField val target: Any?): AppConfig.UserValidationCompleteCallBack {

    override fun onValidationCompleted(isCallingValidated: Boolean) {
        owner as Dialog
        target as TwoFactorAuthActivity

        // The dialog is dismissed first, before any navigation starts.
        owner.dismiss()
        // A missing "tour_shown" key reads as false, so a first run goes to the tour regardless of
        // isCallingValidated.
        if (!PreferenceStore(target).preferences.getBoolean("tour_shown", false)) {
            target
                .startActivity(Intent(target, TourActivity::class.java)
                .putExtra("fromSettings", false))
            target.overridePendingTransition(R.anim.enter, R.anim.exit)
            target
                .startService(Intent(target, InitialSyncService::class.java))
        } else {
            if (isCallingValidated) {
                target.startActivity(Intent(target, PhoneNumberVerificationActivity::class.java)
                    .putExtra("is_sync_need", true))
                target.overridePendingTransition(R.anim.enter, R.anim.exit)
                target
                    .startService(Intent(target, InitialSyncService::class.java))
            } else {
                // This branch starts no service itself and instead passes "should_start_service"
                // to the sync screen.
                target.startActivity(Intent(target, SyncActivity::class.java).putExtra("should_start_service", true))
                target.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }

        InviteUserManager(target).fetchChatSupportContact()

        InternalChatWrapper.Companion.instance(target).initializeChat(true)
        // finishAffinity closes this activity and the ones below it in the same task, so back
        // navigation from the new screen does not return to two-factor auth.
        target.finishAffinity()
        target.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

}
