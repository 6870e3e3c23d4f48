/*
 * Forwards three kinds of callback to a single stored target: list item clicks go to a chat
 * activity, Sentry events are tagged with a user id, and a Play services task outcome is copied
 * into a completion source.
 */
package callbacks

import android.view.View
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.protocol.User
import app.callbacks.ContactSelectionListener

/**
 * Each override casts target to the type its callback expects, so a target of the wrong type
 * throws ClassCastException on the first call.
 */
class CallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) :
    ContactSelectionListener,
    Continuation<Any?, Any?>, SentryOptions.BeforeSendCallback {

    override fun onItemClick(view: View?, position: Int) =
        ChatActivity.handleItemClick(target as ChatActivity, position)

    /**
     * Every outgoing event gets a new User whose id is the target string, and the same event is
     * returned, so no event is dropped here.
     */
    override fun execute(event: SentryEvent, hint: Hint): SentryEvent {
        val value = target as String
        event.setUser(User().apply { setId(value) })
        return event
    }

    /**
     * The trySet calls return false instead of throwing when the source is already complete, so a
     * second outcome is ignored.
     */
    override fun then(task: Task<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        target as TaskCompletionSource<Any?>
        if (task.isSuccessful()) {
            target.trySetResult(task.result)
        } else {
            target.trySetException(task.exception!!)
        }
        // This continuation's own task therefore resolves to null, and callers read the real
        // outcome from the completion source's task.
        return null
    }
}
