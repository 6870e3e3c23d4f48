/*
 * Adapts one object to several callback interfaces (a guarded critical section, Play services task
 * listeners, list item clicks and swipe-to-refresh). Each callback is forwarded to the stored
 * target after a cast to the type that callback needs. A given instance can therefore serve only
 * the callbacks whose expected type matches its target.
 */
package callbacks

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks.ContactSelectionListener
import app.chat.RemoteConfigStore as RemoteConfigManager
import app.collab.AllNotificationFragment
import app.functions.UnaryFunction
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.fragment.CustomerCallLogFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import presenter.CustomerCallLogPresenter
import sync.Guard

/**
 * Each override casts target to its own expected type.
 */
class ActionCallback(@JvmField val target: Any?, @JvmField val kind: Int) :
    Guard.CriticalSection,
    OnSuccessListener<Any?>, ContactSelectionListener, SwipeRefreshLayout.OnRefreshListener,
    OnCompleteListener<Any?> {

    /**
     * Runs the presenter refresh as the guarded work and returns null, so the section yields no
     * value.
     */
    override fun execute(): Any? {
        (target as CustomerCallLogPresenter).refresh()
        return null
    }

    override fun onItemClick(view: View?, position: Int) =
        AllNotificationFragment.openNotification(target as AllNotificationFragment, position)

    override fun onRefresh() = (target as CustomerCallLogFragment).refreshCallLogs()

    /**
     * Passes the task's result unchanged to the target function and ignores what the function
     * returns.
     */
    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as UnaryFunction<Any?, Any?>).invoke(result)
    }

    /**
     * The task outcome is not inspected, so the stored config is applied after both successful and
     * failed completions.
     */
    override fun onComplete(task: Task<Any?>) {
        RemoteConfigManager.applyRemoteConfig(target as RemoteConfigManager)
    }

    // Finishes the chat activity, then performs a back press on it
    fun closeChat() {
        (target as ChatActivity).run {
            val map = ChatActivity.valueMap
            finish()
            onBackPressed()
        }
    }
}
