/*
 * Runs one password-reset request and reports its outcome on the reset screen. It shows a progress
 * dialog and stores it on the view, then runs the presenter's companion requestPasswordReset on
 * the IO dispatcher. Back on the caller's dispatcher, it branches on the returned text. A match
 * logs a success event, dismisses the dialog with true, shows a confirmation toast and sets the
 * screen transition. Any other result logs a failure, dismisses with false and shows a retry
 * toast.
 */
package presenter

import app.chat.AnalyticsTracker
import com.dalsanix.anywhereworks.R
import contracts.DialogOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ForgotPasswordCoroutine(
    private val presenter: ForgotPasswordPresenter,
    private val email: String,
    private val brandId: String
) {

    suspend fun run() {
        val progressDialog = DialogOwner.DialogUtils
            .showProgressDialog(
                presenter.view,
                "Processing... ",
                presenter.activity
            )
        presenter.view.progressDialog = progressDialog
        // withContext keeps the blocking network call off the main dispatcher the presenter
        // launches on, so the dialog and toasts around it can touch views directly.
        val resultMessage = withContext(Dispatchers.IO) {
            ForgotPasswordPresenter.requestPasswordReset(presenter, email, brandId)
        }

        // This must equal requestPasswordReset's success string character for character; changing
        // either text sends every result down the failure branch.
        if (resultMessage == "Email sent. please check your inbox") {
            AnalyticsTracker.getInstance(presenter.activity).sendEvent("Forgot Password", "Success", "")

            DialogOwner.DialogUtils.dismissDialog(presenter.view, true, presenter.activity)
            presenter.view.showToast(
                presenter.activity,
                "Reset password link is sent to your mail."
            )
            presenter.activity.overridePendingTransition(
                R.anim.animation_enter,
                R.anim.animation_leave
            )
        } else {
            AnalyticsTracker.getInstance(presenter.activity).sendEvent("Forgot Password", "Failure", "")
            DialogOwner.DialogUtils.dismissDialog(presenter.view, false, presenter.activity)
            presenter.view.showToast(
                presenter.activity,
                "Please check your email id or try again."
            )
        }
    }
}
