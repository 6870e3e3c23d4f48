/*
 * Carries a list of strings in one field named contact.
 */
package com.dalsanix.anywhereworks.data_model

data class ContactIdPayload(
   val contact: List<String>
)
