/*
 * A contact record whose properties Gson maps to camelCase JSON keys such as firstName and
 * linkedContactMethods; @Parcelize generates its Parcelable code.
 */
package com.dalsanix.anywhereworks.data_model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field except the linked contact methods defaults to an empty string or false, so callers
 * may pass only that list; ContactMethods must itself be Parcelable for this to compile.
 */
@Parcelize
data class Contact(@field:SerializedName("id") val pContactId : String = "",
        @field:SerializedName("firstName") val pFirstName : String = "",
        @field:SerializedName("lastName") val pLastName : String = "",
        @field:SerializedName("title") val pTitle : String = "",
        @field:SerializedName("status") val pStatus : String = "",
        @field:SerializedName("login") val pEmailId : String = "",
        @field:SerializedName("photoId") val pPhotoId : String = "",
        @field:SerializedName("scope") val pScope : String = "",
        @field:SerializedName("accountId") val pAccountdId : String = "",
        @field:SerializedName("isVerified") val pIsVerified : Boolean = false,
        @field:SerializedName("linkedContactMethods") val pContactMethods : List<ContactMethods>)
    : Parcelable
