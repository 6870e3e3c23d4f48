package app.tasks

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.PostFeedActivity

/**
 * A Runnable posted by a screen: kind picks the branch, and first/second must have that branch's
 * types, or the cast fails when it runs.
 */
class ActivityIntentRunnable(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // The archive/trash list's diff, computed off the new page, reaches its adapter.
            2 -> (second as ArchiveOrTrashActivityNew).dispatchDiffUpdates(first as DiffUtil.DiffResult)
            // The feed composer, once its window is up: the keyboard opens on the focused input,
            // unless the screen was opened on its attachments panel.
            3 -> {
                val activity = first as PostFeedActivity
                if (!(second as Intent).getBooleanExtra("show_attachments", false)) {
                    val focused = activity.currentFocus ?: return
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }
}
