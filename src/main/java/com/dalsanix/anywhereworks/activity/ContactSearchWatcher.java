/*
 * Forwards each edit of a search field to the owning LocalContactsActivity by passing the whole
 * current text to its filterContacts method; the before and after callbacks do nothing.
 */
package com.dalsanix.anywhereworks.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactSearchWatcher implements TextWatcher {
    final LocalContactsActivity activity;

    ContactSearchWatcher(LocalContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.filterContacts(s.toString());
    }
}
