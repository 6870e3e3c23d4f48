package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import app.collab.MessageDetailFragment

/**
 * Same id dispatch for posted Runnables. Ids without a branch do nothing. A wrong target type fails
 * when run, not when posted.
 */
class RunnableActionRouter(
    val target: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as ArchiveOrTrashActivityNew
                // Collapses only while emptyText is still exactly 125 px tall, so a repeated run
                // does nothing.
                if ((activity.binding).emptyText.layoutParams.height == 125) {
                    activity.animateHeight(125, 0)
                }
            }

            1 -> (target as android.view.View).requestLayout()
            6 -> (target as MessageDetailFragment).resetTranscriptSheet()
            7 -> MessagesFragmentView.runDelayedTask(target as MessagesFragmentView)
        }
    }
}
