/*
 * Writes account records into the local SQLite table aw_account_table. insertAccounts opens a
 * writable database from a DatabaseHelper, inserts one row per account inside a single
 * transaction, and closes the database afterwards.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.AWAccountJDO;

import app.chat.SentryReporter;

import java.util.Iterator;
import java.util.List;

public final class AccountDao {
    DatabaseHelper dbHelper;

    public AccountDao(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Every element must be an AWAccountJDO; any other element makes the cast throw, which is
     * caught below and rolls back the whole batch.
     */
    public final void insertAccounts(List awAccounts) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        db.beginTransaction();
        try {

            Iterator awAccountJDOIterator = awAccounts.iterator();

            while(awAccountJDOIterator.hasNext()) {
                AWAccountJDO awAccount = (AWAccountJDO)awAccountJDOIterator.next();
                ContentValues values = new ContentValues();
                values.put("account_id", awAccount.getId());
                values.put("name", awAccount.getName());
                values.put("subdomain", awAccount.getSubDomain());
                values.put("created_by", awAccount.getCreatedBy());
                values.put("status", awAccount.getStatus());
                values.put("created_At", awAccount.getCreatedAt());
                values.put("modified_At", awAccount.getModifiedAt());
                // insert returns -1 for a failed row instead of throwing, so that row is skipped
                // while the others still commit.
                db.insert("aw_account_table", null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            int status = SentryReporter.defaultCode;
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            // The transaction is ended before the close; it commits only if
            // setTransactionSuccessful was reached.
            db.endTransaction();
            db.close();
        }

    }
}
