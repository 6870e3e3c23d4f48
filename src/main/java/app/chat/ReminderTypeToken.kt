/*
 * Tells Jackson to read stored reminders as Int-keyed maps of reminder lists.
 */
package app.chat

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO

class ReminderTypeToken : TypeReference<MutableMap<Int, MutableList<RemainderNotificationJDO>>>() {
}
