/*
 * Room row for one chat message. messageId is the primary key, so an insert with REPLACE
 * overwrites a message with the same id, and deliveryStatus holds the status strings that
 * MessageDao filters on.
 */
package app.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "message_table")
data class MessageJDO ( @PrimaryKey @ColumnInfo(name = "messageId") var messageId:String,
                           @ColumnInfo(name = "conversationId") var conversationId:String,
                           @ColumnInfo(name = "message") var message:String,
                           @ColumnInfo(name = "timestamp") var timestamp:Long,
                           @ColumnInfo(name = "messageFrom") var messageFrom:String,
                           @ColumnInfo(name = "type") var type:String,
                           @ColumnInfo(name = "senderName") var senderName:String,
                           @ColumnInfo(name = "senderID") var senderId:String,
                           @ColumnInfo(name = "photoUrl") var photoUrl:String,
                           @ColumnInfo(name = "deliveryStatus") var deliveryStatus:String

){
    /**
     * The no-argument form fills every string with an empty string and sets timestamp to 0.
     */
    constructor() : this("","","",0,"","","","","","")

    /**
     * This changes only this object; the stored row keeps its status until the message is inserted
     * again or updated through MessageDao.
     */
    fun markRead(){
        deliveryStatus = "CHAT_READ"
    }
}
