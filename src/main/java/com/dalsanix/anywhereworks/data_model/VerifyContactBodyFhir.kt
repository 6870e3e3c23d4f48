/*
 * Holds a contact, a verified flag and its source, which Gson maps to the JSON names contact,
 * verified and verifiedSource. The class also implements Parcelable by hand so that it can be
 * passed between Android components.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class VerifyContactBodyFhir(
    @SerializedName("contact")
    val pContact: Contact,
    @SerializedName("verified")
    val pVerified: Boolean,
    @SerializedName("verifiedSource")
    val pVerifiedSource: String
) : Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        pContact.writeToParcel(parcel, flags)
        parcel.writeInt(if (pVerified) 1 else 0)
        parcel.writeString(pVerifiedSource)
    }

    override fun describeContents(): Int{
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VerifyContactBodyFhir> {
        /**
         * Reads the fields back in the order writeToParcel wrote them: the contact, then the flag
         * as an int where any nonzero value means true, then the source string. A null string
         * fails on the `!!`.
         */
        override fun createFromParcel(parcel: Parcel): VerifyContactBodyFhir {
            return VerifyContactBodyFhir(
                parcelableCreator<Contact>().createFromParcel(parcel),
                parcel.readInt() != 0, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<VerifyContactBodyFhir?> {
            return arrayOfNulls(size)
        }
    }

}
