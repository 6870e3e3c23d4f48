package app.listeners

import androidx.core.widget.ContentLoadingProgressBar
import androidx.room.QueryInterceptorStatement
import com.dalsanix.anywhereworks.activity.ContactListActivity
import com.google.firebase.messaging.FirebaseMessaging

/**
 * kind selects the cast applied to target. Any kind above 3 falls to the last branch.
 */
class ContactListTask(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as ContactListActivity).let {
                // The contact list is read when the task runs, not when it was posted.
                ContactListActivity.getContactFragment(it).addContacts(it.getContactList())
            }
            1 -> ContentLoadingProgressBar.a(target as ContentLoadingProgressBar)
            2 -> QueryInterceptorStatement.f(target as QueryInterceptorStatement)
            3 -> FirebaseMessaging.a(target as FirebaseMessaging)
            else -> com.google.firebase.installations.c_2.b(target as com.google.firebase.installations.c_2)
        } }
}
