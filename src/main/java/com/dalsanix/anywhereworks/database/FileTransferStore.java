/*
 * Saves, looks up and deletes chat file transfer records in chat_file_transfer_table through its
 * own DatabaseHelper. Each method opens the database, does its work and closes it before
 * returning. Inserts run as one transaction and replace any row with the same file_id. Lookups
 * return the matching record or null. Errors are reported through SentryReporter and swallowed, so
 * callers get no exception from the SQL steps inside try.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import app.chat.SentryReporter;

import java.util.List;

public final class FileTransferStore {
    /**
     * Opening this helper creates or upgrades the database on first use, so the table exists
     * before any query here runs.
     */
    DatabaseHelper helper;

    public FileTransferStore(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    public final void deleteFileTransfer(String fileId) {
        // The delete binds fileId as a parameter; if no row has that id nothing changes, and a
        // failure is only reported.
        SQLiteDatabase database = this.helper.getWritableDatabase();
        String DELETE_SQL = "DELETE from " + "chat_file_transfer_table" + " where "
                + "file_id" + " = ?";
        try {
            database.execSQL(DELETE_SQL, new Object[]{fileId});
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * A null list throws inside the try and is reported; an empty list commits a transaction that
     * writes nothing.
     */
    public final void insertFileTransfers(List<FileTransferMessageJDO> list) {
        SQLiteDatabase database = this.helper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (FileTransferMessageJDO messageJDO : list) {
                ContentValues fileTransferCV = new ContentValues();
                fileTransferCV.put("file_id", messageJDO.getFileId());
                fileTransferCV.put("file_link", messageJDO.getFileLink());
                fileTransferCV.put("file_name", messageJDO.getFileName());
                fileTransferCV.put("file_content_type", messageJDO.getFileContentType());
                fileTransferCV.put("file_size", Long.valueOf(messageJDO.getFileSize()));
                fileTransferCV.put("chat_message_obj", messageJDO.getChatMessageObj());
                fileTransferCV.put("download_link", messageJDO.getDownloadLink());
                fileTransferCV.put("thumbnail", messageJDO.getThumbnail());
                fileTransferCV.put("file_info", messageJDO.getFileInfo());
                fileTransferCV.put("file_type", messageJDO.getFileType());
                fileTransferCV.put("message_id", messageJDO.getMessageId());

                // file_id is the primary key, so a record whose id is already stored replaces the
                // old row instead of failing.
                database.insertWithOnConflict("chat_file_transfer_table", null,
                        fileTransferCV, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // If any insert throws first, this is skipped and endTransaction rolls back every row
            // of the batch, so the list is stored entirely or not at all.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    public final FileTransferMessageJDO getFileTransfer(String fileId) {
        SQLiteDatabase database = this.helper.getReadableDatabase();
        // A null column list returns the table's columns in declared order; ALTER ADD COLUMN
        // appends, so message_id is index 10 whether the table came from CREATE or from the case
        // 18 ALTER.
        Cursor cursor = database.query("chat_file_transfer_table",
                null, "file_id = ?",
                new String[]{fileId}, null, null, null, null);
        FileTransferMessageJDO chatMessageJDO = null;
        try {
            if (cursor.moveToFirst()) {
                // file_id is unique, so the loop sees at most one row; with several it would keep
                // the last one.
                do {
                    chatMessageJDO = new FileTransferMessageJDO();
                    chatMessageJDO.setFileId(cursor.getString(0));
                    chatMessageJDO.setFileLink(cursor.getString(1));
                    chatMessageJDO.setFileName(cursor.getString(2));
                    chatMessageJDO.setFileContentType(cursor.getString(3));
                    chatMessageJDO.setFileSize(cursor.getLong(4));
                    chatMessageJDO.setChatMessageObj(cursor.getString(5));
                    chatMessageJDO.setDownloadLink(cursor.getString(6));
                    chatMessageJDO.setThumbnail(cursor.getString(7));
                    chatMessageJDO.setFileInfo(cursor.getString(8));
                    chatMessageJDO.setFileType(cursor.getString(9));
                    chatMessageJDO.setMessageId(cursor.getString(10));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        } finally {
            database.close();
        }
        // Null when no row matches fileId or when reading the row failed before the first record
        // was built.
        return chatMessageJDO;
    }
}
