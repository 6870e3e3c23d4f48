/*
 * Pairs a list of contacts with a list of contact methods and holds the list references it is
 * given. Either list can be replaced through its setter, and nothing checks that the two lists
 * correspond.
 */
package com.dalsanix.voiceclientsdk.jdos;

import java.util.List;

public class ContactCollection {

    List<Contact> ContactList;
    List<ContactMethod> ContactMethodList;

    public ContactCollection(List<Contact> contactList, List<ContactMethod> contactMethodList) {
        ContactList = contactList;
        ContactMethodList = contactMethodList;
    }

    public List<Contact> getContactList() {
        return ContactList;
    }

    public List<ContactMethod> getContactMethodList() {
        return ContactMethodList;
    }

    public void setContactList(List<Contact> contactList) {
        ContactList = contactList;
    }

    public void setContactMethodList(List<ContactMethod> contactMethodList) {
        ContactMethodList = contactMethodList;
    }
}
