/*
 * Loads the content URIs of all images in external media storage once, newest first by date taken,
 * and caches them. The singleton lives in a holder class that is created on first access.
 * getImageList uses a volatile field with double-checked locking, so the first caller runs the
 * MediaStore query and later callers get the same list. A query that fails with an Exception still
 * caches whatever was collected, possibly an empty list.
 */
package com.dalsanix.anywhereworks.repository;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.chat.SentryReporter;

import java.util.ArrayList;

public class RecentImagesFromGallery {
    /**
     * Volatile so a thread that skips the lock sees a fully built list once it is assigned.
     */
    private volatile ArrayList<String> mImageList;


    private static class InstanceHolder {
        static final RecentImagesFromGallery INSTANCE = new RecentImagesFromGallery();
    }

    private RecentImagesFromGallery() {
    }


    public static synchronized RecentImagesFromGallery getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ArrayList<String> getImageList(Context context) {
        int columnIndex;
        if (mImageList == null) {
            synchronized (this) {
                // This second check inside the lock covers a thread that waited while another
                // thread filled the list.
                if (mImageList != null) {
                    return mImageList;
                }
                ArrayList<String> imageList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Only _id is read. Each row's id is appended to the external images URI, so
                    // id 42 gives that URI followed by "/42".
                    cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id", "_data"}, null, null, "datetaken DESC");
                    // A null cursor throws here and is caught below, leaving the list empty.
                    if (cursor.moveToFirst()) {
                        do {
                            columnIndex = cursor.getColumnIndex("_id");
                            Uri withAppendedId = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(columnIndex));
                            imageList.add(String.valueOf(withAppendedId));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Assigned only after the list is filled, so readers outside the lock never see it
                // half built.
                mImageList = imageList;
            }
        }
        return mImageList;
    }
}
