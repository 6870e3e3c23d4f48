/*
 * Captures the ArrayList<Contact> type so Jackson can map a JSON array into contacts.
 */
package app.chat.sync;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.object.Contact;

import java.util.ArrayList;

final class ContactListTypeRef extends TypeReference<ArrayList<Contact>> {
    ContactListTypeRef() {
    }
}
