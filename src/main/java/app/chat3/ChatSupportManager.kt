package app.chat3

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.chat4.PreferenceStore
import app.model.MessageJDO
import app.model.UserRecord
import chat.websocket.ChatWebSocketClient
import com.nordevio.chat_support_sdk.database.ChatDatabase
import config.ChatConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Entry point of the in-app support chat: who the visitor is, which brand's support they reach,
 * opening the chat screen, and keeping the local copy of the conversation (ChatDatabase) in step
 * with the chat server.
 */
class ChatSupportManager(context: Context) {
    private val context: Context = context.applicationContext ?: context
    private val storage = PreferenceStore(this.context)
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The brand whose support team the visitor reaches; ChatConfig.projectId reads it.
     */
    fun setBrandId(brandId: String) {
        storage.putValue(brandId, "brand_id")
    }

    /**
     * Makes the user the chat's visitor: their details are kept for the chat, and their id is the
     * visitor id the socket subscribes with and every message carries.
     */
    fun createContact(user: UserRecord) {
        val prefs = storage.openPreferences()
        val changed = prefs.getString("visitor_id", "") != user.userID
        storage.saveUser(user)
        storage.putValue(user.userID, "visitor_id")
        // A socket opened before this visitor was known subscribed no one (the app connects it
        // on its first resume): it is subscribed now, as on the server's connect event.
        val client = ChatWebSocketClient.getInstance(context)
        val socketId = prefs.getString("socket_id", "") ?: ""
        if (changed && client.connected && socketId.isNotEmpty()) {
            val connect = JSONObject().put("type", "server-connect")
                .put("data", JSONObject().put("socketId", socketId))
            client.handleSocketMessage(connect.toString())
        }
    }

    /**
     * Opens the support chat for [from] with the support team named [chatName] (its photo
     * [photoUrl]) shown in the header until an agent is assigned. The chat socket is connected
     * first, so the screen finds it open.
     */
    fun startChat(from: UserRecord, photoUrl: String?, chatName: String) {
        createContact(from)
        storage.putValue(chatName, "agentName")
        storage.putValue(photoUrl ?: "", "agentPhotoURL")
        ChatWebSocketClient.getInstance(context).connect()
        val intent = Intent()
            .setClassName(context, SUPPORT_CHAT_ACTIVITY)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Support chat screen not available", e)
        }
    }

    /**
     * Brings the local conversation up to date from the chat server, then resends what the
     * server never acknowledged. Does nothing before a visitor is known.
     */
    fun sync() {
        scope.launch {
            if (fetchMessages(0)) {
                ChatWebSocketClient.getInstance(context).sendPendingMessages()
            }
        }
    }

    /**
     * Fetches only the newest message of the conversation, so the support contact can show it.
     */
    fun fetchLastMessage() {
        scope.launch { fetchMessages(1) }
    }

    /**
     * Forgets the stored conversation and agents. Room may not be used on the main thread, so
     * callers there pass [inBackground] true.
     */
    fun clearLocalDatabase(inBackground: Boolean) {
        if (inBackground) {
            scope.launch { clearTables() }
        } else {
            clearTables()
        }
    }

    private fun clearTables() {
        val database = ChatDatabase.getInstance(context)
        database.agentDao.deleteAll()
        database.chatDao.deleteAll()
    }

    /**
     * GETs the visitor's messages (the newest [limit], or all for 0) and stores each one, keeping
     * the conversation id the server reports. Returns whether the server answered with 200.
     */
    private fun fetchMessages(limit: Int): Boolean {
        val prefs = storage.openPreferences()
        val visitorId = prefs.getString("visitor_id", "") ?: ""
        if (visitorId.isEmpty()) {
            return false
        }
        val url = Uri.parse(ChatConfig.messagesUrl).buildUpon()
            .appendQueryParameter("visitorId", visitorId)
            .appendQueryParameter("projectId", ChatConfig.projectId(context))
            .appendQueryParameter("limit", limit.toString())
            .build().toString()
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            if (connection.responseCode != 200) {
                Log.i(TAG, "Fetching messages: status ${connection.responseCode}")
                return false
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val result = JSONObject(body)
            val conversationId = result.optString("conversationId", "")
            if (conversationId.isNotEmpty()) {
                storage.putValue(conversationId, "conversation_id")
            }
            val messages = result.optJSONArray("messages") ?: JSONArray()
            val messageDao = ChatDatabase.getInstance(context).agentDao
            for (i in 0 until messages.length()) {
                messageDao.insertMessage(toMessage(messages.getJSONObject(i), conversationId))
            }
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Fetching messages failed", e)
            return false
        } finally {
            connection?.disconnect()
        }
    }

    private fun toMessage(json: JSONObject, conversationId: String): MessageJDO {
        return MessageJDO(
            json.getString("messageId"),
            json.optString("conversationId", conversationId),
            json.optString("message", ""),
            json.optLong("timestamp", 0L),
            json.optString("messageFrom", ""),
            json.optString("type", "CHAT"),
            json.optString("senderName", ""),
            json.optString("senderId", ""),
            json.optString("photoUrl", ""),
            json.optString("deliveryStatus", "CHAT_DELIVERED")
        )
    }

    companion object {
        private const val TAG = "Chat Support SDK : ChatSupportManager"
        private const val SUPPORT_CHAT_ACTIVITY =
            "com.nordevio.chat_support_sdk.activities.SupportChatActivity"

        @Volatile
        private var instance: ChatSupportManager? = null

        /**
         * The one manager, made with the first caller's application context.
         */
        @JvmStatic
        fun getInstance(context: Context): ChatSupportManager {
            return instance ?: synchronized(this) {
                instance ?: ChatSupportManager(context).also { instance = it }
            }
        }
    }
}
