/*
 * Holds one contact method read by Gson from JSON: its own id, the contactID it belongs to, its
 * type, value and status flags. Every field has an empty or false default, and Parcelize lets it
 * travel in Android bundles.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ContactMethods(
    @SerializedName("id")
    val pContactMethodId: String = "",
    @SerializedName("contactID")
    val pContactId: String = "",
    @SerializedName("type")
    val pType: String = "",
    @SerializedName("value")
    val pValue: String = "",
    @SerializedName("scope")
    val pScope: String = "",
    @SerializedName("status")
    val pStatus: String ="",
    @SerializedName("subType")
    val pSubType: String ="",
    @SerializedName("subTypeId")
    val pSubTypeId : String ="",
    @SerializedName("isPrimary")
    val pIsPrimary : Boolean = false,
    @SerializedName("deleted")
    val pIsDeleted : Boolean = false,
    @SerializedName("primary")
    val pPrimaryType : Boolean = false
):Parcelable{

    /**
     * Zero means it has no special contents, such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

}
