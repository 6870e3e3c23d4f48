package callbacks

import android.view.View
import app.callbacks.ContactSelectionListener
import app.collab.ContactSearchFragment

/**
 * Row click in the contact search list: toggles the tapped contact's selection.
 */
class ContactClickListener(private val fragment: ContactSearchFragment) : ContactSelectionListener {
    override fun onItemClick(view: View?, position: Int) {
        ContactSearchFragment.toggleSelection(fragment, position)
    }
}
