package com.dalsanix.anywhereworks.data_model

import U4.b_2

/**
 * Unlike ContactDetails, no field here has a default, and contact holds a list.
 */
data class ContactVerification(
    @b_2("success")
    val pIsSucess: Boolean,
    @b_2("errorCode")
    val pErrorCode: String,
    @b_2("errorMessage")
    val pErrorMessage: String,
    @b_2("contact")
    val pContacts: List<Contact>
)
