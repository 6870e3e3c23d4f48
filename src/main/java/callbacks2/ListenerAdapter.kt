package callbacks2

import app.chat.BrandingChecker.BrandingCallback
import app.chat.InAppReviewHelper
import com.dalsanix.anywhereworks.service.InitialSyncService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import presenter.CompanyDetailsPresenter

/**
 * Adapter that implements multiple callback interfaces by delegating method calls to a contained object.
 *
 * @property adaptee The object that handles the actual callback methods
 * @property callbackType Selects the target of [onComplete]
 */
class ListenerAdapter(
    @JvmField val adaptee: Any,
    @JvmField val callbackType: Int
) : OnCompleteListener<Any?>, BrandingCallback {

    /**
     * Handles branding result callback.
     * Expects adaptee to be a CompanyDetailsPresenter.
     *
     * @param pResult Boolean result of branding check
     * @throws ClassCastException if adaptee is not CompanyDetailsPresenter
     */
    override fun onResult(pResult: Boolean) {
        adaptee as CompanyDetailsPresenter
    }

    /**
     * Handles OnCompleteListener callback.
     *
     * @param task Task to complete
     * @throws ClassCastException if adaptee is not InAppReviewHelper (type 6) or InitialSyncService
     */
    override fun onComplete(task: Task<Any?>) {
        // Only 6 selects InAppReviewHelper. Every other value, including unexpected ones, goes to
        // InitialSyncService, so a mismatched adaptee fails at the cast.
        when (this.callbackType) {
            6 -> (adaptee as InAppReviewHelper).resetReviewCounters(task)
            else -> InitialSyncService.handleFcmTokenResult(adaptee as InitialSyncService, task)
        }
    }
}
