/*
 * Receives Boolean changes and takes no action on them.
 */
package com.dalsanix.anywhereworks.activity

import androidx.lifecycle.Observer

class ViewProfileObserver : Observer<Boolean> {
    override fun onChanged(result: Boolean) {
    }
}
