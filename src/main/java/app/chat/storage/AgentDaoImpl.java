/*
 * Stores and looks up agent rows in agent_table through Room, with every operation using the one
 * database passed to the constructor. An insertion adapter handles the insert, and a shared
 * statement handles the delete-all. The lookup runs a one-argument query and turns each cursor row
 * back into an AgentJDO. Both write paths run inside a transaction, and all three methods block
 * the calling thread.
 */
package app.chat.storage;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.AgentJDO;

import com.nordevio.chat_support_sdk.database.ChatDatabase_Impl;

import java.util.ArrayList;

public final class AgentDaoImpl implements AgentDao {
    private final ChatDatabase_Impl database;
    private final EntityInsertionAdapter<AgentJDO> insertAdapter;
    private final SharedSQLiteStatement agentDeleteAllStatement;

    public AgentDaoImpl(@NonNull ChatDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new AgentInsertionAdapter(database);
        this.agentDeleteAllStatement = new AgentDeleteAllStatement(database);
    }

    @Override
    public final void insertAgent(AgentJDO agent) {
        RoomDatabase roomDatabase = this.database;
        // Room's check: it throws if this blocking call is made inside a suspending transaction.
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            this.insertAdapter.insert(agent);
            // Success is marked only after the insert returns. If the insert throws,
            // endTransaction in the finally rolls it back instead of committing.
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public final void deleteAll() {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        SharedSQLiteStatement deleteStatement = this.agentDeleteAllStatement;
        // The statement is acquired before the transaction begins and released in the outer
        // finally, so it goes back to its owner even when the delete or the commit throws.
        SupportSQLiteStatement statement = deleteStatement.acquire();
        try {
            roomDatabase.beginTransaction();
            try {
                statement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            deleteStatement.release(statement);
        }
    }

    @Override
    public final ArrayList findByUserId(String userId) {
        String rowUserId;
        String agentLogin;
        String aliasName;
        String firstName;
        // The 1 is the number of bound arguments. The query object comes from a pool and must be
        // released, which the finally below does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from agent_table WHERE userId=?", 1);
        if (userId == null) {
            // SQL treats userId=NULL as unknown, so a null userId matches no row and the method
            // returns an empty list.
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor, and null means no cancellation signal is
        // used.
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // instead of giving -1.
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int agentLoginIndex = CursorUtil.getColumnIndexOrThrow(cursor, "agentLogin");
            int aliasNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "aliasName");
            int firstNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "firstName");
            int lastNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastName");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int photoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photoUrl");
            ArrayList agents = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                if (cursor.isNull(userIdIndex)) {
                    rowUserId = null;
                } else {
                    rowUserId = cursor.getString(userIdIndex);
                }
                if (cursor.isNull(agentLoginIndex)) {
                    agentLogin = null;
                } else {
                    agentLogin = cursor.getString(agentLoginIndex);
                }
                if (cursor.isNull(aliasNameIndex)) {
                    aliasName = null;
                } else {
                    aliasName = cursor.getString(aliasNameIndex);
                }
                if (cursor.isNull(firstNameIndex)) {
                    firstName = null;
                } else {
                    firstName = cursor.getString(firstNameIndex);
                }
                // photoUrl starts as null and is overwritten only when the column holds a value,
                // so a NULL column gives null, just as the ternaries above do.
                String photoUrl = null;
                String lastName = cursor.isNull(lastNameIndex) ? null : cursor.getString(lastNameIndex);
                String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                if (!cursor.isNull(photoUrlIndex)) {
                    photoUrl = cursor.getString(photoUrlIndex);
                }
                // The arguments follow the same column order as the insert statement in
                // AgentInsertionAdapter.
                agents.add(new AgentJDO(rowUserId, agentLogin, aliasName, firstName, lastName, name, photoUrl));
            }
            return agents;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
