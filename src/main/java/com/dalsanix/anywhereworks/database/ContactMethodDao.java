/*
 * Keeps contacts' contact methods in contact_method_table. insertContactMethods upserts a batch in
 * one transaction, getContactMethods reads back one contact's active methods, and
 * deleteContactMethods removes rows by id. Each call opens a database from its own DatabaseHelper
 * and closes it before returning, and most SQL errors are reported to SentryReporter and printed.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.ContactMethod;

import app.chat.SentryReporter;

import java.util.ArrayList;
import java.util.List;

public final class ContactMethodDao {
    DatabaseHelper dbHelper;

    public ContactMethodDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Deletes one id at a time outside any transaction; a failing id is reported and the loop goes
     * on, so deletions that already ran stay applied.
     */
    public final void deleteContactMethods(ArrayList<String> ids) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for(String id: ids){
            String sql = "DELETE From contact_method_table where id = ?";
            try {
                db.execSQL(sql, new Object[]{String.valueOf(id)});
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
        }
        db.close();

    }
    /**
     * Reads by column position, so the table must keep the order id, contact_id, type, value,
     * scope, status, sub_type, type_id, isPrimay. Only rows whose status is exactly ACTIVE are
     * returned.
     */
    public final ArrayList<ContactMethod> getContactMethods(String contactId) {
        ArrayList<ContactMethod> contactMethods = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String query = "Select * from contact_method_table" +
                " WHERE contact_id = ?"+
                "  AND status = 'ACTIVE'";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(contactId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    ContactMethod contactMethod = new ContactMethod();
                    contactMethod.setId(cursor.getString(0));
                    contactMethod.setContactId(cursor.getString(1));
                    contactMethod.setType(cursor.getString(2));
                    contactMethod.setValue(cursor.getString(3));
                    contactMethod.setScope(cursor.getString(4));
                    contactMethod.setStatus(cursor.getString(5));
                    contactMethod.setSubType(cursor.getString(6));
                    contactMethod.setSubTypeId(cursor.getString(7));
                    // isPrimay holds the text "true" or "false"; Boolean.valueOf gives true only
                    // for "true" in any case, and false for anything else, including null.
                    contactMethod.setIsPrimary(Boolean.valueOf(cursor.getString(8)));
                    // Caller-id methods are left out
                    if (contactMethod.getSubType() != null && contactMethod.getSubType().equalsIgnoreCase("callerid")) {

                    } else {
                        contactMethods.add(contactMethod);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            // closing connection
            cursor.close();
            db.close();
        }
        return contactMethods;
    }
    /**
     * Upserts in one transaction: CONFLICT_REPLACE replaces a row that clashes on a unique column,
     * and an exception skips setTransactionSuccessful, so the whole batch is rolled back.
     */
    public final void insertContactMethods(List< ContactMethod > contactMethods) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContactMethod contactMethod : contactMethods) {
                ContentValues cv = new ContentValues();
                cv.put("id", contactMethod.getId());
                cv.put("contact_id", contactMethod.getContactId());
                cv.put("type", contactMethod.getType());
                cv.put("value", contactMethod.getValue());
                cv.put("scope", contactMethod.getScope());
                cv.put("status", contactMethod.getStatus());
                cv.put("sub_type", contactMethod.getSubType());
                cv.put("type_id", contactMethod.getSubTypeId());
                cv.put("isPrimay", contactMethod.isPrimary() ? "true" : "false");
                db.insertWithOnConflict("contact_method_table", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

            }


            db.setTransactionSuccessful();

        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {

            db.endTransaction();
            db.close();
        }
    }
}
