/*
 * Groups a list of contacts with a list of contact methods, and lazily converts the contacts into
 * EntityJDO values through ChatHelper.contactToEntity.
 */
package com.dalsanix.anywhereworks.object;

import app.chat.ChatHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactCollection {
    List<Contact> ContactList;
    List<ContactMethod> ContactMethodList;
    List<EntityJDO> EntityList;

    public ContactCollection(List<Contact> contacts, List<ContactMethod> contactMethods) {
        this.ContactList = contacts;
        this.ContactMethodList = contactMethods;

    }

    public List<Contact> getContactList() {
        return ContactList;
    }

    public List<ContactMethod> getContactMethodList() {
        return ContactMethodList;
    }

    /**
     * Builds the entity list on the first call, one entity per contact in list order, then returns
     * the cached list. A later setContactList does not rebuild it. ContactList must be non-null at
     * that first call.
     */
    public List<EntityJDO> getEntityList() {
        if (EntityList == null) {
            new ChatHelper();
            EntityList = new ArrayList<>();
            for (Contact contact : ContactList) {
                EntityList.add(ChatHelper.contactToEntity(contact));
            }
        }
        return EntityList;
    }

    public void setContactList(List<Contact> contactList) {
        ContactList = contactList;
    }

    public void setContactMethodList(List<ContactMethod> contactMethodList) {
        ContactMethodList = contactMethodList;
    }
}
