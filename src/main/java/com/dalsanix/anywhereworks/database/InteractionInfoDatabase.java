/*
 * Reads, saves and clears rows of InteractionInfoTable, each an id, interaction id, title and
 * value mapped onto InteractionInfo. Each method takes a handle from DatabaseHelper and closes it
 * in a finally block. Failures are reported to SentryReporter instead of thrown, so a read can
 * return a shortened list and a failed save leaves the table as it was.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.InteractionInfo;

import app.chat.SentryReporter;

import java.util.ArrayList;
import java.util.List;

public final class InteractionInfoDatabase {

	DatabaseHelper dbHelper;

	public InteractionInfoDatabase(Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}

	// returns the info entries of an interaction, leaving out the call recording type
	public final ArrayList getInteractionInfo(String interactionId) {

		// The list is typed here even though the method's declared return type is raw.
		ArrayList<InteractionInfo> interactionInfoArrayList = new ArrayList<>();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.dbHelper.getWritableDatabase();

			// The id is bound to the placeholder rather than joined into the SQL; a null column
			// list returns every column.
			cursor =
					db.query("InteractionInfoTable", null, "interaction_id=?", new String[]{interactionId}, null,
							null, null);

			if (cursor.moveToFirst()) {
				do {
					InteractionInfo interactionInfo = new InteractionInfo();
					// Column indexes assume the table order id, interaction_id, title, value.
					interactionInfo.setId(cursor.getString(0));
					interactionInfo.setInteractionId(cursor.getString(1));
					interactionInfo.setTitle(cursor.getString(2));
					interactionInfo.setValue(cursor.getString(3));

					// The match ignores case, so "Call-Recording-Type" is dropped too. A null
					// title throws here, which stops the loop with the entries gathered so far.
					if (!interactionInfo.getTitle().equalsIgnoreCase("call-recording-type")) {
						interactionInfoArrayList.add(interactionInfo);
					}
				}
				while (cursor.moveToNext());
			}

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

	public final void saveInteractionInfo(List interactionInfoList) {

		SQLiteDatabase db = null;

		try {
			db = this.dbHelper.getWritableDatabase();
			db.beginTransaction();

			// Unchecked cast: an element that is not an InteractionInfo throws ClassCastException,
			// which is caught and rolls back the batch.
			for (InteractionInfo interactionInfo_ : (List<InteractionInfo>) interactionInfoList) {

				ContentValues values = new ContentValues();

				values.put("id", interactionInfo_.getId());
				values.put("interaction_id", interactionInfo_.getInteractionId());
				values.put("title", interactionInfo_.getTitle());
				values.put("value", interactionInfo_.getValue());

				db.insertWithOnConflict("InteractionInfoTable", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			SentryReporter.Companion.captureException(e);
		}
		catch (Throwable ignored) {
			// other throwables are swallowed
		}
		finally {
			// db is null only when getWritableDatabase threw, and then no transaction was begun to
			// end.
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Removes every row for all interactions.
	 */
	public final void clearInteractionInfo() {

		SQLiteDatabase db = null;

		try {
			db = this.dbHelper.getWritableDatabase();
			db.execSQL("DELETE FROM InteractionInfoTable");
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
