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
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.g_2
import helpers.InviteUserManager
import requests.Request
import sync.Guard
import java.util.Date

/**
 * Which interface is called decides the casts. execute needs CustomerCallLogPresenter and Request,
 * then needs g_2 and Date, and onValidationCompleted needs Dialog and TwoFactorAuthActivity.
 */
class TwoFactorValidationCallback(@JvmField val owner: Any?, @JvmField val target: Any?): AppConfig.UserValidationCompleteCallBack, Guard.CriticalSection,
    Continuation<Any?, Any?> {

    override fun execute(): Any? = CustomerCallLogPresenter.handleRequest(owner as CustomerCallLogPresenter, target as Request)

    override fun then(task: Task<Any?>): Any {
        g_2.a(owner as g_2, target as Date, task)
        // The same task is returned, so the chain continues with its original outcome.
        return task
    }

    override fun onValidationCompleted(isCallingValidated: Boolean) {
        owner as Dialog
        target as TwoFactorAuthActivity

        owner.dismiss()
        // If tour_shown is missing or false, the tour opens whatever isCallingValidated is, and
        // the initial sync service starts here.
        if (!TwoFactorAuthActivity.getPreferenceHelper(target).getPreferences().getBoolean("tour_shown", false)) {
            TwoFactorAuthActivity.getMContext(target)
                .startActivity(Intent(TwoFactorAuthActivity.getMContext(target), TourActivity::class.java)
                .putExtra("fromSettings", false))
            target.overridePendingTransition(R.anim.enter, R.anim.exit)
            TwoFactorAuthActivity.getMContext(target)
                .startService(Intent(TwoFactorAuthActivity.getMContext(target), InitialSyncService::class.java))
        } else {
            // Validated calling goes to phone verification and starts the sync service here.
            // Otherwise SyncActivity is handed should_start_service and this branch starts
            // nothing.
            if (isCallingValidated) {
                TwoFactorAuthActivity.getMContext(target).startActivity(Intent(TwoFactorAuthActivity.getMContext(target), PhoneNumberVerificationActivity::class.java)
                    .putExtra("is_sync_need", true))
                target.overridePendingTransition(R.anim.enter, R.anim.exit)
                TwoFactorAuthActivity.getMContext(target)
                    .startService(Intent(TwoFactorAuthActivity.getMContext(target), InitialSyncService::class.java))
            } else {
                TwoFactorAuthActivity.getMContext(target).startActivity(Intent(TwoFactorAuthActivity.getMContext(target), SyncActivity::class.java).putExtra("should_start_service", true))
                target.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }

        // This runs on every branch, after the next screen has been started.
        InviteUserManager(TwoFactorAuthActivity.getMContext(target)).fetchChatSupportContact()

        InternalChatWrapper.Companion.instance(TwoFactorAuthActivity.getMContext(target)).initializeChat(TwoFactorAuthActivity.getChatParameters(target))
        // finishAffinity also closes the activities below this one in the task, so back cannot
        // return to this screen.
        target.finishAffinity()
        target.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

}
