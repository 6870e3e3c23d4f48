/*
 * Models a response envelope with an ok flag and an optional ReminderData payload, filled by Gson
 * from the ok and data keys and parcelable between Android components. The boolean is stored as an
 * int. A presence flag comes before the payload, which mirrors the constructor's read order.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class ReminderRetroResponseJDO(
    @field:SerializedName("ok")
    val oK: Boolean = false,
    @field:SerializedName("data")
    val reminderData: ReminderData? = null
) : Parcelable {
    /**
     * Any nonzero first int reads as true. The second int decides whether ReminderData.CREATOR
     * reads the data that follows or the payload is null.
     */
    constructor(source: Parcel) : this(
        source.readInt() != 0,
        if (source.readInt() == 0) null else ReminderData.CREATOR.createFromParcel(
            source
        )
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(if (oK) 1 else 0)
        when (reminderData) {
            null -> writeInt(0)
            else -> {
                writeInt(1)
                reminderData.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderRetroResponseJDO> =
            object : Parcelable.Creator<ReminderRetroResponseJDO> {
                override fun createFromParcel(source: Parcel): ReminderRetroResponseJDO =
                    ReminderRetroResponseJDO(source)

                override fun newArray(size: Int): Array<ReminderRetroResponseJDO?> =
                    arrayOfNulls(size)
            }
    }
}
