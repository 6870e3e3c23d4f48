/*
 * Stores call history records in the CallHistory table, mapping each CallHistoryJDO to one row of
 * eleven columns and back. VoiceClientDbHelper calls the static onCreate to create the table.
 * Instances then read all rows newest first, insert one record or a batch, or delete everything.
 * Every public instance method takes the database from its helper and closes it in finally.
 * Exceptions inside the try blocks are reported to SentryHelper and turned into a zero count or a
 * partial or empty list rather than thrown.
 */
package com.dalsanix.voiceclientsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.dalsanix.voiceclientsdk.helpers.SentryHelper;
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryTable {

    private static final String TAG = "CallHistoryTable";
    private static final String TABLE_NAME = "CallHistory";

    private static final String CALLER_CONTACT_ID = "caller_contact_id";
    private static final String CALLER_NAME = "caller_name";
    private static final String CALL_FROM = "from_number";
    /**
     * Holds the JDO's user id: written from getUserId and read back at index 3 into setUserId.
     */
    private static final String ID = "id";
    private static final String ACCEPTED_USER_ID = "accepted_user_id";
    private static final String CALL_DURATION = "call_duration";
    private static final String CALL_TO = "to_number";
    private static final String CALL_TYPE_ID = "call_type_id";
    private static final String CALL_SID = "call_sid";
    private static final String CREATED_DATE = "created_date";
    private static final String TYPE = "type";

    /**
     * Column order here fixes the cursor indexes used in getCallHistoryJDOFromCursor, because
     * getAllLogs queries with a null column list; reordering or inserting a column shifts every
     * index after it. No column is declared a key or unique.
     */
    private static final String CREATE_TABLE_QUERY =
            "CREATE TABLE " + TABLE_NAME +" (" +
                    CALLER_CONTACT_ID + " TEXT," +
                    CALLER_NAME + " TEXT," +
                    CALL_FROM + " TEXT," +
                    ID + " TEXT," +
                    ACCEPTED_USER_ID + " TEXT," +
                    CALL_DURATION + " INT," +
                    CALL_TO + " TEXT," +
                    CALL_TYPE_ID + " TEXT," +
                    CALL_SID + " TEXT," +
                    CREATED_DATE + " INT," +
                    TYPE + " TEXT" +
                    ")";

    /**
     * Static, so it holds the context of the most recently constructed instance; the static
     * onCreate has no instance and reads it for error reporting.
     */
    private static Context mContext = null;

    private SQLiteOpenHelper mDatabase;

    private CallHistoryTable() {
    }

    public CallHistoryTable(Context context) {
        this.mContext = context;
        mDatabase = new VoiceClientDbHelper(mContext);
    }

    /**
     * Reads by position 0 to 10 in CREATE_TABLE_QUERY order; call duration and created date are
     * read as long, the rest as strings.
     */
    private CallHistoryJDO getCallHistoryJDOFromCursor(final Cursor cursor) {
        CallHistoryJDO callHistoryJDO = new CallHistoryJDO();
        callHistoryJDO.setCallerContactId(cursor.getString(0));
        callHistoryJDO.setCallerName(cursor.getString(1));
        callHistoryJDO.setCallFrom(cursor.getString(2));
        callHistoryJDO.setUserId(cursor.getString(3));
        callHistoryJDO.setAcceptedUserId(cursor.getString(4));
        callHistoryJDO.setCallDuration(cursor.getLong(5));
        callHistoryJDO.setCallTo(cursor.getString(6));
        callHistoryJDO.setCallTypeId(cursor.getString(7));
        callHistoryJDO.setCallSId(cursor.getString(8));
        callHistoryJDO.setCreatedDate(cursor.getLong(9));
        callHistoryJDO.setType(cursor.getString(10));
        return callHistoryJDO;
    }

    /**
     * One entry per column, keyed by the column names above, so the inserted row mirrors the JDO
     * field for field.
     */
    private ContentValues getContentValuesForCallLogJDO(final CallHistoryJDO callHistoryJDO) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(CALLER_CONTACT_ID, callHistoryJDO.getCallerContactId());
        contentValues.put(CALLER_NAME, callHistoryJDO.getCallerName());
        contentValues.put(CALL_FROM, callHistoryJDO.getCallFrom());
        contentValues.put(ID, callHistoryJDO.getUserId());
        contentValues.put(ACCEPTED_USER_ID, callHistoryJDO.getAcceptedUserId());
        contentValues.put(CALL_DURATION, callHistoryJDO.getCallDuration());
        contentValues.put(CALL_TO, callHistoryJDO.getCallTo());
        contentValues.put(CALL_TYPE_ID, callHistoryJDO.getCallTypeId());
        contentValues.put(CALL_SID, callHistoryJDO.getCallSId());
        contentValues.put(CREATED_DATE, callHistoryJDO.getCreatedDate());
        contentValues.put(TYPE, callHistoryJDO.getType());
        return contentValues;
    }

    /**
     * Called from VoiceClientDbHelper.onCreate when the database file is first created; a failure
     * to create the table is logged and reported but not rethrown, so the helper's onCreate still
     * completes.
     */
    public static void onCreate(SQLiteDatabase db) {
        Logger.info(TAG, "Inside onCreate of VoiceClient Table : " + TAG);
        try {
            db.execSQL(CREATE_TABLE_QUERY);
            Logger.info(TAG, "CREATE_USER_ACCOUNT_QUERY - " + CREATE_TABLE_QUERY);
        } catch (Exception e) {
            SentryHelper.captureException(mContext, e);
            e.printStackTrace();
        }
    }

    public int deleteAllLogs() {
        final SQLiteDatabase database = mDatabase.getWritableDatabase();
        int deleted = 0;
        try {
            // A null where clause deletes every row; the result is the number of rows removed,
            // which is 0 for an empty table or when delete throws.
            deleted = database.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            SentryHelper.captureException(mContext, e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return deleted;
    }

    public List<CallHistoryJDO> getAllLogs() {
        List<CallHistoryJDO> callHistoryJDOS = new ArrayList<>();
        final SQLiteDatabase database = mDatabase.getReadableDatabase();
        try {
            /**** create query
             * 1. table name
             * 2. null ,with this it will return[1] cols that are defined in create query
             *  else it will return as [1,3] cols
             * 3. & 4. selection and selection Args :- where condition
             * 5. groupby not
             * 6. not using having
             * 7. order by - select by date
             */
            Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, CREATED_DATE + " DESC");
            // Rows arrive with the highest created_date first; moveToFirst is false on an empty
            // table, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    CallHistoryJDO callHistoryJDO = getCallHistoryJDOFromCursor(cursor);
                    callHistoryJDOS.add(callHistoryJDO);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryHelper.captureException(mContext, e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        // If an exception is thrown partway through reading, the rows mapped before it are still
        // returned.
        return callHistoryJDOS;
    }

    public int insertAllLogs(List<CallHistoryJDO> callHistoryJDOS) {
        int inserted = 0;
        final SQLiteDatabase database = mDatabase.getWritableDatabase();
        // The whole batch runs in one transaction, and rows become permanent only if
        // setTransactionSuccessful is reached before endTransaction.
        database.beginTransaction();
        try {
            for (CallHistoryJDO callHistoryJDO : callHistoryJDOS) {
                // insertOrThrow throws on failure instead of returning -1, so one bad row jumps to
                // the catch; for example, with three records where the second fails, the first is
                // rolled back, nothing is kept and the method returns 0.
                long row = database.insertOrThrow(TABLE_NAME, null, getContentValuesForCallLogJDO(callHistoryJDO));
                if (row != -1) {
                    inserted++;
                }
                Logger.info(TAG, "Account Inserted - " + row);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Reset because the transaction is rolled back, so no rows from the batch remain.
            inserted = 0;
            SentryHelper.captureException(mContext, e);
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
        return inserted;
    }

    public int insertLog(CallHistoryJDO callHistoryJDO) {
        int inserted = 0;
        final SQLiteDatabase database = mDatabase.getWritableDatabase();
        try {
            // With no key or unique column there is nothing for CONFLICT_REPLACE to replace, so
            // each call adds a row; the result is 1 on success and 0 when the insert returns -1 or
            // throws.
            long row = database.insertWithOnConflict(TABLE_NAME, null, getContentValuesForCallLogJDO(callHistoryJDO), SQLiteDatabase.CONFLICT_REPLACE);
            if (row != -1) {
                inserted++;
            }
            Logger.info(TAG, "Account Inserted - " + row);
        } catch (Exception e) {
            SentryHelper.captureException(mContext, e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return inserted;
    }
}
