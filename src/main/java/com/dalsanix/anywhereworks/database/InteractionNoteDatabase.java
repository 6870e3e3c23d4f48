/*
 * Persists interaction notes in InteractionNoteTable. Static dropTable and createTable define the
 * schema on a database the caller already holds open, and instance methods read, save and clear
 * notes through their own DatabaseHelper handles. Attachments are stored as JSON text and parsed
 * back with NotesAttachmentListType. The column order in createTable is the order of the indexes
 * getNotes reads. Errors are reported to SentryReporter rather than thrown.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.InteractionNote;

import app.chat.SentryReporter;

import java.util.ArrayList;
import java.util.List;

public final class InteractionNoteDatabase {

	DatabaseHelper dbHelper;

	public InteractionNoteDatabase(Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * IF EXISTS makes this a no-op when the table is absent; the handle is not closed because the
	 * caller owns it.
	 */
	public static void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS InteractionNoteTable");
		}
		catch (Exception e) {
			SentryReporter.Companion.captureException(e);
			e.printStackTrace();
		}
	}

	/**
	 * id is the primary key, which is what lets saveNotes replace a note with the same id. Without
	 * IF NOT EXISTS, calling this on an existing table throws, and the error is caught and
	 * reported.
	 */
	public static void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE InteractionNoteTable(" + "id TEXT PRIMARY KEY," +
					"interaction_id TEXT," + "text TEXT," + "title TEXT," + "attachments TEXT," +
					"type TEXT," + "saved_date INTEGER," + "user_contact_id TEXT" + ")");
		}
		catch (Exception e) {
			SentryReporter.Companion.captureException(e);
			e.printStackTrace();
		}
	}

	// returns the notes of an interaction, newest first
	public final ArrayList getNotes(String interactionId) {

		ArrayList<InteractionNote> interactionInfoArrayList = new ArrayList<>();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.dbHelper.getWritableDatabase();

			// Sorted newest first by saved_date, so dates 100, 300 and 200 come back as 300, 200,
			// 100.
			cursor =
					db.query("InteractionNoteTable", null, "interaction_id=?", new String[]{interactionId}, null,
							null, "saved_date DESC");

			if (cursor.moveToFirst()) {
				do {
					InteractionNote interactionInfo = new InteractionNote();
					// Indexes 0 to 7 follow the column order declared in createTable.
					interactionInfo.setId(cursor.getString(0));
					interactionInfo.setInteractionId(cursor.getString(1));
					interactionInfo.setText(cursor.getString(2));
					interactionInfo.setTitle(cursor.getString(3));

					ObjectMapper mapper = new ObjectMapper();
					// A stored attachments value that fails to parse throws, ending the loop with
					// the notes read so far.
					interactionInfo.setNotesAttachmentJDO(mapper.readValue(cursor.getString(4),
							new NotesAttachmentListType()));

					interactionInfo.setType(cursor.getString(5));
					interactionInfo.setSavedDate(cursor.getLong(6));
					interactionInfo.setUserContactId(cursor.getString(7));

					interactionInfoArrayList.add(interactionInfo);
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch (Exception e) {
			SentryReporter.Companion.captureException(e);
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return interactionInfoArrayList;
	}

	public final void saveNotes(List notes) {
		SQLiteDatabase db = null;

		try {
			db = this.dbHelper.getWritableDatabase();
			db.beginTransaction();

			// Unchecked cast: a non-InteractionNote element throws, is caught, and the batch rolls
			// back.
			for (InteractionNote note : (List<InteractionNote>) notes) {

				ContentValues values = new ContentValues();

				values.put("id", note.getId());
				values.put("interaction_id", note.getInteractionId());
				values.put("text", note.getText());
				values.put("title", note.getTitle());

				ObjectMapper mapper = new ObjectMapper();

				// Unlike the feed save, a serialization failure here aborts the whole batch
				// instead of storing an empty string.
				values.put("attachments", mapper.writeValueAsString(note.getNotesAttachmentJDO()));

				values.put("type", note.getType());
				values.put("saved_date", note.getSavedDate());
				values.put("user_contact_id", note.getUserContactId());

				// A note whose id already exists replaces the stored row.
				db.insertWithOnConflict("InteractionNoteTable", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			SentryReporter.Companion.captureException(e);
			e.printStackTrace();
		}
		catch (Throwable ignored) {
			// other throwables are swallowed
		}
		finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Deletes every note for all interactions.
	 */
	public final void clearNotes() {

		SQLiteDatabase db = null;

		try {
			db = this.dbHelper.getWritableDatabase();
			db.execSQL("DELETE FROM InteractionNoteTable");
		}
		catch (Exception e) {
			SentryReporter.Companion.captureException(e);
			e.printStackTrace();
		}
		finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
