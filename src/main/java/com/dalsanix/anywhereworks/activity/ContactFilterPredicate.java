/*
 * Accepts only COLLAB entities whose linked contacts lack the id stored under "id" in the load
 * task's activity preferences. A missing id is treated as the empty string.
 */
package com.dalsanix.anywhereworks.activity;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.function.Predicate;

public final class ContactFilterPredicate implements Predicate {
    public final ContactChooserActivity.ContactLoadTask task;

    public ContactFilterPredicate(ContactChooserActivity.ContactLoadTask contactLoadTask) {
        this.task = contactLoadTask;
    }

    public final boolean test(Object obj) {
        EntityJDO entityJDO = (EntityJDO) obj;
        return entityJDO.getType() == EntityJDO.EntityType.COLLAB && !entityJDO.getLinkedContacts().contains(this.task.activity.prefs.getString("id", ""));
    }
}
