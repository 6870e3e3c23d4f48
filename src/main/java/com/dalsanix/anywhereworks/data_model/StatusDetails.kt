/*
 * Holds a single success flag that Gson reads from the ok key and that is parcelled as one int.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class StatusDetails(
    @field:SerializedName("ok")
    val pSuccess: Boolean
) : Parcelable {

    constructor(source: Parcel) : this(
        source.readInt() != 0
    )

    override fun describeContents() = 0

    /**
     * true is written as 1 and false as 0. The Parcel constructor maps any nonzero int back to
     * true, so 1 yields true and 0 yields false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(if (pSuccess) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusDetails> =
            object : Parcelable.Creator<StatusDetails> {
                override fun createFromParcel(source: Parcel): StatusDetails =
                    StatusDetails(source)

                override fun newArray(size: Int): Array<StatusDetails?> =
                    arrayOfNulls(size)
            }
    }
}
