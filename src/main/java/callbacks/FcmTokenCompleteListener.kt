package callbacks

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Hands the result of FirebaseMessaging's token request to the screen that asked for it. kind
 * selects the screen: 1 is BrandingLoginActivity, which stores the token as "firebase_token".
 */
class FcmTokenCompleteListener(@JvmField val target: Any?, @JvmField val kind: Int) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        when (kind) {
            1 -> (target as BrandingLoginActivity).onFcmTokenComplete(task)
            else -> throw IllegalStateException("unknown FCM token listener kind $kind")
        }
    }
}
