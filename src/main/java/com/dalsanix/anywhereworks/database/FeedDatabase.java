/*
 * Stores feed entries in the SQLite table feeds_table and reads them back, flattening each feed's
 * contact, cheer, comment and attachment values into JSON text columns. One shared Jackson mapper
 * writes those columns and parses them back. Each public method takes its own handle from the
 * DatabaseHelper and closes it before returning, so calls do not depend on each other. Errors are
 * reported to SentryReporter and printed instead of thrown, so callers see a rolled-back save or a
 * shortened result rather than an exception.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.FeedJDO;

import app.chat.PreferenceStore;
import app.chat.SentryReporter;

import java.io.Serializable;
import java.util.ArrayList;

public final class FeedDatabase {

	DatabaseHelper dbHelper;
	/**
	 * Shared by toJson and getFeeds, so JSON columns are written and read with the same mapper.
	 */
	ObjectMapper mapper = new ObjectMapper();

	public FeedDatabase(Context context) {

		this.dbHelper = new DatabaseHelper(context);
		new PreferenceStore(context);
	}

	/**
	 * Returns an empty string when serialization fails, so that one column is blank and the insert
	 * still goes ahead.
	 */
	private String toJson(Serializable jdo) {
		String json = "";
		try {
			json = mapper.writeValueAsString(jdo);
		}
		catch (JsonProcessingException e) {
			SentryReporter.Companion.captureException(e);
			e.printStackTrace();
		}
		return json;
	}

	// method to save all feeds.
	public final void saveFeeds(ArrayList<FeedJDO> feeds) {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// All inserts share one transaction: if any feed fails, the catch skips
		// setTransactionSuccessful and endTransaction rolls back the whole batch.
		db.beginTransaction();

		try {
			for (FeedJDO feedJDO : feeds) {

				ContentValues values = new ContentValues();

				values.put("feed_id", feedJDO.getID());
				values.put("created_at", feedJDO.getCreatedAt());
				values.put("modified_at", feedJDO.getModifiedAt());
				values.put("content", feedJDO.getContent());
				values.put("user_jdo", toJson(feedJDO.getUserJdo()));
				values.put("cheer_list", toJson(feedJDO.getCheeredList()));
				values.put("comment_jdo", toJson(feedJDO.getCommentsList()));
				values.put("attachment_links", toJson(feedJDO.getAttachmentLinksList()));
				values.put("src_ap_id", feedJDO.getSourceAppId());
				values.put("api_key", feedJDO.getApiKey());
				values.put("action_type", feedJDO.getActionType());
				values.put("type", feedJDO.getType());

				// On a constraint conflict the existing row is replaced instead of the insert
				// failing, so saving the same feeds again updates them.
				db.insertWithOnConflict("feeds_table", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}

			// Reached only after every feed was inserted; endTransaction in the finally block then
			// commits.
			db.setTransactionSuccessful();
		}
		catch (Exception ex) {
			SentryReporter.Companion.captureException(ex);
			ex.printStackTrace();
		}
		finally {
			db.endTransaction();
			db.close();
		}
	}

	// method to get all feeds
	public final ArrayList<FeedJDO> getFeeds() {

		ObjectMapper mapper = this.mapper;

		ArrayList<FeedJDO> feeds = new ArrayList<>();

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		db.beginTransaction();

		// Columns are read by position 0 to 11, so the table's column order must match the order
		// of the setters below.
		Cursor cursor = db.rawQuery("Select * from feeds_table", null);
		feeds.size();

		try {
			if (cursor.moveToFirst()) {
				do {
					FeedJDO feedJDO = new FeedJDO();

					feedJDO.setID(cursor.getString(0));
					feedJDO.setCreatedAt(cursor.getLong(1));
					feedJDO.setModifiedAt(cursor.getLong(2));
					feedJDO.setContent(cursor.getString(3));
					// The JSON columns are parsed with the same type tokens that match how they
					// were written. A value that fails to parse throws, ends the loop and leaves
					// the feeds already added as the result.
					feedJDO.setUserJdo(
							mapper.readValue(cursor.getString(4), Contact.class));
					feedJDO.setCheeredList(
							mapper.readValue(cursor.getString(5), new CheeredListType()));
					feedJDO.setCommentsList(
							mapper.readValue(cursor.getString(6), new CommentsListType()));
					feedJDO.setAttachmentLinksList(
							mapper.readValue(cursor.getString(7), new AttachmentLinksListType()));
					feedJDO.setSourceAppId(cursor.getString(8));
					feedJDO.setApiKey(cursor.getString(9));
					feedJDO.setActionType(cursor.getString(10));
					feedJDO.setType(cursor.getString(11));

					feeds.add(feedJDO);
				}
				while (cursor.moveToNext());
			}

			cursor.close();

			db.setTransactionSuccessful();
		}
		catch (Exception exception) {
			SentryReporter.Companion.captureException(exception);
			exception.printStackTrace();
		}
		catch (Throwable ignored) {
			// other throwables are swallowed; the feeds read so far are returned
		}
		finally {
			db.endTransaction();
			db.close();
		}

		// Never null: empty when the table is empty or the first row fails.
		return feeds;
	}

	/**
	 * Deletes every feed row in one statement, outside any transaction.
	 */
	public final void clearFeeds() {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		try {
			db.execSQL("DELETE from feeds_table");
		}
		catch (Exception e) {
			SentryReporter.Companion.captureException(e);
			e.printStackTrace();
		}
		finally {
			db.close();
		}
	}
}
