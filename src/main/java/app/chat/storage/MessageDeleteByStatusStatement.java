/*
 * Supplies a delete of message_table rows whose deliveryStatus equals either of two bound values;
 * binding one status twice deletes only that status.
 */
package app.chat.storage;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class MessageDeleteByStatusStatement extends SharedSQLiteStatement {
    public MessageDeleteByStatusStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "DELETE FROM message_table WHERE deliveryStatus=? OR deliveryStatus=?";
    }
}
