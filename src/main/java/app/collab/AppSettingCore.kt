package app.collab

/**
 * Shared holder for the listener that shows the unread notification count (the badge of the tab
 * that hosts the notification list). Until a screen sets its own listener, counts are dropped.
 */
object AppSettingCore {

    fun interface UnreadCountListener {
        fun setUnreadCount(count: Int)
    }

    @JvmField
    var unreadCountListener: UnreadCountListener = UnreadCountListener { }
}
