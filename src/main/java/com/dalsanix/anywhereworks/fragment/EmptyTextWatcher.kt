/*
 * Implements TextWatcher with all three callbacks empty, giving a text listener that reacts to no
 * change.
 */
package com.dalsanix.anywhereworks.fragment

import android.text.Editable
import android.text.TextWatcher

class EmptyTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}
