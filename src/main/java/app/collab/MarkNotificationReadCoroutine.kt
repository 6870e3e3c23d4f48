/*
 * Marks one notification read through the fragment, then dismisses its progress dialog. The read
 * result is then passed to MarkReadUiStep on the main thread.
 */
package app.collab

import android.app.Dialog
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object MarkNotificationReadCoroutine {
    suspend fun run(
        fragment: AllNotificationFragment,
        notificationIndex: Int,
    ) {
        // notificationIndex must be a valid position in the fragment's notification list, or this
        // lookup throws before anything is marked.
        val notificationJDO: NotificationJDO = AllNotificationFragment.getNotifications(fragment)[notificationIndex]
        val isRead: Boolean = AllNotificationFragment.markNotifRead(fragment, notificationJDO.id)
        val progressDialog: Dialog? = fragment.progressDialog
        progressDialog?.dismiss()
        withContext(Dispatchers.Main) {
            MarkReadUiStep.run(isRead, fragment, notificationIndex)
        }
    }
}
