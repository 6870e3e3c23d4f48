package callbacks

import android.view.View
import androidx.credentials.playservices.HiddenActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.fragment.CustomerCallLogFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import events.Event
import events.EventSource
import fragments.AllNotificationFragment
import app.functions.UnaryFunction
import helpers.RemoteConfigManager
import io.sentry.Q_2
import io.sentry.cache.i_2
import io.sentry.q1_2
import io.sentry.util.g_2
import kotlin.jvm.internal.Ref
import listeners.OnItemClickListener
import results.ResultHandler
import support.SupportPanel
import sync.Guard
import java.util.ArrayList

/**
 * Each override casts target to its own expected type, and kind is read only in d.
 */
class ActionCallback(@JvmField val target: Any?, @JvmField val kind: Int) :
    Guard.CriticalSection, SupportPanel.CloseListener, EventSource.Listener,
    OnSuccessListener<Any?>, OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
    q1_2, g_2.a_2, OnCompleteListener<Any?> {

    /**
     * The result is always null.
     */
    override fun execute(): Any? {
        CustomerCallLogPresenter.onRefresh(target as CustomerCallLogPresenter)
        return null
    }

    override fun onItemSelected(view: View?, position: Int) =
        AllNotificationFragment.openNotification(target as AllNotificationFragment, position)

    override fun onRefresh() = CustomerCallLogFragment.refreshCallLogs(target as CustomerCallLogFragment)

    override fun onEvent(b: Event) = ResultHandler.handleResult(target as ResultHandler, b)

    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        HiddenActivity.`$r8$lambda$bAsCQGcUULbIQqCqmx80zDQYFhE`(target as UnaryFunction<Any?, Any?>, result)
    }

    /**
     * kind 6 expects a String target, kind 7 a gestures d target, and any other kind a
     * Ref.ObjectRef.
     */
    override fun d(scope: Q_2) {
        when (kind) {
            6 -> {
                scope.s(target as String)
            }
            7 -> {
                target as io.sentry.android.core.internal.gestures.d
                scope.B(
                    com.google.firebase.remoteconfig.internal.b_2(
                        target,
                        scope
                    )
                )
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val ref = target as Ref.ObjectRef<Any?>
                // A new ArrayList copy is stored, so later changes to the scope's collection do
                // not show in ref.
                ref.element = ArrayList(scope.o())
            }
        }
    }

    override fun b(): Any? {
        return i_2.k(target as i_2)
    }

    /**
     * The task outcome is ignored, and the config is applied after success and failure alike.
     */
    override fun onComplete(task: Task<Any?>) {
        RemoteConfigManager.applyRemoteConfig(target as RemoteConfigManager)
    }

    // Finishes the chat activity, then performs a back press on it
    override fun closeChat() {
        (target as ChatActivity).run {
            val map = ChatActivity.valueMap
            finish()
            onBackPressed()
        }
    }
}
