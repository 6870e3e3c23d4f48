package app.listeners

import com.dalsanix.anywhereworks.activity.ContactListActivity

/**
 * kind selects the cast applied to target; 0, the default, is the contact list screen.
 */
class ContactListTask(val target: Any?, val kind: Int = 0) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as ContactListActivity).let {
                // The contact list is read when the task runs, not when it was posted.
                it.contactFragment.addContacts(it.contactList)
            }
        } }
}
