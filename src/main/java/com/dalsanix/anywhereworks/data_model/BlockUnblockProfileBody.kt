/*
 * Carries a contact id, account id and blocked flag; Gson maps the fields to snake_case JSON keys,
 * and @Parcelize makes it Parcelable so it fits in a Bundle.
 */
package com.dalsanix.anywhereworks.data_model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class BlockUnblockProfileBody(@field:SerializedName("contact_id") val pContactId : String,
                                   @field:SerializedName("account_id") val pAccountId : String,
                                   @field:SerializedName("is_blocked") val pBlockStatus : Boolean) :
    Parcelable
