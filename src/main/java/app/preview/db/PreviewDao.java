/*
 * Caches link-preview records in the SQLite table preview_table, reached through a DatabaseHelper.
 * Callers can save a batch of previews, look up one or many by URL, or ask which URLs are already
 * stored. Each method opens its own database handle and closes it before returning. Exceptions are
 * reported to SentryReporter and turned into an empty or partial result instead of being thrown.
 */
package app.preview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.chat.SentryReporter;

import com.dalsanix.anywhereworks.database.DatabaseHelper;
import com.dalsanix.anywhereworks.object.PreviewJDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class PreviewDao {

    // Holds whichever helper this instance was created with; each method casts it to the type it needs.
    private Object store;

    public PreviewDao(Object store) {
        this.store = store;
    }

    public PreviewDao(Context context) {
        store = new DatabaseHelper(context);
    }

    public PreviewDao() { }

    /**
     * Returns the stored URL (column 6, trimmed) of every row whose url is in the given list.
     */
    public ArrayList findUrls(ArrayList urls) {
        SQLiteDatabase db = ((DatabaseHelper) store).getReadableDatabase();
        ArrayList result = new ArrayList();
        StringBuilder placehoders = new StringBuilder();
        for (int i = 0; i < urls.size(); i++) {
            String url = (String) urls.get(i);
            if (i != 0) {
                placehoders.append(", ");
            }
            // Each URL becomes an escaped SQL literal, so ["a", "b"] builds "'a', 'b'" inside IN (
            // ... ); a null element becomes the literal text null.
            placehoders.append(DatabaseUtils.sqlEscapeString(String.valueOf(url)));
        }
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM " + "preview_table" + " WHERE " + "url" + " IN ( " + placehoders.toString() + " )",
                    null);
            if (cursor.moveToFirst()) {
                do {
                    // The result follows the row order of the query, not the input list.
                    result.add(cursor.getString(6).trim());
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Returns only the first matching row, or null when no row matches or the query fails.
     */
    public PreviewJDO getPreview(String url) {
        SQLiteDatabase db = ((DatabaseHelper) store).getReadableDatabase();
        String query = "select * from preview_table WHERE url = ?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(url)});
            if (cursor.moveToFirst()) {
                PreviewJDO previewJDO = new PreviewJDO();
                // The column indexes assume preview_table's column order, since SELECT * is read
                // by position: 0 to 8 are strings and 9 and 10 are the image height and width.
                previewJDO.setTitle(cursor.getString(0));
                previewJDO.setBaseUri(cursor.getString(1));
                previewJDO.setDescription(cursor.getString(2));
                previewJDO.setFileName(cursor.getString(3));
                previewJDO.setImage(cursor.getString(4));
                previewJDO.setType(cursor.getString(5));
                previewJDO.setUrl(cursor.getString(6));
                previewJDO.setSource(cursor.getString(7));
                previewJDO.setFaviconImage(cursor.getString(8));
                previewJDO.setImageHeight(cursor.getInt(9));
                previewJDO.setImageWidth(cursor.getInt(10));
                cursor.close();
                return previewJDO;
            }
            cursor.close();
            return null;
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Runs one query per URL and keys each found preview by the URL it was asked for, so URLs with
     * no row are missing from the map.
     */
    public HashMap getPreviews(ArrayList urls) {
        SQLiteDatabase db = ((DatabaseHelper) store).getReadableDatabase();
        HashMap previews = new HashMap();
        try {
            Iterator it = urls.iterator();
            while (it.hasNext()) {
                String url = (String) it.next();
                String query = "select * from preview_table WHERE url = ?";
                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(url)});
                if (cursor != null && cursor.moveToFirst()) {
                    PreviewJDO previewJDO = new PreviewJDO();
                    previewJDO.setTitle(cursor.getString(0));
                    previewJDO.setBaseUri(cursor.getString(1));
                    previewJDO.setDescription(cursor.getString(2));
                    previewJDO.setFileName(cursor.getString(3));
                    previewJDO.setImage(cursor.getString(4));
                    previewJDO.setType(cursor.getString(5));
                    previewJDO.setUrl(cursor.getString(6));
                    previewJDO.setSource(cursor.getString(7));
                    previewJDO.setFaviconImage(cursor.getString(8));
                    previewJDO.setImageHeight(cursor.getInt(9));
                    previewJDO.setImageWidth(cursor.getInt(10));
                    // A URL listed twice simply overwrites its own entry.
                    previews.put(url, previewJDO);
                }
                cursor.close();
            }
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }finally {
            db.close();
        }
        return previews;
    }

    /**
     * Inserts all previews in one transaction, so either the whole batch is committed or none of
     * it is.
     */
    public void savePreviews(ArrayList previews) {
        SQLiteDatabase db = ((DatabaseHelper) store).getWritableDatabase();
        try {
            db.beginTransaction();
            Iterator it = previews.iterator();
            while (true) {
                if (!it.hasNext()) {
                    // The transaction is marked successful only after the iterator is exhausted.
                    // An exception skips this, and endTransaction then rolls back every insert
                    // from this call.
                    db.setTransactionSuccessful();
                    break;
                }
                PreviewJDO previewJDO = (PreviewJDO) it.next();
                ContentValues contentValues = new ContentValues();
                contentValues.put("preview_title", previewJDO.getTitle());
                contentValues.put("preview_base_url", previewJDO.getBaseUri());
                contentValues.put("description", previewJDO.getDescription());
                contentValues.put("filename", previewJDO.getFileName());
                contentValues.put("image", previewJDO.getImage());
                contentValues.put("type", previewJDO.getType());
                contentValues.put("url", previewJDO.getUrl());
                contentValues.put("source", previewJDO.getSource());
                contentValues.put("favicon", previewJDO.getFaviconImage());
                contentValues.put("image_height", previewJDO.getImageHeight());
                contentValues.put("image_width", previewJDO.getImageWidth());
                // CONFLICT_IGNORE skips a row that breaks a table constraint and keeps the
                // existing row unchanged, so saving does not refresh stored previews.
                db.insertWithOnConflict("preview_table", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }finally {
            // Ending the transaction must come before closing the handle.
            db.endTransaction();
            db.close();
        }
    }
}
