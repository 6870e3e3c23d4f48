/*
 * Gson-mapped result holding a success flag plus errorCode and errorMessage strings, read into
 * differently named properties.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

data class BlockUnblockVerification(@field:SerializedName("success") val pIsSucess : Boolean,
        @field:SerializedName("errorCode") val pErrorCode : String,
        @field:SerializedName("errorMessage") val pErrorMessage : String) {

}
