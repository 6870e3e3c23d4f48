/*
 * Supplies the SQL that empties agent_table; the base class compiles it and hands it out through
 * acquire and release.
 */
package app.chat.storage;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class AgentDeleteAllStatement extends SharedSQLiteStatement {
    public AgentDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "DELETE FROM agent_table";
    }
}
