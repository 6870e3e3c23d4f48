/*
 * LiveData observer that casts each received value to Boolean and discards it.
 */
package com.dalsanix.anywhereworks.activity

import androidx.lifecycle.Observer

class BooleanObserver : Observer<Any?> {
    override fun onChanged(value: Any?) {
        (value as Boolean)
    }
}
