/*
 * Opens the VoiceClient.db SQLite file at version 1. When the file is first created, it builds the
 * CallLogs and CallHistory tables by delegating to their static onCreate methods.
 */
package com.dalsanix.voiceclientsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VoiceClientDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "VoiceClient.db";
    public static final int DB_VERSION = 1;

    public VoiceClientDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CallLogTable.onCreate(db);
        CallHistoryTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this is the first version. so no changes needed
    }
}
