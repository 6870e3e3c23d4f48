/*
 * Carries a verify flag and a contact id, serialized by Gson under the verify and contactId keys
 * and parcelable between Android components.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class VerifyContactBody(
    @field:SerializedName("verify")
    val pIsVerified: Boolean,

    @field:SerializedName("contactId")
    val pContactId: String
) : Parcelable {

    /**
     * Reads the boolean as an int and then the id string, matching the order in writeToParcel. A
     * null string in the parcel makes !! throw NullPointerException.
     */
    constructor(source: Parcel) : this(
        source.readInt() != 0,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(if (pIsVerified) 1 else 0)
        writeString(pContactId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerifyContactBody> =
            object : Parcelable.Creator<VerifyContactBody> {
                override fun createFromParcel(source: Parcel): VerifyContactBody =
                    VerifyContactBody(source)

                override fun newArray(size: Int): Array<VerifyContactBody?> =
                    arrayOfNulls(size)
            }
    }
}
