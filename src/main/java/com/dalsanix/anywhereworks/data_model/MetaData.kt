/*
 * Holds the message a reminder was set on, filled from JSON by Gson through the field annotations.
 * It is passed between components as a Parcelable. The Parcel constructor must read the values in
 * the exact order writeToParcel writes them: five strings, then the created and modified times as
 * longs.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

/**
 * The "data" part of a reminder's meta: the message the reminder was set on.
 */
data class MetaData(
    @field:SerializedName("msg")
    val msg: String = "",
    @field:SerializedName("msgType")
    val msgType: String = "",
    @field:SerializedName("senderId")
    val senderId: String = "",
    @field:SerializedName("convType")
    val convType: String = "",
    @field:SerializedName("id")
    val id: String = "",
    @field:SerializedName("createdAt")
    val createdDate: Long = 0,
    @field:SerializedName("modifiedAt")
    val modifiedDate: Long = 0
) : Parcelable {
    /**
     * The !! calls expect a non-null string in each of the five slots. The read order mirrors
     * writeToParcel exactly; reordering either side shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readLong(),
        source.readLong()
    )

    override fun describeContents() = 0

    /**
     * The write order is msg, msgType, senderId, convType, id, createdDate, modifiedDate. The
     * constructor above reads in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(msg)
        writeString(msgType)
        writeString(senderId)
        writeString(convType)
        writeString(id)
        writeLong(createdDate)
        writeLong(modifiedDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MetaData> = object : Parcelable.Creator<MetaData> {
            override fun createFromParcel(source: Parcel): MetaData = MetaData(source)
            // The array starts with every element null.
            override fun newArray(size: Int): Array<MetaData?> = arrayOfNulls(size)
        }
    }
}
