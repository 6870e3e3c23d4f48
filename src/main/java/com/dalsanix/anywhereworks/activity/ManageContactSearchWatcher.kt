/*
 * Filters the active list in ManageContactActivity as the search text changes, and shows the
 * search icon only while some text is entered.
 */
package com.dalsanix.anywhereworks.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.binding.MessageInputBinding

class ManageContactSearchWatcher(
    private val binding: MessageInputBinding,
    private val activity: ManageContactActivity
) : TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val searchIcon: View = binding.iconView
        // Input is trimmed and lowercased, so "  Ann " filters with "ann". Blank input becomes an
        // empty filter, hides the icon and is still forwarded.
        val filter: String = s.toString().trim().lowercase()
        if (filter.isNotEmpty()) {
            searchIcon.visibility = View.VISIBLE
        } else {
            searchIcon.visibility = View.GONE
        }
        if (ManageContactActivity.isTeamMode(activity)) {
            ManageContactActivity.getTeamFragment(activity)?.filter(filter)
        } else {
            ManageContactActivity.getContactsFragment(activity)?.filterContacts(filter)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}

}
