/*
 * Serializable reminder notification that maps short JSON keys onto p-prefixed properties. Jackson
 * reads fields directly, whatever their visibility, and leaves null properties out when writing.
 * Instances order by pTimeStamp, so sorting a list puts older notifications first.
 */
package com.dalsanix.anywhereworks.`object`

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class RemainderNotificationJDO(
    @JsonProperty("senderId")
    var pSenderId: String?,
    @JsonProperty("reminderId")
    var pRemainderId: String?,
    @JsonProperty("context")
    var pConversationType: String?,
    @JsonProperty("msgType")
    var pMessageType: String?,
    @JsonProperty("contextId")
    var pContextId: String?,
    @JsonProperty("status")
    var pStatus: String?,
    @JsonProperty("title")
    var pTitle: String?,
    @JsonProperty("time")
    var pTimeStamp: Long?,
    @JsonProperty("body")
    var pContent: String?,
    //For file
    @JsonProperty("fileLink")
    var pFileUrlLink: String?,
    @JsonProperty("fileName")
    var pFileName: String?,
    @JsonProperty("contentType")
    var pContentType: String?,
    @JsonProperty("note")
    var pNote: String?,
) : Comparable<RemainderNotificationJDO> {

    // Comparable Interface Method, ordering by timestamp
    override fun compareTo(other: RemainderNotificationJDO): Int {
        // Both timestamps must be non-null, or a non-null assertion throws; for example 1000 minus
        // 400 gives 600.
        val received = (pTimeStamp?.minus(other.pTimeStamp!!)!!)
        // Reduces the Long difference to the Int sign result that compareTo requires, so 600
        // becomes 1.
        return if (received > 0) {
            1
        } else if (received < 0) {
            -1
        } else {
            0
        }
    }
}
