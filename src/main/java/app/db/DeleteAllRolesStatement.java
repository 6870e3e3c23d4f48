/*
 * Reusable Room statement that empties ROLE_TABLE. The table stays, and only its rows are removed.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllRolesStatement extends SharedSQLiteStatement {
    public DeleteAllRolesStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ROLE_TABLE";
    }
}
