/*
 * Reply parsed by Gson that holds a success flag, an error code and message, and a list of
 * Contacts.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

data class ContactVerification(
    @SerializedName("success")
    val pIsSucess: Boolean,
    @SerializedName("errorCode")
    val pErrorCode: String,
    @SerializedName("errorMessage")
    val pErrorMessage: String,
    @SerializedName("contact")
    val pContacts: List<Contact>
)
