/*
 * Bundles a title, message and button label for an alert dialog, with a showDefaultContent flag.
 */
package com.dalsanix.anywhereworks.data_model

data class AlertDialogContent(val pTitle : String, val pContent : String, val pButtonText : String, val showDefaultContent : Boolean) {

}
