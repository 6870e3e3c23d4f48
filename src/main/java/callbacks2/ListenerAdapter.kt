package callbacks2

import androidx.credentials.playservices.HiddenActivity
import app.chat.BrandingChecker.BrandingCallback
import app.chat.InAppReviewHelper
import app.handler.RequestHandler
import app.media.parser.ParserInfo
import app.media.parser.BinarySearchSeeker.TimestampConverter
import app.media.util.MediaUtil
import app.request.Request
import app.request.RequestEvent
import com.dalsanix.anywhereworks.service.InitialSyncService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.perf.config.RemoteConfigManager
import com.google.firebase.remoteconfig.internal.d
import com.google.firebase.remoteconfig.internal.g_2
import io.sentry.Q_2
import io.sentry.android.replay.capture.w_2
import io.sentry.q1_2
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
) : TimestampConverter, Request.Listener, OnFailureListener, OnSuccessListener<Any?>,
    SuccessContinuation<Any?, Any?>, q1_2, OnCompleteListener<Any?>, BrandingCallback {

    /**
     * Converts a time in microseconds to a position using the adaptee's timescale.
     * Expects adaptee to be a ParserInfo with timescale and duration fields.
     *
     * @param duration Input time in microseconds
     * @return Position constrained between 0 and duration-1
     * @throws ClassCastException if adaptee is not ParserInfo
     */
    override fun toPosition(duration: Long): Long {
        // Scales microseconds to timescale units before clamping, e.g. 2,000,000 µs at timescale
        // 90,000 gives 180,000, then limited to the range 0..duration-1. Multiplying before
        // dividing keeps sub-second precision.
        with(adaptee as ParserInfo) {
            val position = (duration * timescale) / 1000000L
            return MediaUtil.constrainValue(position, 0L, this.duration - 1)
        }
    }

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
     * Handles Request.Listener callback.
     * Expects adaptee to be a RequestHandler.
     *
     * @param event Event data to handle
     * @throws ClassCastException if adaptee is not RequestHandler
     */
    override fun onEvent(event: RequestEvent) {
        RequestHandler.handleRequestEvent(adaptee as RequestHandler, event)
    }

    /**
     * Applies the value from the replay capture strategy to the given scope.
     *
     * @param scope The scope to update
     */
    override fun d(scope: Q_2) {
        // Throws ClassCastException if adaptee is not a w_2.
        val strategy = this.adaptee as w_2
        scope.g(strategy.c())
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
            6 -> InAppReviewHelper.resetReviewCounters(adaptee as InAppReviewHelper, task)
            else -> InitialSyncService.onFcmTokenComplete(adaptee as InitialSyncService, task)
        }
    }

    /**
     * Handles OnFailureListener callback.
     *
     * @param exception Exception to handle
     * @throws ClassCastException if adaptee is not HiddenActivity
     */
    override fun onFailure(exception: Exception) {
        HiddenActivity.`$r8$lambda$6h_9SR8cK3MImADhkyfzalXd_1Y`(adaptee as HiddenActivity, exception)
    }

    /**
     * Handles OnSuccessListener callback.
     *
     * @param result Result to handle
     * @throws ClassCastException if adaptee is not RemoteConfigManager
     */
    override fun onSuccess(result: Any?) {
        // A null result passes through, but any non-Boolean result throws ClassCastException.
        RemoteConfigManager.b(adaptee as RemoteConfigManager, result as Boolean?)
    }

    /**
     * Handles SuccessContinuation callback.
     *
     * @param result Result to continue with
     * @return Task<Any?> Task representing the continuation result
     * @throws ClassCastException if adaptee is not g_2.a_2
     */
    override fun then(result: Any?): Task<Any?> {
        with(adaptee as g_2.a_2) {
            // The cast to d only checks the type. The continuation ignores result and always
            // returns an already-completed task holding the adaptee itself.
            result as d
            return Tasks.forResult<Any?>(this)
        }
    }
}
