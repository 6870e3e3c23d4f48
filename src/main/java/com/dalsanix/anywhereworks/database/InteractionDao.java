/*
 * Stores and reads interaction records in one SQLite table, InteractionTable, with one row per
 * Interaction keyed by interaction_id. toContentValues turns an object into column values for
 * inserts and updates, and fromCursor turns a row back into an object by column position. Both
 * therefore depend on the column order declared in createTable. The instance methods each get a
 * database handle from the shared DatabaseHelper and close it when done, so callers need nothing
 * beyond construction. Most failures are reported through SentryReporter and swallowed, so reads
 * come back empty or null and writes return normally.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalsanix.anywhereworks.object.Interaction;

import labels.LabelNameResolver;
import app.chat.SentryReporter;

import java.util.ArrayList;
import java.util.List;

public final class InteractionDao {

    /**
     * Shared by all methods of one instance; each call asks it for a database handle and closes
     * that handle itself.
     */
    private DatabaseHelper dbHelper;


    public InteractionDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Column order here fixes the positions fromCursor reads with getString(n) and getLong(n),
     * since SELECT * returns columns in declaration order. Adding or moving a column means
     * updating those indexes. Booleans are kept as TEXT holding "true" or "false".
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            String CREATE_INTERACTION_TABLE = "CREATE TABLE InteractionTable("
                    + "interaction_id TEXT PRIMARY KEY,"
                    + "account_id TEXT NOT NULL,"
                    + "account_number TEXT NOT NULL,"
                    + "title TEXT,"
                    + "sub_title TEXT,"
                    + "time INTEGER NOT NULL,"
                    + "answered_time INTEGER NOT NULL,"
                    + "taken_time INTEGER,"
                    + "saved_time INTEGER,"
                    + "read TEXT NOT NULL,"
                    + "label_id TEXT NOT NULL,"
                    + "is_interaction_deleted TEXT NOT NULL,"
                    // Customer
                    + "customer_id TEXT NOT NULL,"
                    + "customer_name TEXT,"
                    + "caller_id TEXT,"
                    + "customer_phone_number TEXT,"
                    // Agent
                    + "agent_id TEXT,"
                    + "agent_name TEXT,"
                    + "agent_email TEXT,"
                    + "agent_notes TEXT,"
                    + "delivery_address TEXT,"
                    + "call_type TEXT,"
                    // voip related
                    + "voicemail_url TEXT,"
                    + "voicemail_duration TEXT,"
                    + "connection_id TEXT,"
                    + "record_enabled TEXT NOT NULL,"
                    + "interaction_type TEXT,"
                    + "has_agent_feedback TEXT,"
                    + "reminder_info TEXT,"
                    + "call_concluded TEXT NOT NULL,"
                    + "call_conclusion_status TEXT,"
                    + "message_key TEXT NOT NULL"
                    + ")";

            db.execSQL(CREATE_INTERACTION_TABLE);
        } catch (Exception e) {

            // Errors such as the table already existing are reported and swallowed, so the caller
            // cannot tell whether the table was created.
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
    }

    public static void dropTable(SQLiteDatabase db) {
        try {
            // IF EXISTS makes this a no-op when the table is absent, so it does not fail on a
            // database that never had the table.
            String DROP_INTERACTION_TABLE = "DROP TABLE IF EXISTS InteractionTable";

            db.execSQL(DROP_INTERACTION_TABLE);
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
    }


    /**
     * Empties the table but keeps its schema, unlike dropTable; a failure is reported and
     * swallowed.
     */
    public final void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM InteractionTable");
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Every column is written, including the key, so an update built from these values overwrites
     * all fields. Boolean fields go through String.valueOf as "true" or "false", matching the
     * 'false' literal in getUnreadInteractions. A null interaction type is stored as an empty
     * string rather than NULL.
     */
    private static ContentValues toContentValues(Interaction interaction) {
        ContentValues values = new ContentValues();
        values.put("interaction_id", interaction.getInteractionId());
        values.put("account_id", interaction.getAccountId());
        values.put("account_number", interaction.getAccountNumber());
        values.put("title", interaction.getTitle());
        values.put("sub_title", interaction.getSubTitle());
        values.put("time", interaction.getTime());
        values.put("answered_time", interaction.getAnsweredTime());
        values.put("taken_time", interaction.getTakenTime());
        values.put("saved_time", interaction.getSavedTime());
        values.put("read", String.valueOf(interaction.isRead()));
        values.put("label_id", interaction.getLabelId());
        values.put("is_interaction_deleted", String.valueOf(interaction.isInteractionDeleted()));
        values.put("customer_id", interaction.getCustomerId());
        values.put("customer_name", interaction.getCustomerName());
        values.put("caller_id", interaction.getCallerId());
        values.put("customer_phone_number", interaction.getCustomerPhoneNumber());
        values.put("agent_id", interaction.getAgentId());
        values.put("agent_name", interaction.getAgentName());
        values.put("agent_email", interaction.getAgentEmail());
        values.put("agent_notes", interaction.getAgentNotes());
        values.put("delivery_address", interaction.getDeliveryAddress());
        values.put("call_type", interaction.getCallType());
        values.put("voicemail_duration", interaction.getVoiceMailDuration());
        values.put("voicemail_url", interaction.getVoiceMailUrl());
        values.put("interaction_type", interaction.getInteractionType()!=null? interaction.getInteractionType().name():"");
        values.put("connection_id", interaction.getConnectionId());
        values.put("record_enabled", String.valueOf(interaction.isRecordEnabled()));
        values.put("has_agent_feedback", String.valueOf(interaction.isHasAgentFeedback()));
        values.put("reminder_info", interaction.getReminderInfo());
        values.put("call_concluded", String.valueOf(interaction.isCallConcluded()));
        values.put("call_conclusion_status", interaction.getCallConclusionStatus());
        values.put("message_key", interaction.getMessageKey());
        return values;
    }

    /**
     * Reads by position, so it only fits cursors from SELECT * on this table. Text booleans go
     * through Boolean.valueOf, which yields true only for "true" in any case, so NULL or an empty
     * string reads as false.
     */
    private static Interaction fromCursor(final Cursor cursor) {
        Interaction interaction = new Interaction();
        interaction.setInteractionId(cursor.getString(0));
        interaction.setAccountId(cursor.getString(1));
        interaction.setAccountNumber(cursor.getString(2));
        interaction.setTitle(cursor.getString(3));
        interaction.setSubTitle(cursor.getString(4));
        interaction.setTime(cursor.getLong(5));
        interaction.setAnsweredTime(cursor.getLong(6));
        interaction.setTakenTime(cursor.getLong(7));
        interaction.setSavedTime(cursor.getLong(8));
        interaction.setRead(Boolean.valueOf(cursor.getString(9)));
        interaction.setLabelId(cursor.getString(10));
        interaction.setInteractionDeleted(Boolean.valueOf(cursor.getString(11)));
        interaction.setCustomerId(cursor.getString(12));
        interaction.setCustomerName(cursor.getString(13));
        interaction.setCallerId(cursor.getString(14));
        interaction.setCustomerPhoneNumber(cursor.getString(15));
        interaction.setAgentId(cursor.getString(16));
        interaction.setAgentName(cursor.getString(17));
        interaction.setAgentEmail(cursor.getString(18));
        interaction.setAgentNotes(cursor.getString(19));
        interaction.setDeliveryAddress(cursor.getString(20));
        interaction.setCallType(cursor.getString(21));
        interaction.setVoiceMailUrl(cursor.getString(22));
        interaction.setVoiceMailDuration(cursor.getString(23));
        // Index 26 is interaction_type; it is read out of order here, but every index still
        // follows the table declaration, with connection_id at 24 and record_enabled at 25.
        interaction.setInteractionType(Interaction.InteractionType.convertToInteractionType(cursor.getString(26)));
        interaction.setConnectionId(cursor.getString(24));
        interaction.setRecordEnabled(Boolean.valueOf(cursor.getString(25)));
        interaction.setHasAgentFeedback(Boolean.valueOf(cursor.getString(27)));
        interaction.setReminderInfo(cursor.getString(28));
        interaction.setCallConcluded(Boolean.valueOf(cursor.getString(29)));
        interaction.setCallConclusionStatus(cursor.getString(30));
        interaction.setMessageKey(cursor.getString(31));
        return interaction;
    }

    /**
     * @return Returns the unread interactions under the unread label.
     */

    public final ArrayList getUnreadInteractions() {
        // The label id is a fixed literal in the query, so only unread rows filed under that one
        // label are returned.
        ArrayList<Interaction> interactionList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The read runs inside a transaction that is marked successful only after the whole cursor
        // has been consumed; on an exception the rows collected so far are still returned.
        db.beginTransaction();
        String selectQuery = "SELECT * FROM InteractionTable WHERE read = 'false' AND label_id = '9bde98a3-b6ab-419b-bae7-06ee85028ead'";
        Cursor c = db.rawQuery(selectQuery, null);
        try {
            if (c.moveToFirst()) {
                do {
                    interactionList.add(fromCursor(c));
                } while (c.moveToNext());
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return interactionList;
    }

    /**
     * Builds a WHERE clause from up to four filters joined with AND, skipping each at its
     * no-filter value: label "All", fromTime 0, toTime 0 or less, and account "All Accounts".
     * Results are newest first by answered_time and capped at 20 rows. Example: label "All",
     * fromTime 0, toTime 500 and "All Accounts" give Select * from InteractionTable WHERE
     * time<=500 ORDER BY answered_time desc LIMIT 20.
     */
    public final ArrayList getFilteredInteractions(@NonNull String label, @Nullable Long fromTime, @Nullable Long toTime, @NonNull String selAccount) {
        ArrayList<Interaction> interactions = new ArrayList<Interaction>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        String conditionsQ = "";
        List<String> selectionArgs = new ArrayList<>();

        if (!label.equalsIgnoreCase("All")) {
            // The label name is mapped to an id, and the match is on label_id, not on the display
            // name.
            String labelId = LabelNameResolver.toLabelId(label);
            conditionsQ = "label_id = ?";
            selectionArgs.add(String.valueOf(labelId));
        }
        // Time bounds are concatenated into the SQL as numbers, while label and account use ?
        // placeholders. selectionArgs must therefore be added in the same order as the ? markers
        // appear.
        if (fromTime != 0) {
            if (!conditionsQ.equalsIgnoreCase("")) {
                conditionsQ = conditionsQ + " AND time>=" + fromTime;
            } else {
                conditionsQ = conditionsQ + "time>=" + fromTime;
            }
        }
        if (toTime > 0) {
            if (!conditionsQ.equalsIgnoreCase("")) {
                conditionsQ = conditionsQ + " AND time<=" + toTime;
            } else {
                conditionsQ = conditionsQ + "time<=" + toTime;
            }
        }
        if (!selAccount.equalsIgnoreCase("All Accounts")) {
            if (!conditionsQ.equalsIgnoreCase("")) {
                conditionsQ = conditionsQ + " AND account_number = ?";
            } else {
                conditionsQ = conditionsQ + "account_number = ?";
            }
            selectionArgs.add(selAccount);
        }

        String selectQuery = "Select * from InteractionTable";
        if (!conditionsQ.equalsIgnoreCase("")) {
            selectQuery += " WHERE " + conditionsQ;
        }
        selectQuery += " ORDER BY answered_time desc";
        selectQuery += " LIMIT 20";

        // The cursor is opened outside the try, so a query error reaches the caller instead of
        // being reported.
        Cursor c = db.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));
        try {
            if (c.moveToFirst()) {
                do {
                    interactions.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        // cursor close is important
        c.close();
        // Only reads happen inside this transaction, so marking it successful even after a mapping
        // error changes no data.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return interactions;
    }


    /**
     * interaction_id is the primary key, so at most one row matches. The loop keeps the last row
     * read, and null is returned when no row has that id.
     */
    public final Interaction getInteractionById(String interactionId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectQuery = "Select * from InteractionTable WHERE interaction_id=?";
        Interaction interaction = null;
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(interactionId)});
        try {
            if (c.moveToFirst()) {
                do {
                    interaction = fromCursor(c);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        // cursor close is important
        c.close();
        db.close();
        return interaction;
    }

    public final ArrayList getInteractionsByCustomerId(String customerId) {
        ArrayList<Interaction> interactions = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        // A null or blank id returns an empty list before any database handle is opened.
        if (customerId == null || customerId.trim().isEmpty()) {
            return interactions;
        }
        String selectQuery = "Select * from InteractionTable WHERE customer_id=?";
        // Returns all of the customer's interactions, newest answered first, with no row limit.
        selectQuery += " ORDER BY answered_time desc";
        try {
            db = dbHelper.getWritableDatabase();
            c = db.rawQuery(selectQuery, new String[]{customerId});
            if (c.moveToFirst()) {
                do {
                    interactions.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return interactions;
    }

    /**
     * Builds one ? placeholder per id: for ids [a, b, c] the query ends with interaction_id IN
     * (?,?,?) and the args are {a, b, c}. There is no ORDER BY, so results need not follow the
     * list order, and ids with no row are simply absent.
     */
    public final ArrayList<Interaction> getInteractionsByIds(@NonNull List<String> interactionIdList) {
        ArrayList<Interaction> interactions = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        String[] selectionArgs = new String[interactionIdList.size()];
        for (int i = 0; i < interactionIdList.size(); i++) {
            builder.append("?");
            selectionArgs[i] = String.valueOf(interactionIdList.get(i));
            // A comma goes after every placeholder except the last.
            if (i != interactionIdList.size() - 1) {
                builder.append(",");
            }
        }
        String selectQuery = "Select * from InteractionTable WHERE interaction_id IN (" + builder.toString() + ")";

        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getWritableDatabase();
            c = db.rawQuery(selectQuery, selectionArgs);
            if (c.moveToFirst()) {
                do {
                    interactions.add(fromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return interactions;
    }

    /**
     * Returns the earliest interaction by time for one label, or null if none match. It can also
     * be limited to an account and to times at or after fromTime. Example: account "A1" and
     * fromTime 100 give SELECT * FROM InteractionTable WHERE label_id = ? AND account_number = ?
     * AND time>=100 ORDER BY time ASC LIMIT 1 with args {labelId, "A1"}.
     */
    public final Interaction getFirstInteraction(String selAccount, String label, Long fromTime) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Interaction interaction = null;

        String conditionsQ = " WHERE ";
        List<String> selectionArgs = new ArrayList<>();

        // Unlike getFilteredInteractions, there is no "All" label case here: the label is always
        // mapped and filtered on.
        String labelId = LabelNameResolver.toLabelId(label);
        conditionsQ += "label_id = ?";
        selectionArgs.add(String.valueOf(labelId));

        if (!selAccount.equalsIgnoreCase("All Accounts")) {
            if (!conditionsQ.equalsIgnoreCase("")) {
                conditionsQ = conditionsQ + " AND account_number = ?";
            } else {
                conditionsQ = conditionsQ + "account_number = ?";
            }
            selectionArgs.add(selAccount);
        }

        String selectQuery = "SELECT * FROM InteractionTable";
        // The time bound is appended after the account filter; because it takes no ? arg, the
        // order of selectionArgs still matches the markers.
        if (fromTime != null) {
            conditionsQ = conditionsQ + " AND time>=" + fromTime;
            selectQuery += conditionsQ;
        } else {
            selectQuery += conditionsQ;
        }

        selectQuery += " ORDER BY time ASC LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));
        try {
            if (c.moveToFirst()) {
                do {
                    interaction = fromCursor(c);
                } while (c.moveToNext());
            }
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
        // cursor close is important
        c.close();
        db.close();
        return interaction;
    }


    /**
     * Upserts every record in one transaction, where CONFLICT_REPLACE replaces an existing row
     * with the same interaction_id. The return counts inserts that did not report -1, so a list of
     * 5 with one -1 gives 4, and an empty list gives 0.
     */
    public final int insertInteractions(List<Interaction> records) {
        int inserted = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            long insertionReply;
            for (int i = 0; i < records.size(); i++) {
                insertionReply = db.insertWithOnConflict("InteractionTable", null, toContentValues(records.get(i)), SQLiteDatabase.CONFLICT_REPLACE);
                if (insertionReply != -1) {
                    inserted++;
                }
            }
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            // Rows inserted before a failure are committed as well
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
        return inserted;
    }

    /**
     * Overwrites every column of the row matched by interactionId with the object's values. Since
     * interaction_id is among those values, the row's key becomes interaction.getInteractionId()
     * if the two differ. If no row matches, nothing changes.
     */
    public final void updateInteraction(Interaction interaction, String interactionId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String selection = "interaction_id = ? ";
            ContentValues values = toContentValues(interaction);
            db.update("InteractionTable", values, selection, new String[]{interactionId});
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Changes only reminder_info and leaves the rest of the row as stored, so unlike
     * updateInteraction it needs no full object.
     */
    public final void updateReminderInfo(String interactionId, String reminderInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String selection = "interaction_id = ? ";
            ContentValues values = new ContentValues();
            values.put("reminder_info", reminderInfo);
            db.update("InteractionTable", values, selection, new String[]{interactionId});
        } catch (Exception e) {

            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

}
