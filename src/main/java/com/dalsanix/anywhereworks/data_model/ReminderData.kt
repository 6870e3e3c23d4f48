/*
 * Wraps the optional reminder of a fetch response so it can go through a Parcel. writeToParcel and
 * the Parcel constructor agree on a marker int written before the reminder.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

/**
 * The "data" part of a reminder fetch response. A 0/1 marker says whether a ReminderJDO follows.
 */
data class ReminderData(
    @field:SerializedName("reminder")
    val reminderJDO: ReminderJDO? = null
) : Parcelable {
    /**
     * The marker decides whether ReminderJDO.CREATOR reads the next values from the same parcel. A
     * 0 means no reminder, so the result is null.
     */
    constructor(source: Parcel) : this(
        if (source.readInt() == 0) null else ReminderJDO.CREATOR.createFromParcel(source)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        when (reminderJDO) {
            null -> writeInt(0)
            else -> {
                writeInt(1)
                // The reminder's own fields follow the marker 1 directly. The constructor above
                // relies on this order.
                reminderJDO.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderData> = object : Parcelable.Creator<ReminderData> {
            override fun createFromParcel(source: Parcel): ReminderData = ReminderData(source)
            override fun newArray(size: Int): Array<ReminderData?> = arrayOfNulls(size)
        }
    }
}
