/*
 * Cancels the contacts progress dialog if it is still showing, then refreshes the displayed list.
 */
package com.dalsanix.anywhereworks.fragment

fun AllContactFragment.hideProgress() {
    if (progressDialog!!.isShowing && isAdded) {
        try {
            progressDialog!!.cancel()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }
    updateContactList(false)
}
