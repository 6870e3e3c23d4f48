/*
 * Room database with two tables at schema version 2: asset_accounts_table and role_table.
 * createOpenHelper gives Room an open callback that creates, drops, validates and opens the
 * schema. The identity hash written into room_master_table must equal the one passed to
 * RoomOpenHelper, or Room treats the stored schema as changed. createInvalidationTracker names the
 * tables whose writes notify observers. clearAllTables empties both tables in one transaction. The
 * DAO getters each build their implementation once, on first use.
 */
package com.dalsanix.anywhereworks.RoomDatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.AssetAccountDao;
import app.db.AssetAccountDaoImpl;
import app.db.RoleDao;
import app.db.RoleDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AWRoomDatabase (schema version 2: asset_accounts_table and role_table),
 * in the shape Room's compiler generates. Room finds it by name when AWRoomDatabase is built.
 */
public final class AWRoomDatabase_Impl extends AWRoomDatabase {
    /**
     * Volatile, so the unlocked first check in the getters below sees a DAO only after it is fully
     * built.
     */
    private volatile AssetAccountDao _assetAccountDao;
    private volatile RoleDao _roleDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The delegate carries schema version 2. The two strings after it are the identity hash
        // and the legacy hash that RoomOpenHelper compares with the stored hash on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Boolean-like flags are INTEGER NOT NULL and the remaining text columns allow
                // null. The key is asset_account_id. These columns must match onValidateSchema
                // exactly, or every open fails validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `asset_accounts_table` (`asset_account_id` TEXT NOT NULL, `account_no` TEXT, `title` TEXT, `type` TEXT, `is_primary` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `is_hippa` INTEGER NOT NULL, `colliding_period` TEXT, `date_added` TEXT, `forwarding` TEXT, `status` TEXT, `taken_by_customer` TEXT, `country_code` TEXT, `last_customer` TEXT, `carrier` TEXT, `area_code` TEXT, `is_deleted` INTEGER NOT NULL, `cost` TEXT, `custom_status` TEXT, `is_ds_enabled` INTEGER NOT NULL, `is_call_record_enabled` INTEGER NOT NULL, `is_super_account` INTEGER NOT NULL, `is_contact_method_migrated` INTEGER NOT NULL, `time_zone_id` TEXT, `time_zone` TEXT, `is_not_available` INTEGER NOT NULL, `business_account_id` TEXT, `is_asset_active` INTEGER NOT NULL, `business_name` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`asset_account_id`))");
                // The primary key is userId, not roleId, so the table holds at most one role row
                // per user. Every column is NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `role_table` (`roleId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `modifiedAt` INTEGER NOT NULL, `userId` TEXT NOT NULL, `type` TEXT NOT NULL, `typeId` TEXT NOT NULL, `role` TEXT NOT NULL, `customPrivileges` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`userId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row holding this hash; it must equal the
                // identity hash given to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b3c0f2e8a1d4c6b9e7f0a2d4c6e8b1f')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Room calls this for a destructive migration and then runs createAllTables, so
                // existing rows in both tables are lost.
                db.execSQL("DROP TABLE IF EXISTS `asset_accounts_table`");
                db.execSQL("DROP TABLE IF EXISTS `role_table`");
                // Read into a local once; the list is null when no callbacks were added to the
                // builder.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Runs once, when the database file is first created, after createAllTables.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase is set before the tracker is initialised and before the callbacks run,
                // so they can already use this connection.
                mDatabase = db;
                // Sets up change tracking on this connection; without it, observers of the two
                // tables would never be told of writes.
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Clears FTS sync triggers before migrations run; neither table here is an FTS
                // table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Nothing runs after a migration; validation follows.
            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            // Builds the expected TableInfo for each table and compares it with what SQLite
            // reports. The first mismatch returns false with an Expected/Found message, and Room
            // then fails the open.
            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Capacity 30 matches the 30 columns below.
                final HashMap<String, TableInfo.Column> _columnsAssetAccountsTable = new HashMap<String, TableInfo.Column>(30);
                // The arguments are name, type affinity, not-null, primary key position and
                // default. Position 1 marks asset_account_id as the only key column, and 0 means a
                // column is not part of the key.
                _columnsAssetAccountsTable.put("asset_account_id", new TableInfo.Column("asset_account_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("account_no", new TableInfo.Column("account_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_primary", new TableInfo.Column("is_primary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_hippa", new TableInfo.Column("is_hippa", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("colliding_period", new TableInfo.Column("colliding_period", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("date_added", new TableInfo.Column("date_added", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("forwarding", new TableInfo.Column("forwarding", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("taken_by_customer", new TableInfo.Column("taken_by_customer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("last_customer", new TableInfo.Column("last_customer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("carrier", new TableInfo.Column("carrier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("area_code", new TableInfo.Column("area_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("cost", new TableInfo.Column("cost", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("custom_status", new TableInfo.Column("custom_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_ds_enabled", new TableInfo.Column("is_ds_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_call_record_enabled", new TableInfo.Column("is_call_record_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_super_account", new TableInfo.Column("is_super_account", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_contact_method_migrated", new TableInfo.Column("is_contact_method_migrated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("time_zone_id", new TableInfo.Column("time_zone_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("time_zone", new TableInfo.Column("time_zone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_not_available", new TableInfo.Column("is_not_available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("business_account_id", new TableInfo.Column("business_account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("is_asset_active", new TableInfo.Column("is_asset_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("business_name", new TableInfo.Column("business_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAssetAccountsTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys and no indices are expected, so an index added to the database
                // by hand would fail validation.
                final TableInfo _infoAssetAccountsTable = new TableInfo("asset_accounts_table", _columnsAssetAccountsTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Reads the actual columns, foreign keys and indices of the table from the open
                // database.
                final TableInfo _existingAssetAccountsTable = TableInfo.read(db, "asset_accounts_table");
                // Columns are compared by name through the map, so their order in the CREATE
                // statement does not matter, but type, nullability and key position do.
                if (!_infoAssetAccountsTable.equals(_existingAssetAccountsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "asset_accounts_table(com.dalsanix.anywhereworks.object.AssetAccount).\n"
                            + " Expected:\n" + _infoAssetAccountsTable + "\n"
                            + " Found:\n" + _existingAssetAccountsTable);
                }
                final HashMap<String, TableInfo.Column> _columnsRoleTable = new HashMap<String, TableInfo.Column>(9);
                _columnsRoleTable.put("roleId", new TableInfo.Column("roleId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRoleTable.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRoleTable.put("modifiedAt", new TableInfo.Column("modifiedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // userId is key position 1 and roleId is 0, matching the CREATE statement.
                _columnsRoleTable.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRoleTable.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRoleTable.put("typeId", new TableInfo.Column("typeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRoleTable.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRoleTable.put("customPrivileges", new TableInfo.Column("customPrivileges", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRoleTable.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoRoleTable = new TableInfo("role_table", _columnsRoleTable, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingRoleTable = TableInfo.read(db, "role_table");
                // This check runs only after asset_accounts_table has passed, so a failure message
                // names one table.
                if (!_infoRoleTable.equals(_existingRoleTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "role_table(com.dalsanix.anywhereworks.object.RoleJDONew).\n"
                            + " Expected:\n" + _infoRoleTable + "\n"
                            + " Found:\n" + _existingRoleTable);
                }
                // Both tables match, so the open goes on.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5b3c0f2e8a1d4c6b9e7f0a2d4c6e8b1f", "9d2e4f6a8c0b1e3d5f7a9c2e4b6d8f0a");
        // The database name comes from the builder's configuration; a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        // The factory from the configuration builds the helper, so a custom SQLite helper factory
        // set on the builder takes effect here.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views, so only the two named tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These names must match the tables in createAllTables; a table left out here would change
        // without notifying any observer.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "asset_accounts_table", "role_table");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless main-thread queries were allowed on the builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `asset_accounts_table`");
            _db.execSQL("DELETE FROM `role_table`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so a failed delete still ends the transaction, and
            // the checkpoint and VACUUM below then reclaim disk space.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
            // transaction, that transaction is still open here and VACUUM is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Neither DAO needs type converters, so both map to empty lists.
        _typeConvertersMap.put(AssetAccountDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(RoleDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so version changes rely on migrations added to the
        // builder or on destructive migration.
        return new ArrayList<Migration>();
    }

    @Override
    public AssetAccountDao assetAccountDao() {
        // Fast path without the lock once the DAO exists.
        if (_assetAccountDao != null) {
            return _assetAccountDao;
        }
        synchronized (this) {
            // The second check inside the lock means two threads racing on the first call still
            // build only one AssetAccountDaoImpl.
            if (_assetAccountDao == null) {
                _assetAccountDao = new AssetAccountDaoImpl(this);
            }
            return _assetAccountDao;
        }
    }

    @Override
    public RoleDao roleDao() {
        // Same lazy, double-checked creation as assetAccountDao, with one RoleDaoImpl per database
        // instance.
        if (_roleDao != null) {
            return _roleDao;
        }
        synchronized (this) {
            if (_roleDao == null) {
                _roleDao = new RoleDaoImpl(this);
            }
            return _roleDao;
        }
    }
}
