package app.activity.tasks

import androidx.lifecycle.ComputableLiveData
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.RoomTrackingLiveData
import presenter.BrandingLoginPresenter as BrandingLoginPresenterImpl
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity

/**
 * kind selects the cast applied to target and the call made on it. Any kind outside 0 to 5 falls
 * to the last branch, so target must match that cast.
 */
class ViewTaskRunnable(
    val target: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> BrandingLoginPresenterImpl.runDelayedTask(target as BrandingLoginPresenterImpl)
            1 -> DirectoryActivity.runDelayedTask(target as DirectoryActivity)
            // This touches a view directly, so it has to run on the thread that owns the
            // activity's views.
            2 -> TwoFactorAuthActivity.getResendOtpView(target as TwoFactorAuthActivity).text = "Resend code"
            3 -> ComputableLiveData.a(target as ComputableLiveData<*>)
            4 -> MultiInstanceInvalidationClient.a(target as MultiInstanceInvalidationClient)
            5 -> RoomTrackingLiveData.a(target as RoomTrackingLiveData<*>)
            else -> io.sentry.android.core.performance.f.a(target as io.sentry.android.core.performance.f)
        }
    }
}
