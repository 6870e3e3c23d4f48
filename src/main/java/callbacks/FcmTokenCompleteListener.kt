package callbacks

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Hands the finished FCM token fetch to the screen that asked for it; kind says which screen
 * target is (1: BrandingLoginActivity).
 */
class FcmTokenCompleteListener(@JvmField val target: Any?, @JvmField val kind: Int) :
    OnCompleteListener<String> {

    override fun onComplete(task: Task<String>) {
        when (kind) {
            1 -> (target as BrandingLoginActivity).onFcmTokenComplete(task)
            else -> throw IllegalArgumentException("Unknown FCM token listener kind $kind")
        }
    }
}
