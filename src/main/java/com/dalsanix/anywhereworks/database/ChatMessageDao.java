/*
 * Stores chat messages in the SQLite table chat_message_table and maps rows to and from
 * ChatMessageJDO objects. Writes go through insertMessages, which upserts a batch in one
 * transaction, and through single-column updates for status, delivery status and the marked flag.
 * Reads either use the message table alone through readMessage, or join it with
 * chat_file_transfer_table so that readMessageWithFile returns file details with each message.
 * Both readers take columns by position, so they depend on the column order fixed in createTable.
 * Public methods open a database from dbHelper for each call and close it when done, and most
 * report failures to SentryReporter and print them instead of throwing.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import app.chat.MessageFormatter;
import app.chat.SentryReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageDao {
    /**
     * Each DAO instance creates its own helper, and methods get a fresh database from it on every
     * call rather than keeping one open between calls.
     */
    DatabaseHelper dbHelper;


    public ChatMessageDao(Context context) {
        dbHelper = new DatabaseHelper(context);
        // Reading the field makes sure the formatter class is loaded
        Object emoticonIcons = MessageFormatter.emoticonIcons;
    }
    /**
     * Any SQL error is reported and swallowed here, so the caller cannot tell whether the table
     * was actually dropped.
     */
    public static void dropTable(SQLiteDatabase db){
        try{
           db.execSQL("DROP TABLE IF EXISTS chat_message_table");
        }catch (Exception e){
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Maps one row of a plain chat_message_table query to a ChatMessageJDO by position, so the
     * cursor must expose columns in createTable order: message_id at 0 through marked at 20.
     */
    static ChatMessageJDO readMessage(Cursor cursor) throws JSONException {

        ChatMessageJDO chatMessage = new ChatMessageJDO();

        chatMessage.setMessageID(cursor.getString(0));
        chatMessage.setSenderId(cursor.getString(1));
        chatMessage.setReceiverID(cursor.getString(2));
        chatMessage.setMessage(cursor.getString(3));
        chatMessage.setDateAdded(cursor.getLong(4));
        chatMessage.setType(cursor.getString(5));
        chatMessage.setDeliveryStatus(cursor.getString(6));
        chatMessage.setConversationId(cursor.getString(7));
        // Flags are stored as the text "true" or "false" (see insertMessages); edited is compared
        // ignoring case, while pinned and reminder at 18 and 19 must match lowercase exactly.
        chatMessage.setEdited(cursor.getString(9).equalsIgnoreCase("true"));
        // Only the stored value "user" maps to CONTACT; every other user_stream value becomes
        // COLLAB.
        if (cursor.getString(8).equals("user")) {
            chatMessage.setUserOrStream(EntityJDO.EntityType.CONTACT);
        } else {
            chatMessage.setUserOrStream(EntityJDO.EntityType.COLLAB);
        }
        chatMessage.setMessageMeta(cursor.getString(10));
        chatMessage.setMessageMetaType(cursor.getString(11));
        chatMessage.setStatus(cursor.getString(12));
        chatMessage.setFileId(cursor.getString(13));
        chatMessage.setReplySource(cursor.getString(14));
        chatMessage.setInboundMessageID(cursor.getString(15));
        chatMessage.setToContactMethod(cursor.getString(16));
        chatMessage.setFromContactMethod(cursor.getString(17));
        chatMessage.setPinnedMessage(cursor.getString(18).equals("true"));
        chatMessage.setReminderMessage(cursor.getString(19).equals("true"));
        chatMessage.setMarked(cursor.getString(20));

        // An aw_link message must carry meta.attended_participants in its meta JSON, or a
        // JSONException leaves this method. The list always starts with the local user:
        // participants Ann and Raj give "You, Ann, Raj", and an empty array gives just "You".
        if (chatMessage.getType().equals("aw_link")) {
            JSONObject meta = new JSONObject(chatMessage.getMessageMeta()).getJSONObject("meta");
            JSONArray participates = meta.getJSONArray("attended_participants");
            StringBuilder awLinkUserNames = new StringBuilder("You");
            for (int i=0; i < participates.length(); i++) {
                JSONObject participant = participates.getJSONObject(i);
                awLinkUserNames.append(", ").append(participant.getString("first_name"));
            }
            chatMessage.setAwLinkAttendedParticipants(awLinkUserNames.toString());
        }

        return chatMessage;
    }
    /**
     * Does the same mapping as readMessage plus file details; it expects a row of
     * chat_message_table joined with chat_file_transfer_table, with the file table's columns
     * following at positions 21 to 30.
     */
    static ChatMessageJDO readMessageWithFile(Cursor cursor) throws JSONException {
        ChatMessageJDO chatMessage = new ChatMessageJDO();

        chatMessage.setMessageID(cursor.getString(0));
        chatMessage.setSenderId(cursor.getString(1));
        chatMessage.setReceiverID(cursor.getString(2));
        chatMessage.setMessage(cursor.getString(3));
        chatMessage.setDateAdded(cursor.getLong(4));
        chatMessage.setType(cursor.getString(5));
        chatMessage.setDeliveryStatus(cursor.getString(6));
        chatMessage.setConversationId(cursor.getString(7));
        chatMessage.setEdited(cursor.getString(9).equalsIgnoreCase("true"));
        if (cursor.getString(8).equals("user")) {
            chatMessage.setUserOrStream(EntityJDO.EntityType.CONTACT);
        } else {
            chatMessage.setUserOrStream(EntityJDO.EntityType.COLLAB);
        }
        chatMessage.setMessageMeta(cursor.getString(10));
        chatMessage.setMessageMetaType(cursor.getString(11));
        chatMessage.setStatus(cursor.getString(12));
        chatMessage.setFileId(cursor.getString(13));
        chatMessage.setReplySource(cursor.getString(14));
        chatMessage.setInboundMessageID(cursor.getString(15));
        chatMessage.setToContactMethod(cursor.getString(16));
        chatMessage.setFromContactMethod(cursor.getString(17));
        chatMessage.setPinnedMessage(cursor.getString(18).equals("true"));
        chatMessage.setReminderMessage(cursor.getString(19).equals("true"));
        chatMessage.setMarked(cursor.getString(20));
        // Left-join rows for messages without a file have a null file_id, so no
        // FileTransferMessageJDO is attached and the all-null file columns are never read.
        if(chatMessage.getFileId()!=null){
            FileTransferMessageJDO fileTransferMessageJDO = new FileTransferMessageJDO();
            fileTransferMessageJDO.setFileId(cursor.getString(21));
            fileTransferMessageJDO.setFileLink(cursor.getString(22));
            fileTransferMessageJDO.setFileName(cursor.getString(23));
            fileTransferMessageJDO.setFileContentType(cursor.getString(24));
            fileTransferMessageJDO.setFileSize(cursor.getLong(25));
            fileTransferMessageJDO.setChatMessageObj(cursor.getString(26));
            fileTransferMessageJDO.setDownloadLink(cursor.getString(27));
            fileTransferMessageJDO.setThumbnail(cursor.getString(28));
            fileTransferMessageJDO.setFileInfo(cursor.getString(29));
            fileTransferMessageJDO.setFileType(cursor.getString(30));
            chatMessage.setFileJDO(fileTransferMessageJDO);
        }
        // Unlike readMessage, a meta JSON without a "meta" key leaves the participant string unset
        // instead of throwing. A participant without first_name still adds a separator, so Ann
        // plus one nameless entry gives "You, Ann, ".
        if (chatMessage.getType().equals("aw_link")) {
            JSONObject jsonObject = new JSONObject(chatMessage.getMessageMeta());
            if(jsonObject.has("meta")){
                JSONObject meta = jsonObject.getJSONObject("meta");
                JSONArray participates = meta.getJSONArray("attended_participants");
                StringBuilder awLinkUserNames = new StringBuilder("You");
                for (int i=0; i < participates.length(); i++) {
                    JSONObject participant = participates.getJSONObject(i);
                    awLinkUserNames.append(", ");
                    awLinkUserNames.append(participant.has("first_name") ? participant.getString("first_name") : "");
                }
                chatMessage.setAwLinkAttendedParticipants(awLinkUserNames.toString());
            }

        }
        return chatMessage;
    }

    /**
     * The column order here fixes the indexes that readMessage and readMessageWithFile read. A new
     * column therefore has to go after marked, with both readers updated. Adding it also moves the
     * joined file columns, which start right after the last message column. The BOOLEAN columns
     * hold the text "true" or "false" written by insertMessages.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(
                    "CREATE TABLE chat_message_table ("
                            + "message_id TEXT PRIMARY KEY, "
                            + "sender_id TEXT, "
                            + "receiver_id TEXT, "
                            + "message TEXT, "
                            + "dateadded NUMERIC, "
                            + "type TEXT, "
                            + "delivery_status TEXT, "
                            + "conversation_id TEXT, "
                            + "user_stream TEXT, "
                            + "edited TEXT, "
                            + "message_meta TEXT, "
                            + "message_meta_type TEXT, "
                            + "status TEXT, "
                            + "file_id TEXT, "
                            + "reply_source TEXT, "
                            + "message_inbound_id TEXT, "
                            + "to_contact_method TEXT, "
                            + "from_contact_method TEXT, "
                            + "is_message_pinned BOOLEAN, "
                            + "has_reminder BOOLEAN, "
                            + "marked TEXT) ");
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
    }
    /**
     * Prunes a conversation's messages older than ts but keeps rows whose delivery_status is
     * pending, so messages not yet sent are not lost. ts is written into the SQL text, while the
     * conversation id is bound as a parameter.
     */
    public final void deleteOlderMessages(long ts, String conversationId) {
        String sql = "DELETE from chat_message_table where dateadded < '" + ts +
                "' AND (conversation_id = ?) " +
                "AND (delivery_status!= 'pending')";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(sql, new Object[]{String.valueOf(conversationId)});
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns true once the delete runs without error, even when no row had that id; it returns
     * false only when an exception was caught.
     */
    public final boolean deleteMessage(String some_messageId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String deleteQuery = "DELETE from chat_message_table where message_id = ?";
        try {
            db.execSQL(deleteQuery, new Object[]{String.valueOf(some_messageId)});
            return true;
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Upserts every message in one transaction. CONFLICT_REPLACE on the message_id primary key
     * replaces an existing row with the new values. An exception part way through skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch.
     */
    public final void insertMessages(List<ChatMessageJDO> chatMessages) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChatMessageJDO chatMessage : chatMessages) {
                ContentValues cv = new ContentValues();
                cv.put("message_id", chatMessage.getMessageID());
                cv.put("sender_id", chatMessage.getSenderId());
                cv.put("receiver_id", chatMessage.getReceiverID());
                cv.put("message", chatMessage.getMessage());
                cv.put("dateadded", chatMessage.getDateAdded());
                cv.put("type", chatMessage.getType());
                cv.put("delivery_status", chatMessage.getDeliveryStatus());
                cv.put("conversation_id", chatMessage.getConversationId());
                // Stores the entity type's value; readMessage turns it back into CONTACT only for
                // the string "user" and into COLLAB otherwise.
                cv.put("user_stream", chatMessage.getUserOrStream().getValue());
                // String.valueOf of a boolean writes "true" or "false", the same text the readers
                // compare against.
                cv.put("edited", String.valueOf(chatMessage.isEdited()));
                cv.put("message_meta", chatMessage.getMessageMeta());
                cv.put("message_meta_type", chatMessage.getMessageMetaType());
                cv.put("status", chatMessage.getStatus());
                cv.put("file_id", chatMessage.getFileId());
                cv.put("reply_source", chatMessage.getReplySource());
                cv.put("message_inbound_id", chatMessage.getInboundMessageID());
                cv.put("to_contact_method", chatMessage.getToContactMethod());
                cv.put("from_contact_method", chatMessage.getFromContactMethod());
                cv.put("is_message_pinned", chatMessage.isPinnedMessage() ? "true" : "false");
                cv.put("has_reminder", chatMessage.isReminderMessage() ? "true" : "false");
                cv.put("marked", chatMessage.getMarked());
                db.insertWithOnConflict("chat_message_table", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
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
     * Updates the status column, which is separate from delivery_status. It returns true whenever
     * the update runs without error, even if no row matched.
     */
    public final boolean updateMessageStatus(String messageId, String status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status);
            db.update("chat_message_table", values,  "message_id = ?", new String[]{String.valueOf(messageId)});
            return true;
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
        return false;
    }

    /**
     * Moves a message's delivery status only forward. Each status gets a rank, and the new value
     * is written only when its rank is strictly higher than the stored one. Returns the status now
     * in effect: the new value when written, otherwise the stored one.
     */
    public final String updateDeliveryStatus(String messageId, String deliveryStatus) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String existingStatus = null;

        String checkQuery = "Select delivery_status from chat_message_table where message_id = ?";

        Cursor cursor = db.rawQuery(checkQuery, new String[]{String.valueOf(messageId)});
        try {
            if (cursor.moveToFirst()) {
                existingStatus = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }

        try {
            if (existingStatus != null) {
                String firstStatus;
                // Ranks are pending 0, sent 1, delivered 2, read 3, deleted 4, failed 5 and
                // anything else -1, matched without regard to case; the same table is applied to
                // the incoming value below.
                switch (existingStatus.toLowerCase()) {
                    case "sent":
                        firstStatus = "1";
                        break;
                    case "failed":
                        firstStatus = "5";
                        break;
                    case "deleted":
                        firstStatus = "4";
                        break;
                    case "read":
                        firstStatus = "3";
                        break;
                    case "delivered":
                        firstStatus = "2";
                        break;
                    case "pending":
                        firstStatus = "0";
                        break;
                    default:
                        firstStatus = "-1";
                        break;
                }

                String secondStatus;
                switch (deliveryStatus.toLowerCase()) {
                    case "sent":
                        secondStatus = "1";
                        break;
                    case "failed":
                        secondStatus = "5";
                        break;
                    case "deleted":
                        secondStatus = "4";
                        break;
                    case "read":
                        secondStatus = "3";
                        break;
                    case "delivered":
                        secondStatus = "2";
                        break;
                    case "pending":
                        secondStatus = "0";
                        break;
                    default:
                        secondStatus = "-1";
                        break;
                }

                // With delivered (2) stored, an incoming sent (1) leaves the row alone and returns
                // delivered, while an incoming read (3) is written and returned. Equal ranks also
                // keep the stored value.
                if (Integer.parseInt(firstStatus) < Integer.parseInt(secondStatus)) { // compare seq
                    ContentValues values = new ContentValues();
                    values.put("delivery_status", deliveryStatus);
                    db.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(messageId)});
                    return deliveryStatus;
                }
            } else {
                // A null stored status, from a missing row or a null column, writes the new value
                // unconditionally. For a missing row the update changes nothing, but
                // deliveryStatus is still returned.
                ContentValues values = new ContentValues();
                values.put("delivery_status", deliveryStatus);
                db.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(messageId)});
                return deliveryStatus;
            }
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }

        // Reached when the rank check kept the stored value or an exception was caught; the result
        // may be null.
        return existingStatus;
    }


    /**
     * Fetches one message with its file details. The first branch yields messages whose file_id
     * matches a file row, and the second those with no file_id, so a message whose file_id has no
     * file row appears in neither. The last row in dateadded order is returned, or null when
     * nothing matched or an error was caught.
     */
    public final ChatMessageJDO getMessageById(String some_messageId) {
        ArrayList<ChatMessageJDO> chatMessages = new ArrayList<>();
        String query = "Select * from (Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id where message_id=?" +
                " UNION ALL Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id where message_id=?" +
                " AND t1.file_id is NULL ) ORDER BY dateadded ASC";
        try (SQLiteDatabase db = dbHelper.getReadableDatabase()) {
            try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(some_messageId), String.valueOf(some_messageId)})) {
                if (cursor.moveToFirst()) {
                    do {
                        ChatMessageJDO chatMessage = readMessageWithFile(cursor);
                        chatMessages.add(chatMessage);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return chatMessages.size() > 0 ? chatMessages.get(chatMessages.size() - 1) : null;
    }

    /**
     * Returns a conversation's messages oldest first, using the same two-branch join as
     * getMessageById. If an error occurs mid-read, the messages read before it are still returned.
     */
    public final ArrayList<ChatMessageJDO> getMessagesByConversation(String some_conversationId) {
        ArrayList<ChatMessageJDO> chatMessages = new ArrayList<>();
        String query = "Select * from (Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id where conversation_id=?"
                + "UNION ALL Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id where conversation_id=?" +
               " AND t1.file_id is NULL ) ORDER BY dateadded ASC";

        try (SQLiteDatabase db = dbHelper.getReadableDatabase()){
            try (Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(some_conversationId), String.valueOf(some_conversationId)})) {
                if (cursor.moveToFirst()) {
                    do {
                        ChatMessageJDO chatMessage = readMessageWithFile(cursor);
                        chatMessages.add(chatMessage);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
        return chatMessages;
    }

    /**
     * Loads a conversation's messages older than ts, oldest first, with the same join as
     * getMessagesByConversation. ts is concatenated into the SQL, so a null ts becomes "dateadded
     * < null", which matches no rows.
     */
    public final ArrayList<ChatMessageJDO> getMessagesBefore(String some_conversationId, Long ts) {
        ArrayList<ChatMessageJDO> chatMessages = new ArrayList<>();
        String query = "Select * from (Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id where (conversation_id=?) AND dateadded < " + ts +
                " UNION ALL Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id where (conversation_id=?) AND dateadded < " + ts +
                " AND t1.file_id is NULL ) ORDER BY dateadded ASC";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(some_conversationId), String.valueOf(some_conversationId)});
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageJDO chatMessage = readMessageWithFile(cursor);
                    // Messages whose body is "{}" are left out of the page, the same rule
                    // findMessageById applies.
                    if(!"{}".equalsIgnoreCase(chatMessage.getMessage())) {
                        chatMessages.add(chatMessage);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return chatMessages;
    }

    /**
     * Reads chat_message_table alone, so the result never has fileJDO set. It returns null when no
     * row exists, the body is "{}", or mapping throws (for example on bad aw_link meta).
     * message_id is the primary key, so the loop sees at most one row.
     */
    public final ChatMessageJDO findMessageById(String some_messageId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String query = "Select * from chat_message_table where message_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(some_messageId)});

        ChatMessageJDO messageJDO = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    ChatMessageJDO chatMessage = readMessage(cursor);
                    if("{}".equalsIgnoreCase(chatMessage.getMessage())) {
                        chatMessage = null;
                    }
                    messageJDO= chatMessage;
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            cursor.close();
            // closing connection
            db.close();
        }
        return messageJDO;
    }

    /**
     * Writes the flag as the text "true" or "false", which readMessage passes back to setMarked as
     * a string.
     */
    public final void setMarked(String some_messageId, boolean flag) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("marked", flag ? "true" : "false");
            db.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(some_messageId)});
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
