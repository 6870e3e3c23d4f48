package app.collab

import androidx.fragment.app.Fragment

/**
 * Parent of the notification list (AllNotificationFragment is added as its child). It keeps the
 * unread badge in step with the rows the list holds.
 */
class StatusFragment : Fragment() {

    /**
     * Counts the unread rows of the hosted notification lists and hands the total to
     * AppSettingCore's unread-count listener.
     */
    fun updateNotificationCount() {
        var unread = 0
        for (child in childFragmentManager.fragments) {
            if (child is AllNotificationFragment) {
                unread += child.notifications.count { !it.read }
            }
        }
        AppSettingCore.unreadCountListener.setUnreadCount(unread)
    }
}
