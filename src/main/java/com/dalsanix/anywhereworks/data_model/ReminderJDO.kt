package com.dalsanix.anywhereworks.data_model

import U4.b_2
import android.os.Parcel
import android.os.Parcelable

/**
 * evendId is the only property without a default, so every caller must pass it. The others fall
 * back to empty strings, 0 or null.
 */
data class ReminderJDO(
    @field:b_2("id")
    val id: String = "",
    @field:b_2("createdAt")
    val createdDate: Long = 0,
    @field:b_2("modifiedAt")
    val modifiedDate: Long = 0,
    @field:b_2("eventId")
    val evendId: String,
    @field:b_2("time")
    val time: Long = 0,
    @field:b_2("userId")
    val userId: String = "",
    @field:b_2("acctId")
    val accountId: String = "",
    @field:b_2("srcType")
    val sourceType: String = "",
    @field:b_2("context")
    val context: String = "",
    @field:b_2("contextId")
    val contextId: String = "",
    @field:b_2("note")
    val note: String = "",
    @field:b_2("status")
    val status: String = "",
    @field:b_2("meta")
    val reminderMeta: ReminderMeta? = null,
    @field:b_2("type")
    val type: String = ""
) : Parcelable {
    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field means changing both, or every later read picks up the wrong value.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readLong(),
        source.readLong(),
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        if (source.readInt() == 0) null else ReminderMeta.CREATOR.createFromParcel(
            source
        ),
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeLong(createdDate)
        writeLong(modifiedDate)
        writeString(evendId)
        writeLong(time)
        writeString(userId)
        writeString(accountId)
        writeString(sourceType)
        writeString(context)
        writeString(contextId)
        writeString(note)
        writeString(status)
        // A 0/1 int marks whether a ReminderMeta follows. The constructor reads this marker before
        // deciding whether to parse the nested object.
        when (reminderMeta) {
            null -> writeInt(0)
            else -> {
                writeInt(1)
                reminderMeta.writeToParcel(this, flags)
            }
        }
        writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderJDO> = object : Parcelable.Creator<ReminderJDO> {
            override fun createFromParcel(source: Parcel): ReminderJDO = ReminderJDO(source)
            override fun newArray(size: Int): Array<ReminderJDO?> = arrayOfNulls(size)
        }
    }
}
