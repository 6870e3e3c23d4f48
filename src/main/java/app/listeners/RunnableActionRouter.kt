package app.listeners

import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.InvalidationTracker
import androidx.room.QueryInterceptorDatabase
import androidx.room.QueryInterceptorStatement
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import app.collab.MessageDetailFragment

/**
 * Same id dispatch for posted Runnables. Ids above 8 reach the last branch. A wrong target type
 * fails when run, not when posted.
 */
class RunnableActionRouter(
    val target: Any,
    val actionId: Int
) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                val view = target as ArchiveOrTrashActivityNew
                // Collapses only while emptyText is still exactly 125 px tall, so a repeated run
                // does nothing.
                if ((view.binding).emptyText.layoutParams.height == 125) {
                    view.animateHeight(125, 0)
                }
            }

            1 -> (target as android.view.View).requestLayout()
            2 -> ProcessLifecycleOwner.a(target as ProcessLifecycleOwner)
            3 -> InvalidationTracker.a(target as InvalidationTracker)
            4 -> QueryInterceptorDatabase.i(target as QueryInterceptorDatabase)
            5 -> QueryInterceptorStatement.g(target as QueryInterceptorStatement)
            6 -> MessageDetailFragment.hideTranscriptSheet(target as MessageDetailFragment)
            7 -> MessagesFragmentView.runDelayedTask(target as MessagesFragmentView)
            8 -> io.sentry.cache.i_2.i(target as io.sentry.cache.i_2)
            else -> io.sentry.logger.b_2.b(target as io.sentry.logger.b_2)
        }
    }
}
