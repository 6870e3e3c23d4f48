/*
 * Reads and writes rows of contact_table and turns them into Contact or EntityJDO objects and
 * back. Each method takes its own database handle from dbHelper and closes it itself in most
 * paths, so no connection is shared between calls. The state kept between calls is the offset and
 * exhausted pair used by getContactsByIds. Most failures are caught, reported to SentryReporter
 * and printed, so callers get an empty list, null, false or an unchanged table instead of an
 * exception. Customers whose first name is unusable get an active phone number as their name, and
 * getCustomersPaged hands its results to a ContactBatchListener in batches instead of returning
 * them.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import app.chat.SentryReporter;
import app.chat.ChatHelper;
import app.chat.PreferenceStore;

import app.util.HeaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An instance keeps the paging position for getContactsByIds, so a caller paging through one id
 * list should reuse the same instance; a new instance starts again at offset 0.
 */
public final class ContactDao {
    /**
     * Source of every database handle; each method opens a readable or writable database from it
     * and closes that handle itself.
     */
    DatabaseHelper dbHelper;
    /**
     * Read by getActiveNonCustomers for the signed-in user's login, so that user is left out of
     * its list.
     */
    SharedPreferences prefs;
    /**
     * Kept so ContactMethodDao and PreferenceStore can be built inside individual methods.
     */
    Context context;
    /**
     * Only getContactsByIds reads and changes this: each loadMore call uses the current value and
     * then adds 30 (0, then 30, then 60), and nothing in this class sets it back to 0.
     */
    private int offset = 0; //offset of the next page of the paged contact query
    //set when a query returned no rows
    public boolean exhausted = false;

    /**
     * Blocks the implicit no-argument constructor, so a ContactDao always has a Context and a
     * dbHelper.
     */
    private ContactDao() {
    }

    /**
     * Building the DAO opens no database; a handle is opened only inside each method call.
     */
    public ContactDao(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        prefs = HeaderUtils.getSharedPreferences(context);
    }

    //uses the first active phone number as the name of each customer
    private static void applyPrimaryPhone(ArrayList<EntityJDO> resultSet) {
        // Only the first method that is ACTIVE (any case), has a non-empty value and has type
        // phone is used, and a contact with no such method keeps its stored name. For example,
        // methods [email ACTIVE, phone INACTIVE, phone ACTIVE '555'] set both first name and name
        // to '555'. Status and type are dereferenced directly, so each method needs both set.
        for (EntityJDO customer :
                resultSet) {
            List<ContactMethod> methods = customer.getContactMethods();
            for (ContactMethod method : methods) {
                if (method.getStatus().equalsIgnoreCase("ACTIVE") &&
                        method.getValue() != null &&
                        !method.getValue().equals("")) {
                    // The type match is case sensitive while the status match is not, so a method
                    // typed 'Phone' is skipped.
                    if (method.getType().equals("phone")) {
                        customer.setFirstName(method.getValue());
                        customer.setName(method.getValue());
                        // Stops at the first match so later phone numbers do not overwrite the
                        // chosen one.
                        break;
                    }

                }
            }
        }
    }

    //builds a comma separated list of bind placeholders for an IN clause
    private static String placeholders(int count) {
        // For count 3 this gives '?,?,?', and for count 0 it gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The comma goes in front of every item except the first, so no separator trails.
            if (i > 0)
                builder.append(',');
            builder.append('?');
        }
        return builder.toString();
    }

    /**
     * Returns true when at least one row has the given id. On a query error it reports the error
     * and returns false, so false can mean either absent or unreadable.
     */
    public final boolean exists(final String contactID) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            boolean open = database.isOpen() ? database.isOpen() : database.isOpen();
            // String.valueOf turns a null id into the text 'null', so a null id searches for that
            // literal text instead of binding a null argument.
            Cursor cursor = database.rawQuery("Select * from contact_table where contact_id = ?", new String[]{String.valueOf(contactID)});
            // moveToFirst is false on an empty cursor, so its result is the existence test itself.
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return false;
    }

    /**
     * Removes every row whose user_type equals 'Customer'; SQLite compares text with '=' case
     * sensitively unless a collation says otherwise.
     */
    public final void deleteCustomers() {

        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.delete("contact_table",
                    "user_type=?",
                    new String[]{"Customer"});
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            // database is still null if getWritableDatabase threw, so it is checked before
            // closing.
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Deletes by id inside one transaction. If any delete throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the whole batch. Errors here are printed but not sent
     * to SentryReporter.
     */
    public final void deleteContacts(List<Contact> contacts) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            Iterator<Contact> iterator = contacts.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                database.execSQL("DELETE From contact_table where contact_id = ?", new Object[]{String.valueOf(contact.getId())});
            }
            // Marks the batch for commit; endTransaction in finally commits only when this line
            // was reached.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Runs without a transaction; an id that is not stored deletes nothing and raises no error.
     */
    public final void deleteContact(String contactId) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String deleteSql = "DELETE From contact_table where contact_id = ?";
        try {
            database.execSQL(deleteSql, new Object[]{String.valueOf(contactId)});
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * Reads active customer rows LEFT JOINed with their contact methods, 500 join rows per page,
     * and passes the contacts to listener.onBatch in pieces. The last contact of each page is held
     * back and sent with the next batch, because its remaining method rows may fall on the next
     * page. Grouping a contact's rows relies on uniqueIds, which holds only the current batch, so
     * rows for one contact are merged only within a page or across one page boundary.
     */
    public final void getCustomersPaged(ContactBatchListener listener) {
        int index = 0; //the first batch starts with limit 500 offset 0 (the first row)
        // A new EntityJDO with only its id set is looked up in this list with contains and
        // indexOf, so whether an earlier entry is found depends on how EntityJDO.equals compares.
        ArrayList<EntityJDO> uniqueIds = new ArrayList<>();
        ArrayList<EntityJDO> resultSet = new ArrayList<>();
        // Customers in the current batch whose trimmed first name is 'unknown'. After each page
        // they get a phone number as their name from the methods gathered so far.
        ArrayList<EntityJDO> noContactNames = new ArrayList<>();
        // A writable handle is opened although only reads follow; it is closed in finally.
        SQLiteDatabase readableDatabase = dbHelper.getWritableDatabase();
        try {
            do {
                // The contact fields are read from join columns 0 to 10 and the method fields from
                // columns 11 to 19, so the column order of both tables must match these indexes.
                String query = "SELECT * FROM contact_table contact" +
                        " LEFT JOIN contact_method_table phone ON contact.contact_id=phone.contact_id" +
                        " WHERE contact.user_type = 'customer'" +
                        "AND contact.status = 'ACTIVE" +
                        "' ORDER BY first_name COLLATE NOCASE asc " +
                        " LIMIT 500 OFFSET " + (index);
                //read everything into pojos
                Cursor cursor = readableDatabase.rawQuery(query, null);
                // index counts join rows read, not contacts, so a contact with three methods uses
                // three of the 500 rows. The loop ends through the break on an empty page, or
                // when the first page held a single row.
                index += cursor.getCount();
                // An empty page means every row has been read. The break skips the per-page
                // dispatch, and the held-back contact is sent after the loop.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    break;
                }
                do {
                    EntityJDO contact = new EntityJDO();
                    // Only the id is set first, so the lookup below can decide whether this row
                    // starts a new contact or adds a method to one already built.
                    contact.setID(cursor.getString(0));
                    //there will a possible second iteration on duplicate contacts
                    //when there are multiple contact methods. In such event, we should
                    //prepare the contact for addition to contact methods
                    if (!uniqueIds.contains(contact)) {
                        contact.setFirstName(cursor.getString(1));
                        contact.setLastName(cursor.getString(2));
                        // First 'Ann' with last name null or 'null' gives 'Ann ', and 'Ann' with
                        // 'Lee' gives 'Ann Lee'. Only the last-name part is trimmed, so the space
                        // after the first name stays when there is no last name.
                        contact.setName(cursor.getString(1) + " " +
                                (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                        contact.setCustomerTitle(cursor.getString(3));
                        contact.setContactActiveStatus(cursor.getString(4));
                        contact.setEmailID(cursor.getString(5));
                        //ensure photo https compliance
                        String photo = cursor.getString(6);
                        if (photo != null && photo.startsWith("http://"))
                            photo = photo.replace("http://", "https://");
                        contact.setPhotoID(photo);
                        contact.setAccountID(cursor.getString(7));
                        // is_verified is read as an integer, and any non-zero value counts as
                        // verified. Column 8 is not read because the user type is fixed to
                        // CUSTOMER below.
                        contact.setCustomerVerified(cursor.getInt(9) != 0);
                        contact.setScope(cursor.getString(10));
                        contact.setType(EntityJDO.EntityType.CONTACT);
                        contact.setUserType(EntityJDO.ContactType.CUSTOMER);
                        uniqueIds.add(contact);
                        resultSet.add(contact);
                        // Only an exact 'unknown' (any case, after trim) gets the phone fallback
                        // here; empty names are kept as they are.
                        if (contact.getFirstName().trim().equalsIgnoreCase("unknown"))
                            noContactNames.add(contact);
                    } else {
                        //should we use indexing?
                        int i = uniqueIds.indexOf(contact);
                        // Swaps the throwaway object for the one already in the list, so the
                        // method read below is attached to the stored contact.
                        contact = uniqueIds.get(i);
                    }

                    ContactMethod method = new ContactMethod();
                    method.setId(cursor.getString(11));
                    // A null method id means the LEFT JOIN found no method row, so the contact is
                    // kept without methods.
                    if (method.getId() != null) {
                        method.setContactId(cursor.getString(12));
                        method.setType(cursor.getString(13));
                        method.setValue(cursor.getString(14));
                        method.setScope(cursor.getString(15));
                        method.setStatus(cursor.getString(16));
                        method.setSubType(cursor.getString(17));
                        method.setSubTypeId(cursor.getString(18));
                        // Boolean.valueOf(String) is true only for 'true' in any case; null or any
                        // other text gives false.
                        method.setIsPrimary(Boolean.valueOf(cursor.getString(19)));
                        // Methods whose sub type is 'callerid' (any case) are read but not
                        // attached to the contact.
                        if (method.getSubType() == null || !method.getSubType().equalsIgnoreCase("callerid")) {
                            contact.getContactMethods().add(method);
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
                //a batch of 500 contacts
                applyPrimaryPhone(noContactNames);
                // The page is non-empty here, so uniqueIds has at least one entry. Its last
                // contact may still have method rows on the next page, so it is taken out of this
                // batch and carried forward.
                EntityJDO last = uniqueIds.get(uniqueIds.size() - 1);
                // Refilled with only the held-back contact, so its name is fixed again once its
                // remaining methods arrive.
                noContactNames.clear();
                if (last.getFirstName().trim().equalsIgnoreCase("unknown"))
                    noContactNames.add(last);
                uniqueIds.remove(last);
                //receive whatever we have fetched
                ArrayList<EntityJDO> tmp = new ArrayList<>(uniqueIds);
                //send back to disposer
                listener.onBatch(tmp);
                uniqueIds.clear();
                //ensure the last entry still stands
                uniqueIds.add(last);
            } while (index > 1);
            // Sends the last held-back contact, at most one entry, after the loop. When the table
            // has no matching rows at all, this is the only call and the list is empty.
            applyPrimaryPhone(noContactNames);
            ArrayList<EntityJDO> tmp = new ArrayList<>(uniqueIds);
            listener.onBatch(tmp);
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            readableDatabase.close();
        }
    }

    /**
     * Removes from contactIds, in place, every id already stored in contact_table, leaving only
     * new ids: [a, b, c] with b stored becomes [a, c]. The list must be modifiable. On a query
     * error nothing is found and the list is left as given.
     */
    public final void removeExisting(final List<String> contactIds) {
        String queryParams = placeholders(contactIds.size());
        final String[] queryArgs = new String[contactIds.size()];
        for (int i = 0; i < contactIds.size(); i++) {
            // String.valueOf turns a null element into the text 'null'.
            queryArgs[i] = String.valueOf(contactIds.get(i));
        }
        final List<String> exists = new ArrayList<>();
        // try-with-resources closes the database after the query, and also when the query throws.
        try (SQLiteDatabase database = dbHelper.getWritableDatabase()) {
            Cursor cursor = database.rawQuery("SELECT contact_id"
                    + " FROM contact_table"
                    + " WHERE contact_id"
                    + " IN ("+queryParams+")",
                    queryArgs);
            if (cursor.moveToFirst()) {
                do {
                    // contact_id is the only column selected, so the lookup by name always finds
                    // it.
                    exists.add(cursor.getString(cursor.getColumnIndex("contact_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        }
        //purge all that exist
        contactIds.removeAll(exists);
    }

    /**
     * Builds one EntityJDO with methods loaded from ContactMethodDao and an empty PresenceJDO.
     * Returns null when no row matches; if an error occurs after the object is created, the partly
     * filled contact is returned.
     */
    public final EntityJDO getEntityById(String contactId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        String query = "Select * from contact_table where contact_id = ?";
        EntityJDO contact = null;
        Cursor cursor = readableDatabase.rawQuery(query, new String[]{String.valueOf(contactId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    contact = new EntityJDO();
                    contact.setID(cursor.getString(0));
                    contact.setFirstName(cursor.getString(1));
                    contact.setLastName(cursor.getString(2));
                    contact.setName(cursor.getString(1) + " " +
                            (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                    contact.setContactActiveStatus(cursor.getString(4));
                    contact.setEmailID(cursor.getString(5));
                    //ensure photo https compliance
                    String photo = cursor.getString(6);
                    if (photo != null && photo.startsWith("http://"))
                        photo = photo.replace("http://", "https://");
                    contact.setPhotoID(photo);
                    contact.setAccountID(cursor.getString(7));
                    // valueOf needs user_type, once upper-cased, to name an enum constant, as
                    // 'customer' names CUSTOMER. Any other text throws IllegalArgumentException,
                    // which lands in the catch.
                    contact.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                    contact.setScope(cursor.getString(10));
                    contact.setPresencePriority(4);
                    contact.setType(EntityJDO.EntityType.CONTACT);
                    ContactMethodDao methodDao = new ContactMethodDao(context);
                    List<ContactMethod> contactMethodsList = methodDao.getContactMethods(contactId);
                    contact.setContactMethods(contactMethodsList);
                    PresenceJDO Presence = new PresenceJDO();
                    contact.setPresenceJDO(Presence);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            readableDatabase.close();
        }
        return contact;
    }

    /**
     * Returns contacts for the given ids, skipping rows with no first name and rows whose status
     * is deleted or INACTIVE. With loadMore it reads 30 rows from the current offset and advances
     * offset by 30, so repeated calls page through the ids; without loadMore it reads all matches
     * and leaves offset untouched.
     */
    public final ArrayList<EntityJDO> getContactsByIds(List ids, boolean loadMore) {
        ArrayList<EntityJDO> idSet = new ArrayList<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // A transaction is opened on the read handle and marked successful only if the read
        // finishes; endTransaction runs in finally.
        readableDatabase.beginTransaction();
        final String queryParams = placeholders(ids.size());
        final String[] queryArgs = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            // Each id is trimmed and stripped of square brackets and all whitespace, so ' [ab c] '
            // becomes 'abc'. Elements must be Strings or the cast throws.
            queryArgs[i] = ((String) ids.get(i)).trim().replace("[", "").replace("]", "").replaceAll("\\s+", "");
        }
        String query;
        if (loadMore) {
            // No ORDER BY is given, so which 30 rows a page holds follows SQLite's scan order.
            query = "SELECT * FROM contact_table WHERE CONTACT_ID IN ( " + queryParams + " ) limit 30" + " offset " + offset;
            // The offset moves even when this page comes back short or empty, so after pages at 0
            // and 30 the next call starts at 60.
            offset = (offset + 30);
        } else {
            query = "SELECT * FROM contact_table WHERE CONTACT_ID IN ( " + queryParams + " )";
        }
        Cursor cursor = readableDatabase.rawQuery(query, queryArgs);
        // exhausted becomes true only on an empty page. A short page of, say, 12 rows leaves it
        // false, so the caller sees exhausted one call later.
        if (cursor.getCount() == 0)
            exhausted = true;
        try {
            if (cursor.moveToFirst()) {
                do {
                    EntityJDO contact = new EntityJDO();
                    contact.setID(cursor.getString(0));
                    contact.setFirstName(cursor.getString(1));
                    contact.setLastName(cursor.getString(2));
                    contact.setName(cursor.getString(1) + " " +
                            (cursor.getString(2) == null ||
                                    "null".equals(cursor.getString(2)) ?
                                    "" : cursor.getString(2)).trim());
                    contact.setContactActiveStatus(cursor.getString(4));
                    contact.setEmailID(cursor.getString(5));
                    //ensure photo https compliance
                    String photo = cursor.getString(6);
                    if (photo != null && photo.startsWith("http://"))
                        photo = photo.replace("http://", "https://");
                    contact.setPhotoID(photo);
                    contact.setAccountID(cursor.getString(7));
                    contact.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                    contact.setScope(cursor.getString(10));
                    contact.setPresencePriority(4);
                    contact.setType(EntityJDO.EntityType.CONTACT);
                    PresenceJDO Presence = new PresenceJDO();
                    contact.setPresenceJDO(Presence);
                    // Rows are filtered after the page is read, so offset also counts rows left
                    // out here. A page can therefore return fewer than 30 contacts while more
                    // remain.
                    if (cursor.getString(1) != null &&
                            !"null".equals(cursor.getString(1)) &&
                            !contact.getContactActiveStatus().equalsIgnoreCase("deleted") &&
                            !contact.getContactActiveStatus().equalsIgnoreCase("INACTIVE")) {
                        idSet.add(contact);
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            readableDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            readableDatabase.endTransaction();
            readableDatabase.close();
        }
        return idSet;
    }

    /**
     * Maps id to contact for each non-customer row that has a first name and a login (column 5),
     * leaving out the signed-in user matched on login in any case. A HashMap keeps no order, so
     * the ORDER BY does not shape the result, and a repeated id keeps the later row.
     */
    public final HashMap<String, EntityJDO> getNonCustomerMap() {
        HashMap<String, EntityJDO> contatsMap = new HashMap<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        readableDatabase.beginTransaction();
        // A row whose user_type is NULL is also dropped, because a comparison with NULL is not
        // true in SQL.
        String query = "Select * from contact_table WHERE user_type != '" +
                EntityJDO.ContactType.CUSTOMER.getValue() +
                "' ORDER BY first_name COLLATE NOCASE";
        Cursor cursor = readableDatabase.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    EntityJDO contact = new EntityJDO();
                    PresenceJDO Presence = new PresenceJDO();
                    contact.setID(cursor.getString(0));
                    contact.setFirstName(cursor.getString(1));
                    contact.setLastName(cursor.getString(2));
                    contact.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                    contact.setContactActiveStatus(cursor.getString(4));
                    contact.setEmailID(cursor.getString(5));
                    //ensure photo https compliance
                    String photo = cursor.getString(6);
                    if (photo != null && photo.startsWith("http://"))
                        photo = photo.replace("http://", "https://");
                    contact.setPhotoID(photo);
                    contact.setAccountID(cursor.getString(7));
                    contact.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                    contact.setScope(cursor.getString(10));
                    contact.setPresencePriority(4);
                    contact.setType(EntityJDO.EntityType.CONTACT);
                    contact.setPresenceJDO(new PresenceJDO());
                    if (cursor.getString(1) != null &&
                            !"null".equals(cursor.getString(1)) &&
                            cursor.getString(5) != null &&
                            !"null".equals(cursor.getString(5)) &&
                            !new PreferenceStore(context).getPreferences().getString("user_login", "").equalsIgnoreCase(contact.getEmailID())) {
                        contatsMap.put(contact.getID(), contact);

                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            readableDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            readableDatabase.endTransaction();
            readableDatabase.close();
        }
        return contatsMap;
    }

    /**
     * Lists non-customer contacts sorted by first name without case. It leaves out the 'awbot' id,
     * the signed-in user, rows without a first name or login, and any status other than active or
     * pending (any case).
     */
    public final ArrayList<EntityJDO> getActiveNonCustomers() {
        ArrayList<EntityJDO> activeNonCustomerContacts = new ArrayList<>();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        String query = "Select * from contact_table WHERE user_type != '" + EntityJDO.ContactType.CUSTOMER.getValue() +
                "' AND contact_id != 'awbot' ORDER BY first_name COLLATE NOCASE asc ";
        EntityJDO contact = null;
        Cursor cursor = writableDatabase.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    contact = new EntityJDO();
                    PresenceJDO Presence = new PresenceJDO();
                    contact.setID(cursor.getString(0));
                    contact.setFirstName(cursor.getString(1));
                    contact.setLastName(cursor.getString(2));
                    contact.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                    contact.setContactActiveStatus(cursor.getString(4));
                    contact.setEmailID(cursor.getString(5));
                    //ensure photo https compliance
                    String photo = cursor.getString(6);
                    if (photo != null && photo.startsWith("http://"))
                        photo = photo.replace("http://", "https://");
                    contact.setPhotoID(photo);
                    contact.setAccountID(cursor.getString(7));
                    contact.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                    contact.setScope(cursor.getString(10));
                    contact.setPresencePriority(4);
                    contact.setType(EntityJDO.EntityType.CONTACT);
                    contact.setPresenceJDO(Presence);
                    // Unlike getNonCustomerMap, this reads user_login through the prefs field
                    // instead of building a PreferenceStore for each row.
                    if (cursor.getString(1) != null &&
                            !"null".equals(cursor.getString(1)) &&
                            cursor.getString(5) != null &&
                            !"null".equals(cursor.getString(5)) &&
                            !prefs.getString("user_login", "").equalsIgnoreCase(contact.getEmailID()) &&
                            contact.getContactActiveStatus() != null &&
                            (contact.getContactActiveStatus().equalsIgnoreCase("active") ||
                                    contact.getContactActiveStatus().equalsIgnoreCase("pending"))) {
                        activeNonCustomerContacts.add(contact);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            writableDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            contact.toString();
            ex.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
        return activeNonCustomerContacts;
    }

    /**
     * Loads every customer row in one query without contact methods. Then, for contacts whose
     * first name is 'unknown', empty or 'null', it loads their methods from ContactMethodDao and
     * uses the first active phone as the name. Only those nameless contacts carry methods in the
     * result.
     */
    public final ArrayList<EntityJDO> getCustomers() {
        ArrayList<EntityJDO> idSet = new ArrayList<>();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = writableDatabase.rawQuery("Select * from contact_table WHERE user_type = '" + EntityJDO.ContactType.CUSTOMER.getValue() + "' ORDER BY first_name COLLATE NOCASE asc ", null);
        ArrayList<EntityJDO> noContactNames = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    EntityJDO contact = new EntityJDO();
                    contact.setID(cursor.getString(0));
                    contact.setFirstName(cursor.getString(1));
                    contact.setLastName(cursor.getString(2));
                    contact.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                    contact.setCustomerTitle(cursor.getString(3));
                    contact.setContactActiveStatus(cursor.getString(4));
                    contact.setEmailID(cursor.getString(5));
                    //ensure photo https compliance
                    String photo = cursor.getString(6);
                    if (photo != null && photo.startsWith("http://"))
                        photo = photo.replace("http://", "https://");
                    contact.setPhotoID(photo);
                    contact.setAccountID(cursor.getString(7));
                    contact.setCustomerVerified(cursor.getInt(9) != 0);
                    contact.setScope(cursor.getString(10));
                    contact.setType(EntityJDO.EntityType.CONTACT);
                    contact.setUserType(EntityJDO.ContactType.CUSTOMER);
                    idSet.add(contact);
                    //fetch those with no name
                    if (contact.getFirstName().trim().equalsIgnoreCase("unknown") ||
                            contact.getFirstName().trim().isEmpty() ||
                            contact.getFirstName().trim().equalsIgnoreCase("null")) {
                        noContactNames.add(contact);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            // The cursor and database are closed before the method lookups start.
            cursor.close();
            writableDatabase.close();
        }
        //apply contact methods on those without names
        try {
            ContactMethodDao methodDao = new ContactMethodDao(context);
            for (EntityJDO noName :
                    noContactNames) {
                List<ContactMethod> methods = methodDao.getContactMethods(noName.getID());
                noName.setContactMethods(methods);
                // Same rule as applyPrimaryPhone (first ACTIVE, non-empty, type phone), applied to
                // methods fetched per contact.
                for (ContactMethod method : noName.getContactMethods()) {
                    if (method.getStatus().equalsIgnoreCase("ACTIVE") &&
                            method.getValue() != null &&
                            !method.getValue().equals("")) {
                        if (method.getType().equals("phone")) {
                            noName.setFirstName(method.getValue());
                            noName.setName(method.getValue());
                            break;
                        }

                    }
                }
            }
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        }
        return idSet;
    }

    /**
     * Returns a Contact for the id, or null when none matches. Verification is read from column 9
     * as text: '0' means not verified and any other value means verified.
     */
    public final Contact getContactById(String contactId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        String query = "Select * from contact_table WHERE contact_id = ? ";
        Contact contact = null;
        Cursor cursor = readableDatabase.rawQuery(query, new String[]{String.valueOf(contactId)});
        // The count check lets the no-match case close both handles and return null without
        // entering the row loop.
        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        contact = new Contact();
                        contact.setId(cursor.getString(0));
                        contact.setFirstName(cursor.getString(1));
                        contact.setLastName(cursor.getString(2));
                        contact.setTitle(cursor.getString(3));
                        contact.setStatus(cursor.getString(4));
                        contact.setLogin(cursor.getString(5));
                        String photo = cursor.getString(6);
                        if (photo != null && photo.startsWith("http://"))
                            photo = photo.replace("http://", "https://");
                        contact.setPhotoID(photo);
                        contact.setAccountId(cursor.getString(7));
                        contact.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                        if (cursor.getString(9).equals("0"))
                            contact.setContactIsVerifiedOrNot(false);
                        else
                            contact.setContactIsVerifiedOrNot(true);
                        contact.setScope(cursor.getString(10));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception ex) {
                SentryReporter.ErrorReporter.report(ex);
                ex.printStackTrace();
            } finally {
                readableDatabase.close();
            }
        } else {
            cursor.close();
            readableDatabase.close();
        }
        return contact;
    }

    /**
     * Like getEntityById, but sets title and verification, opens a writable handle and loads no
     * contact methods. A missing id returns null.
     */
    public final EntityJDO findEntityById(String contactID) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String query = "Select * from contact_table WHERE contact_id = ? ";
        EntityJDO entityJDO = null;
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(contactID)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    entityJDO = new EntityJDO();
                    entityJDO.setID(cursor.getString(0));
                    entityJDO.setFirstName(cursor.getString(1));
                    entityJDO.setLastName(cursor.getString(2));
                    entityJDO.setCustomerTitle(cursor.getString(3));
                    entityJDO.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                    entityJDO.setContactActiveStatus(cursor.getString(4));
                    entityJDO.setEmailID(cursor.getString(5));
                    //ensure photo https compliance
                    String photo = cursor.getString(6);
                    if (photo != null && photo.startsWith("http://"))
                        photo = photo.replace("http://", "https://");
                    entityJDO.setPhotoID(photo);
                    entityJDO.setAccountID(cursor.getString(7));
                    entityJDO.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                    entityJDO.setCustomerVerified(cursor.getInt(9) != 0);
                    entityJDO.setScope(cursor.getString(10));
                    entityJDO.setPresencePriority(4);
                    entityJDO.setType(EntityJDO.EntityType.CONTACT);
                    PresenceJDO Presence = new PresenceJDO();
                    entityJDO.setPresenceJDO(Presence);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            database.close();
        }
        return entityJDO;
    }

    /**
     * Writes each contact as a row inside one transaction. CONFLICT_REPLACE deletes any existing
     * row that clashes on a unique or primary key and inserts the new one. If any insert throws,
     * none of the batch is committed.
     */
    public final void insertContacts(List<Contact> contactsList) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ChatHelper helper = new ChatHelper();
            Iterator<Contact> iterator = contactsList.iterator();
            while (iterator.hasNext()) {
                Contact c = iterator.next();
                ContentValues values = new ContentValues();
                values.put("contact_id", c.getId());
                // Names are capitalised by ChatHelper. An empty, null or 'null' first name falls
                // back to the login, or to '' when there is no login.
                String firstName = ChatHelper.capitalizeWords(c.getFirstName());
                if (firstName == null || firstName.equalsIgnoreCase("null") || "".equals(firstName))
                    firstName = c.getLogin() != null ? c.getLogin() : "";
                String lastName = ChatHelper.capitalizeWords(c.getLastName());
                lastName = lastName != null && !lastName.equalsIgnoreCase("null") ? lastName : "";
                String photoID = c.getPhotoID();
                photoID = photoID != null && !photoID.equalsIgnoreCase("null") && !photoID.startsWith("http") ? "https:" + photoID : photoID;
                values.put("first_name", firstName);
                values.put("last_name", lastName);
                values.put("title", c.getTitle());
                values.put("status", c.getStatus());
                values.put("login", c.getLogin());
                if (photoID != null && photoID.startsWith("http://"))
                    photoID = photoID.replace("http://", "https://");
                values.put("photo_id", photoID);
                values.put("account_id", c.getAccountId());
                // getUserType must be non-null; otherwise the exception aborts and rolls back the
                // whole batch.
                values.put("user_type", c.getUserType().getValue());
                // Stored from a Boolean; the read methods treat the stored value as 0 or non-zero.
                values.put("is_verified", Boolean.valueOf(c.getContactIsVerifiedOrNot()));
                values.put("scope", c.getScope());
                db.insertWithOnConflict("contact_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            // When getWritableDatabase threw, db is null and no transaction was begun, so there is
            // nothing to end.
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Writes every contact in the list onto the one row whose id is contactId, so with several
     * contacts the last one's values remain. contact_id is also set to c.getId(), which changes
     * the row's id when they differ. Unlike insertContacts, an empty first name falls back to the
     * login even when that login is null. An unknown contactId updates nothing.
     */
    public final void updateContacts(String contactId, List<Contact> contactsList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        ChatHelper helper = new ChatHelper();
        try {
            Iterator<Contact> iterator = contactsList.iterator();
            while (iterator.hasNext()) {
                Contact c = iterator.next();
                ContentValues values = new ContentValues();
                values.put("contact_id", c.getId());
                String firstName = ChatHelper.capitalizeWords(c.getFirstName());
                if (firstName == null || firstName.equalsIgnoreCase("null") || "".equals(firstName))
                    firstName = c.getLogin();
                String lastName = ChatHelper.capitalizeWords(c.getLastName());
                lastName = lastName != null && !lastName.equalsIgnoreCase("null") ? lastName : "";
                String photoID = c.getPhotoID();
                photoID = photoID != null && !photoID.equalsIgnoreCase("null") && !photoID.startsWith("http") ? "https:" + photoID : photoID;
                values.put("first_name", firstName);
                values.put("last_name", lastName);
                values.put("title", c.getTitle());
                values.put("status", c.getStatus());
                values.put("login", c.getLogin());
                if (photoID != null && photoID.startsWith("http://"))
                    photoID = photoID.replace("http://", "https://");
                values.put("photo_id", photoID);
                values.put("account_id", c.getAccountId());
                values.put("user_type", c.getUserType().getValue());
                values.put("is_verified", Boolean.valueOf(c.getContactIsVerifiedOrNot()));
                values.put("scope", c.getScope());
                db.update("contact_table", values, "contact_id=?", new String[]{contactId});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Changes is_verified on the matching row, and rewrites contact_id with the same value. No row
     * is created when the id is absent.
     */
    public final void setVerified(String contactId, boolean state) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("is_verified", Boolean.valueOf(state));
        try {
            db.update("contact_table", values, "contact_id=?", new String[]{contactId});
        } catch (Exception ex) {
            SentryReporter.ErrorReporter.report(ex);
            ex.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * getCustomersPaged calls this synchronously on its own thread. Each list is a fresh copy of
     * EntityJDO objects that the receiver may keep, and one last call follows the final page,
     * possibly with an empty list.
     */
    public interface ContactBatchListener{
        void onBatch(ArrayList contacts);
    }
}
