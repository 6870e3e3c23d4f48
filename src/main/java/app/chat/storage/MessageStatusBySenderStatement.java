/*
 * Supplies an update that sets deliveryStatus on every message whose messageFrom matches;
 * parameter 1 is the status, parameter 2 the sender.
 */
package app.chat.storage;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MessageStatusBySenderStatement extends SharedSQLiteStatement {
    public MessageStatusBySenderStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "UPDATE message_table SET deliveryStatus=? WHERE messageFrom=?";
    }
}
