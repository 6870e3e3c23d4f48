package app.activity.tasks

import presenter.BrandingLoginPresenter as BrandingLoginPresenterImpl
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity

/**
 * kind selects the cast applied to target and the call made on it. Any kind outside 0 to 2 does
 * nothing.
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
            2 -> (target as TwoFactorAuthActivity).resendOtpView.text = "Resend code"
        }
    }
}
