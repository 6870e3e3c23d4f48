/*
 * Receives contact search results for one query and loads them into the owning ContactsFragment's
 * list and adapter.
 */
package app.collab;

import android.view.View;

import com.dalsanix.anywhereworks.object.EntityJDO;

import app.chat.ContactSearch;

import java.util.ArrayList;
import java.util.List;

public final class PeopleLoadCallback implements ContactSearch.SearchCallback {
    public final ContactsFragment owner;
    public final String query; public PeopleLoadCallback(ContactsFragment owner, String query) { this.owner=owner; this.query=query; }
    @Override public void onResults(List results) {
        ArrayList<EntityJDO> contacts = owner.contacts;
        // Replaces the list in place rather than appending, so each search shows only its own
        // results.
        contacts.clear(); contacts.addAll(results);
        // The hint is only made visible here, never hidden.
        if (owner.contactHelper.isLongEnough(query)) owner.hintView.setVisibility(View.VISIBLE);
        owner.refreshAdapter(false);
    }
}
