/*
 * Builds and checks the SQLite schema behind ChatDatabase and hands out its two DAOs.
 * createOpenHelper wraps a RoomOpenHelper whose delegate creates, drops, validates and opens
 * message_table and agent_table, and Room calls those hooks when the file is first opened or its
 * version differs. onOpen stores the database and starts the invalidation tracker that
 * createInvalidationTracker set up over both tables. clearAllTables empties both tables in one
 * transaction. Each DAO getter lazily creates one shared instance.
 */
package com.nordevio.chat_support_sdk.database;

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

import app.chat.storage.AgentDao;
import app.chat.storage.AgentDaoImpl;
import app.chat.storage.MessageDao;
import app.chat.storage.MessageDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of ChatDatabase (schema version 2: message_table and agent_table), in the
 * shape Room's compiler generates. Room finds it by name when ChatDatabase is built.
 */
public final class ChatDatabase_Impl extends ChatDatabase {
    /**
     * Each DAO is created at most once, on first request; volatile lets the getters' unlocked
     * fast-path read see a fully published instance.
     */
    private volatile MessageDao _messageDao;
    private volatile AgentDao _agentDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Delegate version 2 is the schema version, which RoomOpenHelper compares with the file's
        // version to choose create, migrate or plain open. The two hash strings passed at the end
        // are checked against identity_hash in room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Every column is NOT NULL and messageId is the primary key, so no two rows can
                // share a messageId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `message_table` (`messageId` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `message` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `messageFrom` TEXT NOT NULL, `type` TEXT NOT NULL, `senderName` TEXT NOT NULL, `senderID` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, `deliveryStatus` TEXT NOT NULL, PRIMARY KEY(`messageId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `agent_table` (`userId` TEXT NOT NULL, `agentLogin` TEXT NOT NULL, `aliasName` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `name` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`userId`))");
                // room_master_table holds one row with the fixed id 42, so INSERT OR REPLACE keeps
                // exactly one identity hash. That hash must equal the one given to RoomOpenHelper,
                // or Room refuses to open the file.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cd5584f2a948b7983975eda09d1ffc01')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Only the two entity tables are dropped; room_master_table stays, and
                // createAllTables, which Room runs next on a destructive migration, overwrites its
                // row.
                db.execSQL("DROP TABLE IF EXISTS `message_table`");
                db.execSQL("DROP TABLE IF EXISTS `agent_table`");
                // Callbacks hear onDestructiveMigration only after the drops have run.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Runs only for a newly created file, after createAllTables, so callbacks can seed
                // rows into the empty tables.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase must be set before the tracker is initialized and before user
                // callbacks run, since both may work through this database.
                mDatabase = db;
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
                // Removes Room's FTS content-sync triggers before migrations run; this schema
                // declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // No FTS tables or views are declared, so nothing has to be rebuilt after a migration.
            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // The expected shape of message_table, built column by column: name, SQL type, NOT
                // NULL, position in the primary key (1 for messageId, 0 for the rest), and no
                // default. It must agree exactly with the CREATE statement above.
                final HashMap<String, TableInfo.Column> _columnsMessageTable = new HashMap<String, TableInfo.Column>(10);
                _columnsMessageTable.put("messageId", new TableInfo.Column("messageId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("messageFrom", new TableInfo.Column("messageFrom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("senderName", new TableInfo.Column("senderName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("senderID", new TableInfo.Column("senderID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageTable.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessageTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessageTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMessageTable = new TableInfo("message_table", _columnsMessageTable, _foreignKeysMessageTable, _indicesMessageTable);
                // TableInfo.read pulls the live table's columns, foreign keys and indices from
                // SQLite, and equals fails on any difference, such as a missing or nullable
                // column.
                final TableInfo _existingMessageTable = TableInfo.read(db, "message_table");
                if (!_infoMessageTable.equals(_existingMessageTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "message_table(app.model.MessageJDO).\n"
                            + " Expected:\n" + _infoMessageTable + "\n"
                            + " Found:\n" + _existingMessageTable);
                }
                // Validation stops at the first mismatching table, so an agent_table problem is
                // reported only once message_table matches.
                final HashMap<String, TableInfo.Column> _columnsAgentTable = new HashMap<String, TableInfo.Column>(7);
                _columnsAgentTable.put("userId", new TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAgentTable.put("agentLogin", new TableInfo.Column("agentLogin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAgentTable.put("aliasName", new TableInfo.Column("aliasName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAgentTable.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAgentTable.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAgentTable.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAgentTable.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAgentTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAgentTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAgentTable = new TableInfo("agent_table", _columnsAgentTable, _foreignKeysAgentTable, _indicesAgentTable);
                final TableInfo _existingAgentTable = TableInfo.read(db, "agent_table");
                if (!_infoAgentTable.equals(_existingAgentTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "agent_table(app.model.AgentJDO).\n"
                            + " Expected:\n" + _infoAgentTable + "\n"
                            + " Found:\n" + _existingAgentTable);
                }
                // A valid result lets RoomOpenHelper finish the open or migration; a failed one
                // makes Room throw with the Expected/Found text built above.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "cd5584f2a948b7983975eda09d1ffc01", "67a1e139c05d9889f44c0b8dbc729484");
        // config.name passes through unchanged, and the factory from the builder config opens the
        // actual SQLite file with the callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so the tracker watches only the two entity
        // tables and notifies observers when either changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "message_table", "agent_table");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the database was built to allow it, since deleting and
        // vacuuming can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure leaves both tables untouched.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `message_table`");
            _db.execSQL("DELETE FROM `agent_table`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block always ends the transaction, then forces a full WAL checkpoint so
            // the deletions reach the main file before VACUUM.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so when this call is nested in an outer one
            // the file is not compacted.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Both DAOs map to empty lists, meaning neither needs a type converter supplied to the
        // builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MessageDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(AgentDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations are declared, so this and getAutoMigrations return empty collections,
        // and any version change relies on migrations given to the builder or on destructive
        // fallback.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    /** ChatDatabase names its message DAO agentDao. */
    @Override
    public MessageDao getAgentDao() {
        // Double-checked locking: the unlocked read serves the common case, and the re-check under
        // the lock keeps two threads from each creating a MessageDaoImpl.
        if (_messageDao != null) {
            return _messageDao;
        }
        synchronized (this) {
            if (_messageDao == null) {
                _messageDao = new MessageDaoImpl(this);
            }
            return _messageDao;
        }
    }

    /** ChatDatabase names its agent DAO chatDao. */
    @Override
    public AgentDao getChatDao() {
        // Same pattern as getAgentDao, guarding _agentDao with the same lock on this.
        if (_agentDao != null) {
            return _agentDao;
        }
        synchronized (this) {
            if (_agentDao == null) {
                _agentDao = new AgentDaoImpl(this);
            }
            return _agentDao;
        }
    }
}
