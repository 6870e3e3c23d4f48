/*
 * On success, this updates the parent's notification count and redraws the changed row. On
 * failure, it shows a generic toast.
 */
package app.collab

import androidx.fragment.app.Fragment
import app.chat.CallDialogs

internal object MarkReadUiStep {
    fun run(
        isRead: Boolean,
        fragment: AllNotificationFragment,
        notificationIndex: Int,
    ) {
        if (isRead) {
            val parent: Fragment? = fragment.getParentFragment()
            (parent as StatusFragment).updateNotificationCount()
            fragment.adapter?.notifyItemChanged(notificationIndex)
        } else {
            CallDialogs.showToast(fragment.appContext, "Something went wrong")
        }
    }
}
