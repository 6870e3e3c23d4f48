/*
 * Stores and reads chat messages in message_table through Room. insertMessage writes one record
 * through the insertion adapter inside its own transaction. The four update and delete methods
 * pass their values to executeUpdate, which binds them to a reused shared statement by position.
 * findPendingMessages and getAllMessages both turn cursor rows into MessageJDO objects through
 * readMessages. getAllMessages returns a LiveData that Room queries again whenever message_table
 * changes while it is observed.
 */
package app.chat.storage;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.MessageJDO;

import com.nordevio.chat_support_sdk.database.ChatDatabase_Impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room's implementation of MessageDao over message_table, written in the shape Room generates.
 */
public final class MessageDaoImpl implements MessageDao {
    /**
     * Every statement and query below runs against this database, and getAllMessages also uses its
     * invalidation tracker.
     */
    private final ChatDatabase_Impl database;
    private final EntityInsertionAdapter<MessageJDO> insertAdapter;
    /**
     * Each shared statement is compiled once, then acquired and released on every call through
     * executeUpdate.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByStatusStatement;
    private final SharedSQLiteStatement statusByIdStatement;
    private final SharedSQLiteStatement statusBySenderStatement;

    public MessageDaoImpl(@NonNull ChatDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new MessageInsertionAdapter(database);
        this.deleteAllStatement = new MessageDeleteAllStatement(database);
        this.deleteByStatusStatement = new MessageDeleteByStatusStatement(database);
        this.statusByIdStatement = new MessageStatusByIdStatement(database);
        this.statusBySenderStatement = new MessageStatusBySenderStatement(database);
    }

    @Override
    public final void insertMessage(MessageJDO messageRecord) {
        RoomDatabase roomDatabase = this.database;
        // Room rejects blocking calls made inside a coroutine-suspending transaction, so each
        // entry point checks this before it touches the database.
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            this.insertAdapter.insert(messageRecord);
            // This line runs only when insert returned normally, so a throwing insert is rolled
            // back when endTransaction runs.
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final void deleteAll() {
        // The empty array binds nothing, so the loop in executeUpdate is skipped.
        executeUpdate(this.deleteAllStatement, new String[0]);
    }

    @Override
    public final void deleteReadAndSent(String readStatus, String sentStatus) {
        // Binding is positional: readStatus goes to placeholder 1 and sentStatus to placeholder 2,
        // so swapping the arguments changes which rows match.
        executeUpdate(this.deleteByStatusStatement, new String[]{readStatus, sentStatus});
    }

    @Override
    public final void updateDeliveryStatus(String status, String id) {
        // The status binds first and the id second, in the same order as the method parameters.
        executeUpdate(this.statusByIdStatement, new String[]{status, id});
    }

    @Override
    public final void updateStatusForSender(String status, String messageFrom) {
        executeUpdate(this.statusBySenderStatement, new String[]{status, messageFrom});
    }

    /**
     * Binds the values in order (null binds NULL) and runs the shared statement in a transaction;
     * the statement goes back to its pool even when the update fails.
     */
    private void executeUpdate(SharedSQLiteStatement sharedStatement, String[] args) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = sharedStatement.acquire();
        // SQLite bind indexes start at 1, hence i + 1. For example, {"SENT", "42"} binds 1 =
        // "SENT" and 2 = "42".
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, args[i]);
            }
        }
        try {
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            // The statement is bound outside the inner try, but this outer finally still returns
            // it to the pool when the update or the transaction fails.
            sharedStatement.release(statement);
        }
    }

    @Override
    public final ArrayList<MessageJDO> findPendingMessages(String pendingStatus) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from message_table WHERE deliveryStatus=?", 1);
        // In SQL, deliveryStatus=NULL is never true, so a null status yields an empty list.
        if (pendingStatus == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, pendingStatus);
        }
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            return readMessages(cursor);
        } finally {
            // The cursor is closed and the pooled query released even when readMessages throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public final LiveData<List<MessageJDO>> getAllMessages() {
        // The query is acquired once and reused on every re-run of the callable below. It goes
        // back to the pool only in finalize, when the callable is collected.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from message_table ORDER BY timestamp", 0);
        // Runs the query again whenever message_table changes while the LiveData is observed.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"message_table"}, false, new Callable<List<MessageJDO>>() {
            @Override
            public List<MessageJDO> call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    return readMessages(cursor);
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Each column index is looked up by name once, and a missing column throws. Every row is then
     * read in MessageJDO constructor order, timestamp as a long and the other columns as strings.
     * The list is presized to the cursor's row count, so 0 rows give an empty list.
     */
    private static ArrayList<MessageJDO> readMessages(Cursor cursor) {
        int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
        int conversationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "conversationId");
        int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
        int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
        int messageFromIndex = CursorUtil.getColumnIndexOrThrow(cursor, "messageFrom");
        int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        int senderNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "senderName");
        int senderIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "senderID");
        int photoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photoUrl");
        int deliveryStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deliveryStatus");
        ArrayList<MessageJDO> messages = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            messages.add(new MessageJDO(
                    cursor.getString(messageIdIndex),
                    cursor.getString(conversationIdIndex),
                    cursor.getString(messageIndex),
                    cursor.getLong(timestampIndex),
                    cursor.getString(messageFromIndex),
                    cursor.getString(typeIndex),
                    cursor.getString(senderNameIndex),
                    cursor.getString(senderIdIndex),
                    cursor.getString(photoUrlIndex),
                    cursor.getString(deliveryStatusIndex)));
        }
        return messages;
    }
}
