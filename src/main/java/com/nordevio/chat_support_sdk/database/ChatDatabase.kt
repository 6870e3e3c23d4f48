/*
 * Declares a Room database of message and agent records at version 2, with one cached instance
 * created by the Factory companion. On a schema version change with no migration path, the tables
 * are dropped and recreated, so stored chat data is lost.
 */
package com.nordevio.chat_support_sdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.model.AgentJDO as AgentRecord
import app.model.MessageJDO as MessageRecord
import app.chat.storage.AgentDao
import app.chat.storage.MessageDao

@Database(
    entities = [MessageRecord::class, AgentRecord::class],
    version = 2
)
abstract class ChatDatabase : RoomDatabase() {
    /**
     * agentDao is typed MessageDao and chatDao is typed AgentDao. ChatViewModel passes them to
     * MessageRepository in that order.
     */
    abstract val agentDao: MessageDao
    abstract val chatDao: AgentDao

    companion object Factory {
        /**
         * Not volatile, so every read and write of INSTANCE happens inside the synchronized block.
         */
        private var INSTANCE: ChatDatabase? = null

        /**
         * Returns the shared database object, building it on first use; the lock keeps two builds from overlapping.
         */
        fun getInstance(context: Context): ChatDatabase {
            synchronized(this) {
                INSTANCE?.let { return it }
                // Building from applicationContext keeps the cached database from holding on to an
                // Activity that was passed in.
                return Room.databaseBuilder(
                    context.applicationContext,
                    ChatDatabase::class.java, "chat_data_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
