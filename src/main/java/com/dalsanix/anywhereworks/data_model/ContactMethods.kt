package com.dalsanix.anywhereworks.data_model

import U4.b_2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field has a default, so an instance can be built with no arguments. pIsPrimary and
 * pPrimaryType are separate flags, both false by default.
 */
@Parcelize
data class ContactMethods(
    @b_2("id")
    val pContactMethodId: String = "",
    @b_2("contactID")
    val pContactId: String = "",
    @b_2("type")
    val pType: String = "",
    @b_2("value")
    val pValue: String = "",
    @b_2("scope")
    val pScope: String = "",
    @b_2("status")
    val pStatus: String ="",
    @b_2("subType")
    val pSubType: String ="",
    @b_2("subTypeId")
    val pSubTypeId : String ="",
    @b_2("isPrimary")
    val pIsPrimary : Boolean = false,
    @b_2("deleted")
    val pIsDeleted : Boolean = false,
    @b_2("primary")
    val pPrimaryType : Boolean = false
):Parcelable{

    /**
     * Returns 0 because no field is a file descriptor; they are all strings or booleans.
     */
    override fun describeContents(): Int {
        return 0
    }

}
