package com.dalsanix.anywhereworks.data_model

import U4.b_2

/**
 * Both error fields default to empty strings. pContacts has no default and is non-null, so a
 * Contact must be supplied.
 */
data class ContactDetails(
    @b_2("success")
    val pIsSucess: Boolean,
    @b_2("errorCode")
    val pErrorCode: String = "",
    @b_2("errorMessage")
    val pErrorMessage: String = "",
    @b_2("contact")
    val pContacts: Contact,
    )
