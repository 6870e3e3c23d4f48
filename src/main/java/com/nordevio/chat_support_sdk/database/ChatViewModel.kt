/*
 * Gives chat screens access to the shared ChatDatabase through a MessageRepository. The init block
 * gets the database, hands its two DAOs to the repository and caches the repository's message
 * LiveData, which screens observe through getMessages. Inserts run on the IO dispatcher within
 * viewModelScope, so they are tied to the view model's lifetime.
 */
package com.nordevio.chat_support_sdk.database

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.AgentJDO as AgentRecord
import app.model.MessageJDO as MessageRecord
import app.chat.storage.AgentDao
import app.chat.storage.MessageDao
import app.chat.storage.MessageRepository

class ChatViewModel(application: Application) : AndroidViewModel(application) {
    private val agentDao: MessageDao
    private val chatDao: AgentDao
    private var messages: LiveData<List<MessageRecord>>
    private var repository: MessageRepository

    init {
        // Every view model gets the same database instance, because the Factory caches it.
        val chatDatabase = ChatDatabase.Factory.getInstance(application)
        agentDao = chatDatabase.agentDao
        chatDao = chatDatabase.chatDao
        repository = MessageRepository(agentDao, chatDao)
        messages = repository.messages
    }

    fun getMessages(): LiveData<List<MessageRecord>> {
        return messages
    }

    fun getRepository(): MessageRepository {
        return repository
    }

    fun insertAgent(agent: AgentRecord) {
        // Returns before the insert runs, and reports no result or error to the caller.
        viewModelScope.launch(Dispatchers.IO) { getRepository().insertAgent(agent) }
    }

    fun insertChatMessages(
        chatMessages: MessageRecord
    ) {
        // Observers of getMessages see the new row once the repository has stored it.
        viewModelScope.launch(Dispatchers.IO) { getRepository().insertMessage(chatMessages) }
    }
}
