/*
 * Room queries over message_table, whose rows carry a deliveryStatus string such as CHAT_SENT or
 * CHAT_READ, so callers can insert, observe, update and prune messages by status.
 */
package app.chat.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.model.MessageJDO

@Dao
interface MessageDao{

    /**
     * Returns rows whose status equals pendingStatus, which is CHAT_SENT by default.
     */
    @Query("select * from message_table WHERE deliveryStatus=:pendingStatus")
    fun findPendingMessages(pendingStatus:String="CHAT_SENT"): ArrayList<MessageJDO>?

    @Query("SELECT * from message_table ORDER BY timestamp")
    fun getAllMessages(): LiveData<List<MessageJDO>>

    @Query("DELETE FROM message_table")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMessage(messageRecord: MessageJDO)

    @Query("DELETE FROM message_table WHERE deliveryStatus=:readStatus OR deliveryStatus=:sentStatus")
    fun deleteReadAndSent(readStatus:String="CHAT_READ",sentStatus:String="CHAT_SENT")

    @Query("UPDATE message_table SET deliveryStatus=:status WHERE messageId=:id")
    fun updateDeliveryStatus(status:String,id:String?)

    /**
     * Updates every message from that sender in one statement; by default it marks all AGENT
     * messages CHAT_READ.
     */
    @Query("UPDATE message_table SET deliveryStatus=:status WHERE messageFrom=:messageFrom")
    fun updateStatusForSender(status:String="CHAT_READ", messageFrom:String="AGENT")

}
