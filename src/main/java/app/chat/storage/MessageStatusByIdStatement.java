/*
 * Supplies an update that sets deliveryStatus on the message whose messageId matches; bind the new
 * status first, then the id.
 */
package app.chat.storage;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MessageStatusByIdStatement extends SharedSQLiteStatement {
    public MessageStatusByIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "UPDATE message_table SET deliveryStatus=? WHERE messageId=?";
    }
}
