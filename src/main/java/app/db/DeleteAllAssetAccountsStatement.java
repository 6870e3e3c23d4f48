/*
 * Reusable Room statement that deletes every row of ASSET_ACCOUNTS_TABLE. SQLite matches table
 * names case-insensitively.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAllAssetAccountsStatement extends SharedSQLiteStatement {
    public DeleteAllAssetAccountsStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM ASSET_ACCOUNTS_TABLE";
    }
}
