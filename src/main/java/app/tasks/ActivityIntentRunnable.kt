package app.tasks

import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew

/**
 * A Runnable posted by a screen: kind picks the branch, and first/second must have that branch's
 * types, or the cast fails when it runs.
 */
class ActivityIntentRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // The archive/trash list's diff, computed off the new page, reaches its adapter.
            2 -> (second as ArchiveOrTrashActivityNew).dispatchDiffUpdates(first as DiffUtil.DiffResult)
        }
    }
}
