/*
 * Holds one reminder record that Gson fills from JSON by the SerializedName keys, and that can be
 * passed between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in that same order, so the two
 * must change together. The nested ReminderMeta travels behind an int presence flag and is handled
 * by its own parcel code.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class ReminderJDO(
    @field:SerializedName("id")
    val id: String = "",
    @field:SerializedName("createdAt")
    val createdDate: Long = 0,
    @field:SerializedName("modifiedAt")
    val modifiedDate: Long = 0,
    @field:SerializedName("eventId")
    val evendId: String,
    @field:SerializedName("time")
    val time: Long = 0,
    @field:SerializedName("userId")
    val userId: String = "",
    @field:SerializedName("acctId")
    val accountId: String = "",
    @field:SerializedName("srcType")
    val sourceType: String = "",
    @field:SerializedName("context")
    val context: String = "",
    @field:SerializedName("contextId")
    val contextId: String = "",
    @field:SerializedName("note")
    val note: String = "",
    @field:SerializedName("status")
    val status: String = "",
    @field:SerializedName("meta")
    val reminderMeta: ReminderMeta? = null,
    @field:SerializedName("type")
    val type: String = ""
) : Parcelable {
    /**
     * Rebuilds an instance from a Parcel that writeToParcel filled. Reads are positional, so any
     * reordering shifts every later value. Each readString() is asserted with !!, so a null string
     * in the parcel throws NullPointerException here.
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
        // Writes 0 when meta is absent, or 1 followed by the meta's own fields. The constructor
        // checks this int before handing the parcel to ReminderMeta.CREATOR.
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
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up to rebuild instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderJDO> = object : Parcelable.Creator<ReminderJDO> {
            override fun createFromParcel(source: Parcel): ReminderJDO = ReminderJDO(source)
            override fun newArray(size: Int): Array<ReminderJDO?> = arrayOfNulls(size)
        }
    }
}
