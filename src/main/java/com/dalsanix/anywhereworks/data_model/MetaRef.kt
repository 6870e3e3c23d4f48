/*
 * Holds what a reminder points at, as type and typdId, read from JSON through Gson annotations. It
 * is passed as a Parcelable. Two strings are written and read back in the same order.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

/**
 * The "ref" part of a reminder's meta: what the reminder points at (type) and that item's id.
 */
data class MetaRef(
    @field:SerializedName("type")
    val type: String = "",
    @field:SerializedName("typeId")
    val typdId: String = ""
) : Parcelable {
    /**
     * Reads type first, then typdId, matching writeToParcel. The !! calls expect neither to be
     * null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(type)
        writeString(typdId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MetaRef> = object : Parcelable.Creator<MetaRef> {
            override fun createFromParcel(source: Parcel): MetaRef = MetaRef(source)
            override fun newArray(size: Int): Array<MetaRef?> = arrayOfNulls(size)
        }
    }
}
