/*
 * Supplies the SQL that removes every row of message_table, for the base class to compile and
 * share between calls.
 */
package app.chat.storage;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MessageDeleteAllStatement extends SharedSQLiteStatement {
    public MessageDeleteAllStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "DELETE FROM message_table";
    }
}
