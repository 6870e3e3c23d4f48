/*
 * Serializable notification record that Jackson fills from JSON, skipping unknown fields. Its
 * equality rests only on id.
 */
package com.dalsanix.anywhereworks.`object`

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
class NotificationJDO : Serializable {

    var actionCount: Int = 0
    var id: String = ""
    var createdAt: Long = 0
    var modifiedAt: Long = 0
    var action: String = ""
    var additionalInfo: String = ""
    var typeId: String = ""
    var userId: String = ""
    var photoId = ""
    var read: Boolean = false
    var srcApp: String = ""
    var srcUserId: String = ""
    var title: String = ""
    var type: String = ""
    /**
     * Holds free-form extra values of any type, keyed by name.
     */
    var metaInfo = HashMap<String, Any>()

    /**
     * Notifications with matching ids compare equal even when fields such as read or title differ,
     * so sets and map keys collapse them by id. hashCode follows the same id-only rule.
     */
    override fun equals(o: Any?): Boolean {
        return o is NotificationJDO && id == o.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
