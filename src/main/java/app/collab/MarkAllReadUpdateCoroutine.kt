/*
 * On a true response, marks every notification read in memory, sets the shared unread count to
 * zero, refreshes the list and confirms with a toast; otherwise shows an error toast.
 */
package app.collab

import app.chat.CallDialogs
import com.dalsanix.anywhereworks.`object`.NotificationJDO

fun markAllReadUpdateCoroutine(response: Boolean,fragment :AllNotificationFragment) {

    if(response)
    {
        for (i in 0 until fragment.notifications.size) {

            // Each element is cast to NotificationJDO, so an element of any other type throws
            // here.
            if(!(fragment.notifications[i] as NotificationJDO).read)
                (fragment.notifications[i] as NotificationJDO).read = true
        }



        AppSettingCore.unreadCountListener.setUnreadCount(0)

        fragment.updateAdapter()

        CallDialogs.showToast(fragment.appContext, "Updated successfully")
    }
    else
    {
        CallDialogs.showToast(fragment.appContext, "Something went wrong")
    }
}
