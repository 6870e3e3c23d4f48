/*
 * Gives the chat layer one access point to both DAOs: a live message list ordered by timestamp,
 * plus inserts that pass straight through.
 */
package app.chat.storage

import androidx.lifecycle.LiveData
import app.model.AgentJDO
import app.model.MessageJDO

class MessageRepository(private val messageDao: MessageDao,private val agentDao: AgentDao){


    val messages: LiveData<List<MessageJDO>> = messageDao.getAllMessages()


    fun insertAgent(agentRecord: AgentJDO) {
        agentDao.insertAgent(agentRecord)
    }

    fun insertMessage(messageRecord: MessageJDO) {
        messageDao.insertMessage(messageRecord)
    }
}
