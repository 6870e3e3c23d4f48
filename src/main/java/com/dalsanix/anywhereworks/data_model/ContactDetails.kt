/*
 * Holds a reply parsed by Gson with a success flag, an error code and message, and one Contact.
 */
package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

data class ContactDetails(
    @SerializedName("success")
    val pIsSucess: Boolean,
    @SerializedName("errorCode")
    val pErrorCode: String = "",
    @SerializedName("errorMessage")
    val pErrorMessage: String = "",
    @SerializedName("contact")
    val pContacts: Contact,
    )
