/*
 * Reusable Room statement that deletes all rows of asset_accounts_table and leaves its schema in
 * place.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteAssetAccountsTableStatement extends SharedSQLiteStatement {
    public DeleteAssetAccountsTableStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM asset_accounts_table";
    }
}
