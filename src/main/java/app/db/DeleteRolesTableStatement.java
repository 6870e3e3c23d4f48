/*
 * Reusable Room statement that removes every row of role_table without dropping it.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteRolesTableStatement extends SharedSQLiteStatement {
    public DeleteRolesTableStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM role_table";
    }
}
