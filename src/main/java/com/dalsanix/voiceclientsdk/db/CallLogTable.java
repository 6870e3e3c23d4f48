/*
 * Stores call log records in the CallLogs table, keyed by connection_id, mapping each CallLogJDO
 * to one row of eighteen columns and back. VoiceClientDbHelper calls the static onCreate to create
 * the table. Instances then list all rows newest first, fetch only the newest row, insert one
 * record or a batch with replace-on-conflict, or delete everything. Each public instance method
 * takes the database from its own helper and closes it in finally. Exceptions inside the try
 * blocks are reported to SentryHelper and turned into a null, zero or partial result.
 */
package com.dalsanix.voiceclientsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.dalsanix.voiceclientsdk.helpers.SentryHelper;
import com.dalsanix.voiceclientsdk.jdos.CallLogJDO;

import java.util.ArrayList;
import java.util.List;

public class CallLogTable {

    private static final String TAG = "CallLogTable";
    private static final String TABLE_NAME = "CallLogs";

    private static final String INTERACTION_ID = "interaction_id";
    private static final String APPLICATION_ID = "application_id";
    private static final String ACCOUNT_ID = "account_id";
    private static final String COMPONENT_ID = "component_id";
    private static final String BRAND_ID = "brand_id";
    private static final String USER_ID = "user_id";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String MESSAGE_ID = "message_id";
    private static final String LOCATION_INFO = "location_info";
    private static final String TYPE = "type";
    private static final String TYPE_ID = "type_id";
    private static final String CONNECTION_ID = "connection_id";
    private static final String CREATED_DATE = "created_date";
    private static final String CALL_TO = "call_to";
    private static final String CALL_FROM = "call_from";
    private static final String DURATION = "duration";
    private static final String CUSTOMER_NAME = "customer_name";
    private static final String CATEGORY = "category";

    /**
     * Declaration order fixes the cursor indexes 0 to 17 read in getCallLogJDOFromCursor, since
     * queries use a null column list. connection_id is the primary key, which is what lets the
     * CONFLICT_REPLACE inserts below overwrite an existing row with the same connection id.
     */
    private static final String CREATE_TABLE_QUERY =
            "CREATE TABLE " + TABLE_NAME +" (" +
                    INTERACTION_ID + " TEXT, " +
                    APPLICATION_ID + " TEXT," +
                    ACCOUNT_ID + " TEXT," +
                    COMPONENT_ID + " TEXT," +
                    BRAND_ID + " TEXT," +
                    USER_ID + " TEXT," +
                    CUSTOMER_ID + " TEXT," +
                    MESSAGE_ID + " TEXT," +
                    LOCATION_INFO + " TEXT," +
                    TYPE + " TEXT," +
                    TYPE_ID + " TEXT," +
                    CONNECTION_ID + " TEXT PRIMARY KEY," +
                    CREATED_DATE + " INT," +
                    CALL_TO + " TEXT," +
                    CALL_FROM + " TEXT," +
                    DURATION + " INT," +
                    CUSTOMER_NAME + " TEXT," +
                    CATEGORY + " TEXT" +
                    ")";

    private SQLiteOpenHelper mDatabase;
    /**
     * Static and shared by all instances: each constructor overwrites it, and the static onCreate
     * reads it for error reporting.
     */
    private static Context mContext = null;

    private CallLogTable() {
    }

    /**
     * Each instance owns a separate helper for the same database file, and setting the static
     * context here makes it visible to onCreate.
     */
    public CallLogTable(Context context) {
        this.mContext = context;
        mDatabase = new VoiceClientDbHelper(mContext);
    }

    /**
     * Maps by position in CREATE_TABLE_QUERY order; created date and duration are read as long,
     * every other column as a string.
     */
    private CallLogJDO getCallLogJDOFromCursor(final Cursor cursor) {
        CallLogJDO callLogJDO = new CallLogJDO();
        callLogJDO.setInteractionId(cursor.getString(0));
        callLogJDO.setApplicationId(cursor.getString(1));
        callLogJDO.setAccountId(cursor.getString(2));
        callLogJDO.setComponentId(cursor.getString(3));
        callLogJDO.setBrandId(cursor.getString(4));
        callLogJDO.setUserId(cursor.getString(5));
        callLogJDO.setCustomerId(cursor.getString(6));
        callLogJDO.setMessageId(cursor.getString(7));
        callLogJDO.setLocationInformation(cursor.getString(8));
        callLogJDO.setType(cursor.getString(9));
        callLogJDO.setTypeId(cursor.getString(10));
        callLogJDO.setConnectionId(cursor.getString(11));
        callLogJDO.setCreatedDate(cursor.getLong(12));
        callLogJDO.setCallTo(cursor.getString(13));
        callLogJDO.setCallFrom(cursor.getString(14));
        callLogJDO.setDuration(cursor.getLong(15));
        callLogJDO.setCustomerName(cursor.getString(16));
        callLogJDO.setCategory(cursor.getString(17));
        return callLogJDO;
    }

    /**
     * One entry per column, including connection_id, so each insert carries the key that decides
     * whether an existing row is replaced.
     */
    private ContentValues getContentValuesForCallLogJDO(final CallLogJDO callLogJDO) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(INTERACTION_ID, callLogJDO.getInteractionId());
        contentValues.put(APPLICATION_ID, callLogJDO.getApplicationId());
        contentValues.put(ACCOUNT_ID, callLogJDO.getAccountId());
        contentValues.put(COMPONENT_ID, callLogJDO.getComponentId());
        contentValues.put(BRAND_ID, callLogJDO.getBrandId());
        contentValues.put(USER_ID, callLogJDO.getUserId());
        contentValues.put(CUSTOMER_ID, callLogJDO.getCustomerId());
        contentValues.put(MESSAGE_ID, callLogJDO.getMessageId());
        contentValues.put(LOCATION_INFO, callLogJDO.getLocationInformation());
        contentValues.put(TYPE, callLogJDO.getType());
        contentValues.put(TYPE_ID, callLogJDO.getTypeId());
        contentValues.put(CONNECTION_ID, callLogJDO.getConnectionId());
        contentValues.put(CREATED_DATE, callLogJDO.getCreatedDate());
        contentValues.put(CALL_TO, callLogJDO.getCallTo());
        contentValues.put(CALL_FROM, callLogJDO.getCallFrom());
        contentValues.put(DURATION, callLogJDO.getDuration());
        contentValues.put(CUSTOMER_NAME, callLogJDO.getCustomerName());
        contentValues.put(CATEGORY, callLogJDO.getCategory());
        return contentValues;
    }

    /**
     * Run by VoiceClientDbHelper.onCreate before CallHistoryTable's; an exception is reported and
     * swallowed, so the helper goes on to create the other table.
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
            // A null where clause removes all rows; the returned count is 0 for an empty table or
            // when delete throws.
            deleted = database.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            SentryHelper.captureException(mContext, e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return deleted;
    }

    public List<CallLogJDO> getAllLogs() {
        List<CallLogJDO> callLogJDOS = new ArrayList<>();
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
            // Newest first by created_date; an empty table skips the loop and leaves the list
            // empty, and an exception partway through returns the rows read so far.
            if (cursor.moveToFirst()) {
                do {
                    CallLogJDO callLogJDO = getCallLogJDOFromCursor(cursor);
                    callLogJDOS.add(callLogJDO);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryHelper.captureException(mContext, e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return callLogJDOS;
    }

    public CallLogJDO getLatestCall(){
        final SQLiteDatabase database = mDatabase.getReadableDatabase();
        CallLogJDO callLogJDO = null;
        try {
            /**** create query
             * 1. table name
             * 2. null ,with this it will return[1] cols that are defined in create query
             *  else it will return as [1,3] cols
             * 3. & 4. selection and selection Args :- where condition
             * 5. groupby not
             * 6. not using having
             * 7. order by - select by date
             * 8. limit - only the newest row
             */
            Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, CREATED_DATE + " DESC", "1");
            // With a limit of one row, moveToFirst is false only for an empty table, and then null
            // is returned; null is also returned if the query throws.
            if (cursor.moveToFirst()) {
                    callLogJDO = getCallLogJDOFromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            SentryHelper.captureException(mContext, e);
        } finally {
            database.close();
        }
        return callLogJDO;
    }

    public int insertAllLogs(List<CallLogJDO> callLogJDOS) {
        int inserted = 0;
        final SQLiteDatabase database = mDatabase.getWritableDatabase();
        database.beginTransaction();
        try {
            for (CallLogJDO callLogJDO : callLogJDOS) {
                // CONFLICT_REPLACE deletes any row with the same connection_id and inserts the new
                // one, so duplicates within a batch keep the last record; for example, three
                // records where two share a connection id return 3 but add only two rows.
                long row = database.insertWithOnConflict(TABLE_NAME, null, getContentValuesForCallLogJDO(callLogJDO), SQLiteDatabase.CONFLICT_REPLACE);
                if (row != -1) {
                    inserted++;
                }
                Logger.info(TAG, "Account Inserted - " + row);
            }
            // Marks the batch for commit; if any insert throws before this, endTransaction rolls
            // everything back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Set to 0 to match the rollback, since none of the batch's rows are kept.
            inserted = 0;
            SentryHelper.captureException(mContext, e);
        } finally {
            database.endTransaction();
            database.close();
        }
        return inserted;
    }

    public int insertLog(CallLogJDO callLogJDO) {
        int inserted = 0;
        final SQLiteDatabase database = mDatabase.getWritableDatabase();
        try {
            // Returns 1 when the row is written, whether new or replacing an older row with the
            // same connection_id, and 0 if the insert returns -1 or throws.
            long row = database.insertWithOnConflict(TABLE_NAME, null, getContentValuesForCallLogJDO(callLogJDO), SQLiteDatabase.CONFLICT_REPLACE);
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
