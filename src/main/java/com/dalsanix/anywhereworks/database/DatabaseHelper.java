/*
 * Manages the app's local SQLite database file at schema version 20, and is used by stores such as
 * FileTransferStore to open it. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
 * the stored version is lower. onCreate builds every table, some directly and some through
 * ChatMessageDao, InteractionDao and InteractionNoteDatabase. onUpgrade walks a falling-through
 * switch for versions 8 to 19 and rebuilds from scratch for any other old version. Most SQL steps
 * sit in their own try block that reports the exception through SentryReporter, prints it and
 * carries on with the next step.
 */
package com.dalsanix.anywhereworks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.chat.SentryReporter;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares 20 with the version stored in the file: a missing file goes to
        // onCreate, and a lower stored version goes to onUpgrade as oldVersion, so raising this
        // number is what makes a new migration case run; the null argument selects the default
        // cursor factory.
        super(context, "com.wellreceived.db", null, 20);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Each table gets its own try, so a failed CREATE is reported and skipped while the tables
        // after it are still created.
        try {
            // The NOT NULL columns carry defaults, so an insert that leaves scope, status or
            // sub_type out still succeeds.
            database.execSQL("CREATE TABLE contact_method_table (id TEXT PRIMARY KEY, contact_id TEXT, type TEXT, value TEXT, scope TEXT  NOT NULL DEFAULT '', status TEXT  NOT NULL DEFAULT '', sub_type TEXT NOT NULL DEFAULT '', type_id TEXT, isPrimay BOOLEAN) ");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE aw_account_table (account_id TEXT PRIMARY KEY, name TEXT, subdomain TEXT, created_by TEXT, status TEXT, created_At TEXT, modified_At TEXT)");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE role_table (role_id TEXT PRIMARY KEY, userid TEXT, type TEXT, type_id TEXT, role TEXT, customprivileges TEXT, status TEXT, created_At TEXT, modified_At TEXT)");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        // The chat message table is defined in ChatMessageDao; this call has no try around it, so
        // any exception it lets out ends onCreate before the later tables are built.
        ChatMessageDao.createTable(database);

        try {
            database.execSQL("CREATE TABLE chat_file_transfer_table (file_id TEXT PRIMARY KEY, file_link TEXT, file_name TEXT, file_content_type TEXT, file_size INTEGER, chat_message_obj TEXT, download_link TEXT, thumbnail TEXT, file_info TEXT, file_type TEXT, message_id TEXT )");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE contact_table (contact_id TEXT PRIMARY KEY, first_name TEXT, last_name TEXT, title TEXT, status TEXT, login TEXT  NOT NULL DEFAULT '', photo_id TEXT, account_id TEXT, user_type TEXT, is_verified BOOLEAN, scope TEXT) ");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE stream_table (group_id TEXT PRIMARY KEY, account_id TEXT,  name TEXT, description TEXT, status TEXT, is_public TEXT, photo_id TEXT, members TEXT, color_code TEXT,created_At TEXT, modified_At TEXT, is_guest_stream TEXT)");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        // This CREATE has no try of its own, so an error here leaves onCreate and the tables after
        // it are not created; url is the key, so one preview is kept per URL.
        database.execSQL("CREATE TABLE preview_table(preview_title text,preview_base_url text,description text,filename text,image text,type text,url text primary key,source text,favicon text,image_height INTEGER,image_width INTEGER)");

        try {
            database.execSQL("CREATE TABLE location_table (contact_id TEXT PRIMARY KEY, longitude TEXT NOT NULL, latitude TEXT NOT NULL, city TEXT NOT NULL, zip_code TEXT, address TEXT, state TEXT, country_code TEXT, location_uri TEXT NOT NULL) ");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }
        
        try {
        	// The declared type long is not a SQLite keyword; under SQLite's type affinity rules
        	// it gives created_at and modified_at NUMERIC affinity.
        	database.execSQL("CREATE TABLE feeds_table(feed_id TEXT primary key,created_at long,modified_at long,content TEXT,user_jdo TEXT,cheer_list TEXT,comment_jdo TEXT,attachment_links TEXT,src_ap_id TEXT,api_key TEXT,action_type TEXT,type TEXT)");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE asset_accounts_table (asset_account_id TEXT PRIMARY KEY,account_no TEXT, title TEXT, type TEXT, is_primary TEXT, is_active TEXT, colliding_period TEXT, date_added TEXT, forwarding TEXT, status TEXT, taken_by_customer TEXT, country_code TEXT, last_customer TEXT, carrier TEXT, area_code TEXT, is_deleted TEXT, cost TEXT, is_hippa TEXT,custom_status TEXT, is_ds_enabled TEXT, is_call_record_enabled TEXT, is_super_account TEXT, is_contact_method_migrated TEXT, time_zone_id TEXT, is_not_available TEXT, is_asset_active TEXT, business_account_id TEXT, business_name TEXT) ");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }

        // The interaction table, its info table and the note table are created in the same order
        // that case 8 of onUpgrade rebuilds them.
        InteractionDao.createTable(database);
        try {
            database.execSQL("CREATE TABLE InteractionInfoTable(id TEXT PRIMARY KEY,interaction_id TEXT,title TEXT,value TEXT)");
        } catch (Exception ex) {
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }
        InteractionNoteDatabase.createTable(database);
    }

    /**
     * Steps run in order from the case matching oldVersion down to the next return. A database at
     * 14 recreates the chat message, interaction and note tables in cases 14 to 17 and then adds
     * the two columns in cases 18 and 19. One at 18 adds the two columns in cases 18 and 19.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Cases fall through so that every later migration step is applied too.
        switch (oldVersion) {
            // From 8 the interaction, info and note tables are dropped and created again, so their
            // rows are discarded rather than carried over.
            case 8:
                InteractionDao.dropTable(database);
                try {
                    database.execSQL("DROP TABLE IF EXISTS InteractionInfoTable");
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
                InteractionNoteDatabase.dropTable(database);
                InteractionDao.createTable(database);
                try {
                    database.execSQL("CREATE TABLE InteractionInfoTable(id TEXT PRIMARY KEY,interaction_id TEXT,title TEXT,value TEXT)");
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
                InteractionNoteDatabase.createTable(database);
            // Version 9 has no step of its own and runs the same path as 10.
            case 9:
            case 10:
                // This DROP has no try, so a failure here ends onUpgrade before any later step
                // runs.
                database.execSQL("DROP TABLE IF EXISTS asset_accounts_table");
                try {
                    database.execSQL("CREATE TABLE asset_accounts_table (asset_account_id TEXT PRIMARY KEY,account_no TEXT, title TEXT, type TEXT, is_primary TEXT, is_active TEXT, colliding_period TEXT, date_added TEXT, forwarding TEXT, status TEXT, taken_by_customer TEXT, country_code TEXT, last_customer TEXT, carrier TEXT, area_code TEXT, is_deleted TEXT, cost TEXT, is_hippa TEXT,custom_status TEXT, is_ds_enabled TEXT, is_call_record_enabled TEXT, is_super_account TEXT, is_contact_method_migrated TEXT, time_zone_id TEXT, is_not_available TEXT, is_asset_active TEXT, business_account_id TEXT, business_name TEXT) ");
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
            case 11:
                // From 11 the chat message table is rebuilt, and its stored messages are lost.
                ChatMessageDao.dropTable(database);
                ChatMessageDao.createTable(database);
            case 12:
                // An upgrade from 9 or 10 reaches this rebuild after already running case 10, so
                // asset_accounts_table is dropped and created twice and ends up empty in its
                // current shape.
                database.execSQL("DROP TABLE IF EXISTS asset_accounts_table");
                try {
                    database.execSQL("CREATE TABLE asset_accounts_table (asset_account_id TEXT PRIMARY KEY,account_no TEXT, title TEXT, type TEXT, is_primary TEXT, is_active TEXT, colliding_period TEXT, date_added TEXT, forwarding TEXT, status TEXT, taken_by_customer TEXT, country_code TEXT, last_customer TEXT, carrier TEXT, area_code TEXT, is_deleted TEXT, cost TEXT, is_hippa TEXT,custom_status TEXT, is_ds_enabled TEXT, is_call_record_enabled TEXT, is_super_account TEXT, is_contact_method_migrated TEXT, time_zone_id TEXT, is_not_available TEXT, is_asset_active TEXT, business_account_id TEXT, business_name TEXT) ");
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
                InteractionDao.dropTable(database);
                InteractionDao.createTable(database);
            case 13:
                // From 13 the interaction table is rebuilt and chat_file_transfer_table is dropped
                // and recreated with message_id already in it.
                InteractionDao.dropTable(database);
                InteractionDao.createTable(database);
                try {
                    database.execSQL("DROP TABLE IF EXISTS chat_file_transfer_table");
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
                try {
                    database.execSQL("CREATE TABLE chat_file_transfer_table (file_id TEXT PRIMARY KEY, file_link TEXT, file_name TEXT, file_content_type TEXT, file_size INTEGER, chat_message_obj TEXT, download_link TEXT, thumbnail TEXT, file_info TEXT, file_type TEXT, message_id TEXT )");
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
            case 14:
                // Case 15 rebuilds this table again, so an upgrade from 14 drops and creates the
                // chat message table twice in a row.
                ChatMessageDao.dropTable(database);
                ChatMessageDao.createTable(database);
            case 15:
                InteractionDao.dropTable(database);
                InteractionDao.createTable(database);
                ChatMessageDao.dropTable(database);
                ChatMessageDao.createTable(database);
            case 16:
                // From 16 only the note table is rebuilt before falling into the interaction
                // rebuild of case 17.
                InteractionNoteDatabase.dropTable(database);
                InteractionNoteDatabase.createTable(database);
            case 17:
                InteractionDao.dropTable(database);
                InteractionDao.createTable(database);
                // Upgrades that started at 8 through 17 continue into the ALTER statements in
                // cases 18 and 19.
            case 18:
                try {
                    // Where the table already has message_id, as the CREATE in case 13 and in
                    // onCreate define it, SQLite rejects the duplicate column; the catch reports
                    // it and lets the upgrade reach case 19.
                    database.execSQL("ALTER TABLE chat_file_transfer_table ADD COLUMN message_id TEXT ");
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
            case 19:
                try {
                    // A failure of this ALTER is caught too, so the upgrade still finishes and the
                    // file is marked as version 20.
                    database.execSQL("ALTER TABLE InteractionTable ADD COLUMN message_key TEXT ");
                } catch (Exception ex) {
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
            	// Returning here keeps the default branch from running, so a file at 8 to 19 keeps
            	// the rows of every table these cases did not rebuild.
            	return;
            default:
            	// Reached for an oldVersion not listed, such as 5: every table onCreate makes is
            	// dropped and onCreate builds them again, so all local data is lost.
            	try{
                	database.execSQL("DROP TABLE IF EXISTS contact_method_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                try{
                	database.execSQL("DROP TABLE IF EXISTS aw_account_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                try{
                	database.execSQL("DROP TABLE IF EXISTS role_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                ChatMessageDao.dropTable(database);
                try{
                	database.execSQL("DROP TABLE IF EXISTS chat_file_transfer_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                try{
                	database.execSQL("DROP TABLE IF EXISTS contact_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                try{
                	database.execSQL("DROP TABLE IF EXISTS stream_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                try{
                	database.execSQL("DROP TABLE IF EXISTS preview_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                try{
                	database.execSQL("DROP TABLE IF EXISTS location_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                try{
                	database.execSQL("DROP TABLE IF EXISTS feeds_table");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                // Like the DROP in case 10, this one is not wrapped, and a failure here stops the
                // rebuild before onCreate.
                database.execSQL("DROP TABLE IF EXISTS asset_accounts_table");
                InteractionDao.dropTable(database);
                try {
                	database.execSQL("DROP TABLE IF EXISTS InteractionInfoTable");
                }catch(Exception ex){
                	SentryReporter.SentryEvents.captureException(ex);
                	ex.printStackTrace();
                }
                InteractionNoteDatabase.dropTable(database);
                // The tables must be gone first because onCreate's CREATE TABLE statements have no
                // IF NOT EXISTS and would fail against tables that still exist.
                onCreate(database);
            }
		}
}
