/*
 * Keeps one WebSocket session with the chat server, turns incoming JSON events into preference
 * updates and local broadcasts, and sends outgoing messages. ChatSocket calls back into this
 * class: it sets connected on open, close and error, and it forwards each raw message to
 * handleSocketMessage. That method dispatches on the top-level type and hands "chat" events to
 * handleChatEvent. connect must run before any server-connect message is handled, because
 * mLastSocketID is only assigned there. State between sessions lives in the preference store:
 * socket ids, routing flags, channel details and the single unacknowledged outgoing message.
 */
package chat.websocket

import config.ChatConfig
import util.LabelNameResolver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat4.PayloadBuilder
import app.chat4.PreferenceStore
import com.nordevio.chat_support_sdk.database.ChatDatabase
import com.synorix.api.http.HttpMethod
import com.synorix.api.http.HttpRequest
import com.synorix.api.http.HttpResponse
import com.synorix.api.http.UrlFetcher
import java.net.URI
import java.net.URISyntaxException
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
 * WebSocket client that talks to the chat server and broadcasts incoming events locally.
 * */
class ChatWebSocketClient(private val context: Context) {

    /**
     * Replaced by a new ChatSocket on every connect; it is lateinit, so sendMessage and disconnect
     * check isInitialized before using it.
     */
    lateinit var mWebSocketClient: ChatSocket

    /**
     * Written only by ChatSocket's callbacks: true in onOpen, false in onClose and onError.
     * connect builds a new socket only while it is false.
     */
    var connected = false
    /**
     * Runs the blocking subscribe HTTP request on the IO dispatcher instead of the thread that
     * delivered the socket message.
     */
    private val scope : CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Value of last_socket_id read at connect time; empty means there was no earlier session, and
     * handleSocketMessage compares against it.
     */
    private lateinit var mLastSocketID: String
    private val storage = PreferenceStore(context)
    /**
     * Read directly for last_socket_id and visitor_id, while writes go through storage.putValue.
     */
    private val preferences = storage.openPreferences()

    /**
     * Resends every message the DAO reports as pending, each with notify true, so each resend also
     * broadcasts visitor_message; it is called when STAFF_JOINED_CONVERSATION arrives.
     */
    fun sendPendingMessages() {
        val chatDao = ChatDatabase.getInstance(context).agentDao
        // A null result from the DAO is treated as an empty list.
        val affectedRows = chatDao.findPendingMessages() ?: arrayListOf()

        if (affectedRows.isNotEmpty()) {
            Log.d("Chat Support SDK : PendingMessage", "${affectedRows.size} Pending messages")
            for (record in affectedRows) {
                Log.d("Chat Support SDK : PendingMessage", record?.message!!)
                val messageTemplate = PayloadBuilder(context).buildMessagePayload("", true, record)
                sendMessage(messageTemplate, true)
            }
        } else {
            Log.d("Chat Support SDK : PendingMessage", "No pending messages")
        }
    }

    /**
     * Builds the socket URL by appending the last socket id to ChatConfig.socketUrl, or the
     * literal "false" when none is stored; with last_socket_id "abc" the URL is socketUrl + "abc".
     */
    fun connect() {
        if (!connected) {
            try {
                mLastSocketID = preferences.getString("last_socket_id", "")!!
                val socketUrl = if (mLastSocketID == "") {
                     URI("${ChatConfig.socketUrl}false")
                } else {
                     URI("${ChatConfig.socketUrl}$mLastSocketID")
                }
                Log.d("Chat Support SDK : ChatWebSocketClient", "Socket URL $socketUrl")
                // Passing this lets the socket's callbacks flip connected and route messages to
                // handleSocketMessage; connected becomes true only later, in onOpen, not after
                // connect returns.
                mWebSocketClient = ChatSocket(socketUrl, this)
                mWebSocketClient.setCallback(ChatCallbackImpl())
                mWebSocketClient.connect()
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Does nothing if no socket was ever created or the socket is not connected; connected is
     * reset by the socket's onClose callback, not here.
     */
    fun disconnect() {
        if (::mWebSocketClient.isInitialized && connected){
            try {
                mWebSocketClient.close()
                Log.i("Chat Support SDK : ChatWebSocketClient", "On disconnect")
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Handle socket messages of type "chat"
     *
     * @param chatMessage Message Object data from server
     */
    fun handleChatEvent(chatMessage: JSONObject) {
        // Missing "data" or "type" throws JSONException, which is not caught here; when called
        // from handleSocketMessage, that method's catch handles it.
        val type = chatMessage.getJSONObject("data").getString("type")
        LabelNameResolver.log("ChatWebSocketClient", "Chat Type $type")
        LabelNameResolver.log("handleChatType", chatMessage.toString())
        // Types not listed below are ignored.
        when (type) {
            "ROUTING_CHAT_RESPONSE" -> {

                LabelNameResolver.log("ChatWebSocketClient", "ROUTING_CHAT_RESPONSE : $chatMessage")
                // Sets isFirstMessage false and is_second_message true, the reverse of what
                // notifyConversationClosed writes, and stores channelName and interactionId.
                storage.putValue(false, "isFirstMessage")
                storage.putValue(true, "is_second_message")
                val agentChannelName = chatMessage.getJSONObject("data").getString("channelName")
                val interactionID = chatMessage.getJSONObject("data").getString("interactionId")
                storage.putValue(agentChannelName, "agentChannelName")
                storage.putValue(interactionID, "interactionId")
            }
            "AGENT_ASSIGNED" -> {
                LabelNameResolver.log("ChatWebSocketClient", "--------------    AGENT_ASSIGNED --------------- ")

                val chatsIntent = Intent()
                // Only the "data" object is broadcast, under the local action
                // STAFF_JOINED_CONVERSATION; the server type of the same name is handled
                // separately below.
                chatsIntent.putExtra("system_message", chatMessage.getJSONObject("data").toString())
                chatsIntent.action = "STAFF_JOINED_CONVERSATION"
                LocalBroadcastManager.getInstance(context).sendBroadcast(chatsIntent)
            }
            "CHAT" -> {
                val chatsIntent = Intent()
                // Unlike AGENT_ASSIGNED, the whole event is broadcast, not just its "data" object.
                chatsIntent.putExtra("chat_message", chatMessage.toString())
                chatsIntent.action = "agent_message"
                LocalBroadcastManager.getInstance(context).sendBroadcast(chatsIntent)
            }
            "CONVERSATION_CLOSED" -> {
                LabelNameResolver.log("ChatWebSocketClient", "--------------    CONVERSATION_CLOSED --------------- ")
                notifyConversationClosed(chatMessage.getJSONObject("data").toString())
            }
            "OVERFLOW_CHAT_CLOSED" -> {
                // Only logged: unlike OVERFLOW_CHAT_CLOSED_ON_AVAILABLE, it neither resets the
                // flags nor broadcasts.
                LabelNameResolver.log("ChatWebSocketClient", "--------------    OVERFLOW_CHAT_CLOSED --------------- ")
            }
            "OVERFLOW_CHAT_CLOSED_ON_AVAILABLE" -> {
                LabelNameResolver.log("ChatWebSocketClient", "--------------    OVERFLOW_CHAT_CLOSED_ON_AVAILABLE --------------- ")
                notifyConversationClosed(chatMessage.getJSONObject("data").toString())
            }
            "CHAT_READ" -> {
                LabelNameResolver.log("ChatWebSocketClient", "--------------    CHAT_READ --------------- ")
                val chatsIntent = Intent()
                chatsIntent.putExtra("chat_message", chatMessage.toString())
                chatsIntent.action = "handle_chat_read"
                LocalBroadcastManager.getInstance(context).sendBroadcast(chatsIntent)
            }
            "TYPING_START" -> {
                LabelNameResolver.log("ChatWebSocketClient", "--------------    TYPING_START --------------- ")
                // Handle Agent Typing Here
                val chatsIntent = Intent()
                // Start and stop share the action handle_typing and differ only in this boolean
                // extra.
                chatsIntent.putExtra("chat_typing", true)
                chatsIntent.action = "handle_typing"
                LocalBroadcastManager.getInstance(context).sendBroadcast(chatsIntent)
            }
            "TYPING_STOP" -> {
                LabelNameResolver.log("ChatWebSocketClient", "--------------    TYPING_STOP --------------- ")
                // Handle Agent Typing Here
                val chatsIntent = Intent()
                chatsIntent.putExtra("chat_typing", false)
                chatsIntent.action = "handle_typing"
                LocalBroadcastManager.getInstance(context).sendBroadcast(chatsIntent)
            }
            "STAFF_JOINED_CONVERSATION" -> {
                LabelNameResolver.log("ChatWebSocketClient", "--------------    STAFF_JOINED_CONVERSATION --------------- ")
                // Check if any message queue
                sendPendingMessages()
            }
        }
    }

    /**
     * Restores isFirstMessage true and is_second_message false, then broadcasts the closing
     * event's data as a CONVERSATION_CLOSED system message.
     */
    private fun notifyConversationClosed(s: String) {
        storage.putValue(true, "isFirstMessage")
        storage.putValue(false, "is_second_message")
        val chatsIntent = Intent()
        chatsIntent.putExtra("system_message", s)
        chatsIntent.action = "CONVERSATION_CLOSED"
        LocalBroadcastManager.getInstance(context).sendBroadcast(chatsIntent)
    }

    /**
     * Handle message from socket server
     *
     * @param pMessage Response Message from server
     */
    fun handleSocketMessage(pMessage: String) {
        try {
            // JSONException from parsing or from handleChatEvent is caught below; other exceptions
            // propagate to the caller.
            val data = JSONObject(pMessage)
            val type = data.getString("type")
            Log.i("Chat Support SDK : ChatWebSocketClient", "Socket Message Type : $type")
            when (type) {
                "server-connect" -> {
                    val socketId = data.getJSONObject("data").getString("socketId")
                    Log.i("Chat Support SDK : ChatWebSocketClient", "Socket ID : $socketId")
                    // socket_id is always updated; last_socket_id is written at once only when
                    // there was none. Otherwise it changes only after a successful subscribe.
                    // Example: reconnecting with "s1" and receiving "s2" sets socket_id to s2, but
                    // last_socket_id stays s1 until the POST returns 200.
                    storage.putValue(socketId,"socket_id")
                    if (mLastSocketID == "") {
                        storage.putValue(socketId,"last_socket_id")
                    }
                    scope.launch {
                        // Subscribes only when a non-empty visitor_id is stored.
                        if (!preferences.getString("visitor_id", "").equals("", false)) {
                            try {
                                val payloadBytes = buildSubscribePayload(socketId).toByteArray()
                                var httpResponse : HttpResponse? = null
                                try {
                                    val request = HttpRequest(ChatConfig.apiUrl, HttpMethod.POST)
                                    request.setContentType("application/json; utf-8")
                                    request.setPayload(payloadBytes)
                                    httpResponse = UrlFetcher.makeRequest(request)
                                } catch (httpException: Exception)  {
                                    httpException.printStackTrace()
                                }

                                if (httpResponse != null) {
                                    Log.i("Chat Support SDK : subscribeTask", httpResponse.statusCode.toString())
                                    Log.i("Chat Support SDK : subscribeTask", httpResponse.responseContent)
                                }

                                // Only status 200 counts as a successful subscription.
                                if (httpResponse != null && httpResponse.statusCode == 200) {
                                    storage.putValue(socketId, "last_socket_id")
                                }
                            } catch (e:Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                "server-ack" -> {
                    Log.i("Chat Support SDK : ChatWebSocketClient", "-------------- SERVER_ACK --------------- ")
                    // Clears the copy that sendMessage stored before sending; commit writes
                    // synchronously.
                    storage.openPreferences().edit().remove("unsend_message").commit()
                }
                "chat" -> {
                    handleChatEvent(data) }
                "routing-interaction-ended" -> {
                    // No action for this event
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Send Message to Agent
     *
     * @param message Message Data
     */
    fun sendMessage(message: String, notify: Boolean) {
        if (message.trim() != "" && ::mWebSocketClient.isInitialized) {
            Log.i("Chat Support SDK : ChatWebSocketClient", "The sending Message is : $message")
            try {
                // Saved before send, so the message stays stored if send throws, until a
                // server-ack removes it. There is only one slot, so each send overwrites the
                // previous one.
                storage.putValue(message, "unsend_message")
                mWebSocketClient.send(message)
                // The UI broadcast happens only when notify is set and send did not throw.
                if (notify) {
                    //Notify UI to update message
                    val chatsIntent = Intent()
                    chatsIntent.putExtra("chat_message", message)
                    chatsIntent.action = "visitor_message"
                    LocalBroadcastManager.getInstance(context).sendBroadcast(chatsIntent)
                }
            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            } catch (e: Exception) {
                Log.e("Chat Support SDK : ChatWebSocketClient", "Failed to send message", e)
            }
        }
    }

    /**
     * Produces, for example,
     * {"visitorId":"v1","projectId":…,"socketId":"s2","agentIds":[],"isAgentIdChannel":false}. If
     * a put throws, the object built so far is still returned.
     */
    fun buildSubscribePayload(socketId: String): String {
        val data = JSONObject()
        try {
            data.put("visitorId", preferences.getString("visitor_id", ""))
            data.put("projectId", ChatConfig.projectId(context))
            data.put("socketId", socketId)
            data.put("agentIds", JSONArray())
            data.put("isAgentIdChannel", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return data.toString()
    }

    companion object {
        /**
         * Holds the first created client; the context passed on later calls is ignored.
         */
        private var instance: ChatWebSocketClient? = null

        /**
         * Synchronization keeps concurrent first calls from creating two clients.
         */
        @Synchronized
        fun getInstance(context: Context): ChatWebSocketClient {
            if (instance == null) {
                instance = ChatWebSocketClient(context)
            }
            return instance as ChatWebSocketClient
        }
    }
}
