/*
 * Wraps a reminder's optional ref and data objects plus a timezone string, mapped from JSON by
 * Gson and passed between Android components as a Parcelable. Each nullable nested object is
 * written as an int flag: 0 alone when it is absent, or 1 followed by its own parcel data. Values
 * are read back in the same order: ref, data, timezone.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class ReminderMeta(
    @field:SerializedName("ref")
    val ref: MetaRef? =null,
    @field:SerializedName("data")
    val metadata: MetaData? =null,
    @field:SerializedName("timezone")
    val timeZone: String = ""
) : Parcelable {
    /**
     * The two readInt() checks must run in the order ref then data, to match writeToParcel.
     * timeZone is read with !!, so a null string throws.
     */
    constructor(source: Parcel) : this(
        if (source.readInt() == 0) null else MetaRef.CREATOR.createFromParcel(source),
        if (source.readInt() == 0) null else MetaData.CREATOR.createFromParcel(source),
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        when(ref){
            null -> writeInt(0)
            else->{
                writeInt(1)
                ref.writeToParcel(dest,flags)
            }
        }
        when(metadata){
            null -> writeInt(0)
            else->{
                writeInt(1)
                metadata.writeToParcel(dest,flags)
            }
        }

        writeString(timeZone)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderMeta> = object : Parcelable.Creator<ReminderMeta> {
            override fun createFromParcel(source: Parcel): ReminderMeta = ReminderMeta(source)
            override fun newArray(size: Int): Array<ReminderMeta?> = arrayOfNulls(size)
        }
    }
}
