package callbacks

import android.view.View
import androidx.core.view.accessibility.AccessibilityManagerCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.credentials.playservices.HiddenActivity
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.search.SearchBar
import app.functions.UnaryFunction
import io.sentry.Q_2
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.replay.ReplayIntegration
import io.sentry.c0_2
import io.sentry.f2_2
import io.sentry.protocol.C_2
import io.sentry.q1_2
import io.sentry.z2_2
import kotlin.jvm.internal.Ref
import listeners.OnItemClickListener
import store.RecordStore
import strings.StringUtils
import sync.Guard

/**
 * Each override casts target to the type its callback expects, so a target of the wrong type
 * throws ClassCastException on the first call. kind only matters in d.
 */
class CallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) :
    Guard.CriticalSection, OnItemClickListener,
    AccessibilityViewCommand, OnSuccessListener<Any?>,
    Continuation<Any?, Any?>, q1_2, z2_2.c_2,
    AccessibilityManagerCompat.TouchExplorationStateChangeListener {

    /**
     * The activity becomes target with kind 5. The integration argument is not kept.
     */
    constructor(target: ActivityLifecycleIntegration, activity: c0_2) : this(
        activity,
        kind = 5
    )

    override fun onItemSelected(view: View?, position: Int) =
        ChatActivity.handleItemClick(target as ChatActivity, position)

    override fun c(event: f2_2): f2_2 {
        val value = target as String
        event.e0(C_2().apply { m(value) })
        return event
    }

    /**
     * kind 5 expects a c0_2 target. Every other kind expects a Ref.ObjectRef and overwrites its
     * element.
     */
    override fun d(scope: Q_2) {
        when (kind) {
            5 -> {
                target as c0_2
                scope.B(io.sentry.android.core.e(target, scope))
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val ref = target as Ref.ObjectRef<Any?>
                val c = ReplayIntegration.y
                // element is set to null when scope.A() gives null.
                ref.element = scope.A()?.let { StringUtils.parse(it) }
            }
        }
    }

    override fun execute(): Any? = (target as RecordStore).process()

    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        HiddenActivity.`$r8$lambda$XnByCOhdw6M3NUVrPdK9IYFdcaQ`(target as UnaryFunction<Any?, Any?>, result)
    }

    /**
     * The try variants leave an already completed source unchanged instead of throwing. The result
     * is always null.
     */
    override fun then(task: Task<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        target as TaskCompletionSource<Any?>
        if (task.isSuccessful()) {
            target.trySetResult(task.result)
        } else {
            // A task that did not succeed must carry an exception, or this throws
            // NullPointerException.
            target.trySetException(task.exception!!)
        }
        return null
    }

    /**
     * The search bar is focusable in touch mode only while touch exploration is on.
     */
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        val s = SearchBar.y
        (target as SearchBar).isFocusableInTouchMode = enabled
    }

    override fun perform(view: View?, arguments: AccessibilityViewCommand.CommandArguments?): Boolean =
        BottomSheetDragHandleView.a(target as BottomSheetDragHandleView)
}
