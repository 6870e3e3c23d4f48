/*
 * Maps one MessageJDO onto the ten placeholders of an insert into message_table. bind fills
 * parameters 1 to 10 in the order of the column list in createQuery, so adding or moving a column
 * means changing both places. Null string fields become SQL NULL.
 */
package app.chat.storage;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.MessageJDO;

/**
 * Binds a MessageJDO to the insert below, where conflicting rows are replaced rather than
 * rejected.
 */
final class MessageInsertionAdapter extends EntityInsertionAdapter<MessageJDO> {
    public MessageInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected final void bind(@NonNull SupportSQLiteStatement statement, @NonNull MessageJDO message) {
        if (message.getMessageId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, message.getMessageId());
        }
        if (message.getConversationId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, message.getConversationId());
        }
        if (message.getMessage() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, message.getMessage());
        }
        // Unlike the string fields, the timestamp has no null branch and is always bound as an
        // integer, so position 4 never receives NULL.
        statement.bindLong(4, message.getTimestamp());
        if (message.getMessageFrom() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, message.getMessageFrom());
        }
        if (message.getType() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, message.getType());
        }
        if (message.getSenderName() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, message.getSenderName());
        }
        if (message.getSenderId() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, message.getSenderId());
        }
        if (message.getPhotoUrl() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, message.getPhotoUrl());
        }
        if (message.getDeliveryStatus() == null) {
            statement.bindNull(10);
        } else {
            // deliveryStatus is last, at position 10. The status update and delete-by-status
            // statements match on this same column.
            statement.bindString(10, message.getDeliveryStatus());
        }
    }

    @Override
    @NonNull
    protected final String createQuery() {
        // OR REPLACE means that re-inserting a message with an existing key overwrites the stored
        // row, for example with one that carries a new deliveryStatus.
        return "INSERT OR REPLACE INTO `message_table` (`messageId`,`conversationId`,`message`,`timestamp`,`messageFrom`,`type`,`senderName`,`senderID`,`photoUrl`,`deliveryStatus`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }
}
