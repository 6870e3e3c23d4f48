/*
 * Supplies Jackson with the NotificationJDO type for deserializing notification data.
 */
package app.collab

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.NotificationJDO

class NotificationTypeReference internal constructor() : TypeReference<NotificationJDO>() {
}
