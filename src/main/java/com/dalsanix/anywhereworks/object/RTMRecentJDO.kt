/*
 * Holds one conversation's recent-activity state: unread counts, mention counts, timestamps,
 * priority and its last message. Jackson fills it from JSON, with annotations mapping the wire
 * names onto these fields. It is also Parcelable, so it can travel between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. entityType
 * sorts the conversation into a collab or a contact from conversationType.
 */
package com.dalsanix.anywhereworks.`object`

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.dalsanix.anywhereworks.`object`.EntityJDO.ContactType
import com.dalsanix.anywhereworks.`object`.EntityJDO.EntityType

@JsonIgnoreProperties(ignoreUnknown = true)
class RTMRecentJDO : Parcelable {

    @JsonProperty("count")
    var unreadCount = 0

    @JsonProperty("firstUnreadAt")
    var firstUnReadAt: Long = 0

    @JsonProperty("lastUnreadAt")
    var lastUnReadAt: Long = 0

    @JsonProperty("direct_mentions")
    var directMentions = 0

    @JsonProperty("all_mentions")
    var allMentions = 0

    @JsonProperty("convId")
    var convId = ""

    @JsonProperty("convType")
    var conversationType = ""

    @JsonProperty("lastMsgId")
    var lastMessageId = ""

    @JsonProperty("recentTime")
    var recentChattedTime: Long = 0

    /**
     * Starts at 10 unless JSON or a parcel supplies another value.
     */
    @JsonProperty("priority")
    var priority: Int = 10

    /**
     * Not mapped by a JsonProperty annotation. It travels as a nested Parcelable and can be null.
     */
    var lastMessage: ChatMessageJDO? = null
    var ID = ""

    @JsonProperty("lastReminderId")
    var lastReminderId: String = ""

    /**
     * Set only by the entityType getter. It is never parcelled, so a copy rebuilt from a parcel
     * starts with null here.
     */
    var userType : EntityJDO.ContactType? = null

    constructor() {}

    /**
     * Reads values in exactly the order writeToParcel writes them; any change to one order must be
     * mirrored in the other, or later fields pick up the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        unreadCount = parcel.readInt()
        firstUnReadAt = parcel.readLong()
        lastUnReadAt = parcel.readLong()
        directMentions = parcel.readInt()
        allMentions = parcel.readInt()
        convId = parcel.readString().toString()
        conversationType = parcel.readString().toString()
        lastMessageId = parcel.readString().toString()
        recentChattedTime = parcel.readLong()
        priority = parcel.readInt()
        // Uses ChatMessageJDO's class loader so the nested message can be rebuilt. A null written
        // by writeParcelable comes back as null.
        lastMessage = parcel.readParcelable(ChatMessageJDO::class.java.classLoader)
        ID = parcel.readString().toString()
        lastReminderId = parcel.readString().toString()
    }

    /**
     * Zero declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Streams map to collabs; everything else is a contact, customers also setting the user type
    val entityType: EntityType
        get() {
            // The match ignores case, so "stream" and "Stream" both give COLLAB. Reading this
            // property can change state: for "customer" it sets userType to CUSTOMER and returns
            // CONTACT. For any other type it returns CONTACT and leaves an earlier userType
            // unchanged.
            return if (conversationType.equals("STREAM", true)) {
                EntityType.COLLAB
            } else {
                if(conversationType.equals("CUSTOMER", true)){
                    userType = ContactType.CUSTOMER
                }
                EntityType.CONTACT
            }
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(unreadCount)
        parcel.writeLong(firstUnReadAt)
        parcel.writeLong(lastUnReadAt)
        parcel.writeInt(directMentions)
        parcel.writeInt(allMentions)
        parcel.writeString(convId)
        parcel.writeString(conversationType)
        parcel.writeString(lastMessageId)
        parcel.writeLong(recentChattedTime)
        parcel.writeInt(priority)
        parcel.writeParcelable(lastMessage, flags)
        parcel.writeString(ID)
        parcel.writeString(lastReminderId)
    }

    /**
     * Android looks up this companion under the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<RTMRecentJDO> {
        override fun createFromParcel(parcel: Parcel): RTMRecentJDO {
            return RTMRecentJDO(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, for the framework to fill.
         */
        override fun newArray(size: Int): Array<RTMRecentJDO?> {
            return arrayOfNulls(size)
        }
    }
}
