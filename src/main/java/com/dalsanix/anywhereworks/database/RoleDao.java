/*
 * Stores role assignments in role_table and answers whether a user holds an admin or owner role on
 * an account. insertRoles writes a batch of RoleJDONew records, and isAdminOrOwner reads them back
 * by user id and account id. Each method opens its own handle from the DatabaseHelper and closes
 * it before returning.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.RoleJDONew;

import app.chat.SentryReporter;

import java.util.List;

public final class RoleDao {

    DatabaseHelper dbHelper;

    public RoleDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * The batch is all or nothing: an exception skips setTransactionSuccessful, so endTransaction
     * rolls back every row written so far. A record that conflicts with an existing row's key
     * replaces that row.
     */
    public final void insertRoles(List<RoleJDONew> records) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (RoleJDONew record : records) {
                ContentValues values = new ContentValues();
                values.put("role_id", record.getId());
                values.put("userid", record.getUserId());
                values.put("type", record.getType());
                values.put("type_id", record.getTypeId());
                values.put("role", record.getRole());
                values.put("customprivileges", record.getCustomPrivileges());
                values.put("status", record.getStatus());
                values.put("created_At", record.getCreatedAt());
                values.put("modified_At", record.getModifiedAt());
                db.insertWithOnConflict("role_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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

    /**
     * Only account-level roles count, meaning type 'ACCOUNT' with type_id equal to accountId, and
     * only the first matching row is checked. ADMIN or OWNER in any letter case gives true; no
     * match or a failure gives false.
     */
    public final boolean isAdminOrOwner(String userId, String accountId) {
        boolean isAdmin = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "Select * from role_table where userid = ? AND type = 'ACCOUNT' AND type_id = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(userId), String.valueOf(accountId)});
        try {
            if (c.moveToFirst()) {
                String role = c.getString(c.getColumnIndex("role"));
                if (role.equalsIgnoreCase("ADMIN") || role.equalsIgnoreCase("OWNER")) {
                    isAdmin = true;
                }
            }
            c.close();
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }

        return isAdmin;
    }
}
