/*
 * Shows and drives a support chat conversation, with the local database as the single source of
 * what is on screen. Socket events arrive as local broadcasts on chatReceiver; each handler parses
 * the JSON and writes records through ChatViewModel, and the observed list then flows back through
 * onMessagesChanged into messageList and the adapter. Typed messages are stored first, then sent
 * through ChatWebSocketClient using frames built by PayloadBuilder. One main-thread Handler runs
 * the typing-stop, date-chip and connection-check timers, which onPause and onDestroy cancel. The
 * companion's @JvmStatic functions expose private state and actions to code that only holds the
 * activity.
 */
package com.nordevio.chat_support_sdk.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.chat.ui.ChatMessageAdapter
import app.chat3.ChatSupportManager
import app.chat4.PayloadBuilder
import app.chat4.PreferenceStore
import app.model.AgentJDO as AgentRecord
import app.model.MessageJDO as MessageRecord
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import chat.websocket.ChatWebSocketClient
import com.bumptech.glide.Glide
import com.nordevio.chat_support_sdk.database.ChatViewModel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.UUID

/**
 * The support chat screen: the visitor's conversation with the support team. Messages come from
 * the local ChatDatabase (through [ChatViewModel]); the chat socket's events reach the screen as
 * local broadcasts from ChatWebSocketClient, and what the visitor types goes out through it.
 */
class SupportChatActivity : AppCompatActivity() {

    /**
     * Used as the log tag suffix in chatReceiver and returned by getActivityName.
     */
    private val activityName = "SupportChatActivity"

    /**
     * Every lateinit field below is assigned in onCreate; reading one before onCreate has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var supportPreferenceHelper: PreferenceStore
    private lateinit var chatPreferences: SharedPreferences
    private lateinit var chatViewModel: ChatViewModel
    private lateinit var chatClient: ChatWebSocketClient
    private lateinit var payloadBuilder: PayloadBuilder
    private lateinit var chatAdapter: ChatMessageAdapter
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * View references, all bound by findViewById in onCreate after setContentView.
     */
    private lateinit var chatRecycler: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var messageEdit: EditText
    private lateinit var sendButton: ImageView
    private lateinit var typingLayout: View
    private lateinit var typingUserImageView: ImageView
    private lateinit var typingAnimationView: ImageView
    private lateinit var chatDateText: TextView
    private lateinit var newMessageText: TextView
    private lateinit var emptyChatLayout: View
    private lateinit var unreadMessagesLayout: View
    private lateinit var unreadMessagesText: TextView
    private lateinit var indicatorLayout: View
    private lateinit var plainToolbar: View
    private lateinit var headerLayout: View
    private lateinit var headingText: TextView
    private lateinit var statusText: TextView
    private lateinit var userImage: ImageView
    private lateinit var availabilityImage: ImageView

    /** The rows the adapter shows, oldest first, as the database last delivered them. */
    private var messageList: List<MessageRecord> = emptyList()

    /** False until the first list arrives; the unread bar is worked out from that list only. */
    private var messagesLoaded = false

    /** Agent messages a CHAT_READ already went out for, so a list that comes back before the
     * read status is stored does not send it twice. */
    private val readSent = HashSet<String>()

    /** Whether a TYPING_START went out that no TYPING_STOP has followed yet. */
    private var isTyping = false

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread and may touch
     * views.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each text edit removes and reposts this, so TYPING_STOP goes out only after
     * TYPING_STOP_DELAY (3000 ms) with no edits. For example, keystrokes at 0 s and 2 s send the
     * stop at 5 s.
     */
    private val typingStopRunnable = Runnable { sendTypingStatus(false) }

    /**
     * Posted DATE_CHIP_DELAY after the last scroll, so the chip disappears once scrolling has
     * paused.
     */
    private val hideDateRunnable = Runnable { chatDateText.visibility = View.GONE }

    /** Keeps the "Connecting" indicator up until the chat socket reports itself open. */
    private val connectionCheckRunnable = object : Runnable {
        // It reposts itself every CONNECTION_CHECK_DELAY (1000 ms) only while the socket is down,
        // so the loop ends on its own once connected; onPause removes any pending run.
        override fun run() {
            if (chatClient.connected) {
                indicatorLayout.visibility = View.GONE
            } else {
                indicatorLayout.visibility = View.VISIBLE
                handler.postDelayed(this, CONNECTION_CHECK_DELAY)
            }
        }
    }

    /**
     * Receives what ChatWebSocketClient broadcasts about the conversation.
     */
    private val chatReceiver = object : BroadcastReceiver() {
        // Events whose extra is missing are dropped by the let calls, so a handler never receives
        // null.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            Log.i("Chat Support SDK : $activityName", "Broadcast ${intent.action}")
            when (intent.action) {
                ACTION_VISITOR_MESSAGE -> intent.getStringExtra("chat_message")?.let { onVisitorMessage(it) }
                ACTION_AGENT_MESSAGE -> intent.getStringExtra("chat_message")?.let { onAgentMessage(it) }
                ACTION_CHAT_READ -> intent.getStringExtra("chat_message")?.let { onChatRead(it) }
                // The typing flag is passed to TypingResponseCoroutine on lifecycleScope, so that
                // work is cancelled when the activity is destroyed.
                ACTION_TYPING -> {
                    val typing = intent.getBooleanExtra("chat_typing", false)
                    lifecycleScope.launch { TypingResponseCoroutine(typing, this@SupportChatActivity)() }
                }
                ACTION_STAFF_JOINED -> intent.getStringExtra("system_message")?.let { onAgentAssigned(it) }
                ACTION_CONVERSATION_CLOSED -> intent.getStringExtra("system_message")?.let { onConversationClosed(it) }
            }
        }
    }

    /**
     * Order matters here: the layout must be set before the views are found, preferences must be
     * read before updateAgentDetails runs, and the receiver is registered last so no broadcast
     * reaches a handler before its views and fields exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_chat_support)

        supportPreferenceHelper = PreferenceStore(this)
        chatPreferences = supportPreferenceHelper.openPreferences()
        chatViewModel = ViewModelProvider(this)[ChatViewModel::class.java]
        chatClient = ChatWebSocketClient.getInstance(this)
        payloadBuilder = PayloadBuilder(this)

        plainToolbar = findViewById(IdRes.tool_bar1)
        headerLayout = findViewById(IdRes.header_layout)
        headingText = findViewById(IdRes.toolbar_heading_tv)
        statusText = findViewById(IdRes.toolbar_status_tv)
        userImage = findViewById(IdRes.user_image)
        availabilityImage = findViewById(IdRes.availability_iv)
        indicatorLayout = findViewById(IdRes.indicator_layout)
        chatRecycler = findViewById(IdRes.chat_rv)
        swipeRefreshLayout = findViewById(IdRes.chat_swipe_refresh_layout)
        messageEdit = findViewById(IdRes.message_edt)
        sendButton = findViewById(IdRes.send_bt)
        typingLayout = findViewById(IdRes.typing_layout)
        typingUserImageView = findViewById(IdRes.typing_user_iv)
        typingAnimationView = findViewById(IdRes.animation_view)
        chatDateText = findViewById(IdRes.chat_date_tv)
        newMessageText = findViewById(IdRes.new_message_tv)
        emptyChatLayout = findViewById(IdRes.empty_chat_layout)
        unreadMessagesLayout = findViewById(IdRes.unread_messages_layout)
        unreadMessagesText = findViewById(IdRes.unread_messages_tv)

        // Nothing but text travels over the support chat, so there is nothing to attach.
        findViewById<View>(IdRes.attach_file_iv).visibility = View.GONE
        // Both back buttons and the other taps route through closeChat or the companion functions,
        // which take the activity explicitly.
        findViewById<View>(IdRes.back_iv).setOnClickListener { closeChat() }
        findViewById<View>(IdRes.back_iv1).setOnClickListener { closeChat() }
        sendButton.setOnClickListener { onSupportViewClicked(this) }
        findViewById<View>(IdRes.unread_close_iv).setOnClickListener { handleViewClick(this) }
        newMessageText.setOnClickListener { runDelayedAction(this) }

        // An empty stored first name keeps the layout's own greeting.
        val firstName = chatPreferences.getString("user_first_name", "") ?: ""
        if (firstName.isNotEmpty()) {
            findViewById<TextView>(IdRes.empty_state_hello_TV).text = "Hi $firstName, how can we help you?"
        }

        // startChat stores the team's name; without one the plain toolbar stands in for the header.
        val agentName = chatPreferences.getString("agentName", "") ?: ""
        if (agentName.isEmpty()) {
            plainToolbar.visibility = View.VISIBLE
            headerLayout.visibility = View.GONE
        } else {
            // The second argument is the negation of the stored is_second_message flag, so a
            // missing flag (default false) shows the agent offline.
            updateAgentDetails(agentName, !chatPreferences.getBoolean("is_second_message", false))
        }

        chatAdapter = ChatMessageAdapter(this)
        layoutManager = LinearLayoutManager(this)
        // Rows fill from the bottom, so a short conversation sits just above the input field.
        layoutManager.stackFromEnd = true
        chatRecycler.layoutManager = layoutManager
        chatRecycler.adapter = chatAdapter
        chatRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only actual vertical movement updates the date chip; layout passes report dy of
                // 0. Once the last row is visible, the new-message chip is hidden. With no rows,
                // both sides equal -1, so it is hidden then too.
                if (dy != 0) showDateOfFirstVisibleRow()
                if (layoutManager.findLastVisibleItemPosition() >= messageList.size - 1) {
                    newMessageText.visibility = View.GONE
                }
            }
        })

        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is stopped after a fixed REFRESH_DELAY (1500 ms), whether or not the
            // sync has finished.
            ChatSupportManager.getInstance(this).sync()
            handler.postDelayed({ swipeRefreshLayout.isRefreshing = false }, REFRESH_DELAY)
        }

        // Send stays disabled until the field holds non-blank text.
        updateSendButton(false)
        messageEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty here, matching the trim check in
                // sendTypedMessage.
                val hasText = !s.isNullOrBlank()
                updateSendButton(hasText)
                handler.removeCallbacks(typingStopRunnable)
                if (hasText) {
                    // TYPING_START is sent only when typing begins, not on every keystroke; later
                    // keystrokes only push the stop further out.
                    if (!isTyping) sendTypingStatus(true)
                    handler.postDelayed(typingStopRunnable, TYPING_STOP_DELAY)
                } else if (isTyping) {
                    sendTypingStatus(false)
                }
            }
        })

        // The observer is tied to this activity's lifecycle; a null list is treated as empty.
        chatViewModel.getMessages().observe(this) { messages -> onMessagesChanged(messages ?: emptyList()) }

        val filter = IntentFilter().apply {
            addAction(ACTION_VISITOR_MESSAGE)
            addAction(ACTION_AGENT_MESSAGE)
            addAction(ACTION_CHAT_READ)
            addAction(ACTION_TYPING)
            addAction(ACTION_STAFF_JOINED)
            addAction(ACTION_CONVERSATION_CLOSED)
        }
        // Registration is in-process only and lasts until onDestroy, so events are also handled
        // while the screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        // Reconnects on every return to the foreground; the connection check then keeps the
        // indicator up until the socket is open.
        if (!chatClient.connected) {
            chatClient.connect()
        }
        handler.post(connectionCheckRunnable)
        // Agent messages that came in while the screen was in the background are read now.
        markAgentMessagesRead()
    }

    /**
     * Cancels the connection polling and the pending stop, and sends TYPING_STOP now if typing, so
     * the agent is not left seeing a typing state.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(connectionCheckRunnable)
        handler.removeCallbacks(typingStopRunnable)
        if (isTyping) sendTypingStatus(false)
    }

    override fun onDestroy() {
        // Passing null removes every pending runnable, including the delayed spinner reset and the
        // date-chip hide, so none of them touches views after destruction.
        handler.removeCallbacksAndMessages(null)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver)
        super.onDestroy()
    }

    /**
     * Public accessor for the view model created in onCreate.
     */
    fun getChatViewModel(): ChatViewModel {
        return chatViewModel
    }

    /**
     * Shows who the visitor is chatting with: [agentName] in the header with the stored agent
     * photo. While a conversation runs the agent is shown online; once it is closed, offline.
     */
    fun updateAgentDetails(agentName: String, conversationClosed: Boolean) {
        // The agent header replaces the plain toolbar from here on.
        plainToolbar.visibility = View.GONE
        headerLayout.visibility = View.VISIBLE
        headingText.text = agentName
        if (conversationClosed) {
            statusText.visibility = View.GONE
            availabilityImage.setImageResource(DrawableRes.status_circle_offline_bg)
        } else {
            statusText.visibility = View.VISIBLE
            statusText.text = "Online"
            availabilityImage.setImageResource(DrawableRes.status_circle_available_bg)
        }
        // Glide.with(this) ties the image load to this activity's lifecycle.
        Glide.with(this)
            .load(chatPreferences.getString("agentPhotoURL", ""))
            .circleCrop()
            .placeholder(DrawableRes.ic_place_holder)
            .into(userImage)
    }

    /**
     * New list from the database: rebinds the rows, keeps the newest row in sight when the visitor
     * was already at the bottom (else points at it with the "New messages" chip), and reads what
     * the agent sent.
     */
    private fun onMessagesChanged(messages: List<MessageRecord>) {
        // Measured against the old list before it is replaced. The visitor counts as at the bottom
        // when the last visible row is within one of the end: with 10 old rows, position 8 counts
        // and 7 does not. An empty old list counts, so the first load scrolls to the end.
        val previousSize = messageList.size
        val wasAtBottom = previousSize == 0 ||
            layoutManager.findLastVisibleItemPosition() >= previousSize - 2
        messageList = messages
        chatAdapter.setMessages(messages)
        emptyChatLayout.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE

        // Runs for the first list only. For example, three AGENT rows not yet CHAT_READ show "3
        // unread messages". Later arrivals never change this bar.
        if (!messagesLoaded) {
            messagesLoaded = true
            val unread = messages.count { it.messageFrom == "AGENT" && it.deliveryStatus != "CHAT_READ" }
            if (unread > 0) {
                unreadMessagesText.text =
                    if (unread == 1) "1 unread message" else "$unread unread messages"
                unreadMessagesLayout.visibility = View.VISIBLE
            }
        }

        // Only growth scrolls or shows the chip, so lists that merely change a status leave the
        // position alone. A newest row from the visitor always scrolls.
        if (messages.size > previousSize) {
            if (wasAtBottom || messages.last().messageFrom == "VISITOR") {
                // Posted so the scroll runs after the RecyclerView has laid out the new rows.
                chatRecycler.post { runDelayedAction(this) }
            } else {
                newMessageText.visibility = View.VISIBLE
            }
        }
        // While paused, reading is deferred to onResume, so the agent is not told that unseen
        // messages were read.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            markAgentMessagesRead()
        }
    }

    /**
     * Tells the agent that every agent message not yet read has been seen, and stores them as read.
     */
    private fun markAgentMessagesRead() {
        // readSent.add returns false for an id already handled, so each agent message sends at
        // most one CHAT_READ per activity instance. The copy is marked read and inserted again
        // through the view model, so the database is what carries the read state.
        for (record in messageList) {
            if (record.messageFrom == "AGENT" && record.deliveryStatus != "CHAT_READ" &&
                readSent.add(record.messageId)
            ) {
                chatClient.sendMessage(payloadBuilder.buildChatReadPayload(record), false)
                val readRecord = record.copy()
                readRecord.markRead()
                chatViewModel.insertChatMessages(readRecord)
            }
        }
    }

    /**
     * A message the visitor sent went out on the socket (the frame PayloadBuilder built). It is
     * kept as CHAT_SENT until the server echoes it back.
     */
    private fun onVisitorMessage(payload: String) {
        // The record is built from the frame's data object; on malformed JSON the exception is
        // printed and nothing is stored.
        try {
            chatViewModel.insertChatMessages(visitorRecord(JSONObject(payload).getJSONObject("data"), "CHAT_SENT"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * A chat message on the visitor's channel: the agent's, or the server's echo of the visitor's
     * own message (which is then delivered).
     */
    private fun onAgentMessage(payload: String) {
        try {
            val data = JSONObject(payload).getJSONObject("data")
            // A conversation id that differs from the stored one replaces it; putValue takes the
            // value first and the key second.
            val conversationId = data.optString("conversationId", "")
            if (conversationId.isNotEmpty() &&
                conversationId != chatPreferences.getString("conversation_id", "")
            ) {
                supportPreferenceHelper.putValue(conversationId, "conversation_id")
            }
            // messageFrom defaults to AGENT when absent. A VISITOR echo is rebuilt with the same
            // messageId and CHAT_DELIVERED status.
            val record = if (data.optString("messageFrom", "AGENT") == "VISITOR") {
                visitorRecord(data, "CHAT_DELIVERED")
            } else {
                // Missing fields fall back to a random UUID for the id, the current time, and the
                // stored agent name and photo.
                MessageRecord(
                    data.optString("messageId", UUID.randomUUID().toString()),
                    conversationId,
                    data.optString("message", ""),
                    data.optLong("timestamp", System.currentTimeMillis()),
                    "AGENT",
                    data.optString("type", "CHAT"),
                    data.optString("senderName", chatPreferences.getString("agentName", "") ?: ""),
                    data.optString("senderId", ""),
                    data.optString("photoUrl", chatPreferences.getString("agentPhotoURL", "") ?: ""),
                    "CHAT_DELIVERED"
                )
            }
            chatViewModel.insertChatMessages(record)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * getString throws JSONException when messageId is absent, which every caller catches. The
     * name is trimmed, so "Ann" with an empty last name gives "Ann", and two empty names give "".
     */
    private fun visitorRecord(data: JSONObject, deliveryStatus: String): MessageRecord {
        val firstName = chatPreferences.getString("user_first_name", "") ?: ""
        val lastName = chatPreferences.getString("user_last_name", "") ?: ""
        return MessageRecord(
            data.getString("messageId"),
            data.optString("conversationId", ""),
            data.optString("message", ""),
            data.optLong("timestamp", System.currentTimeMillis()),
            "VISITOR",
            data.optString("type", "CHAT"),
            "$firstName $lastName".trim(),
            data.optString("visitorId", chatPreferences.getString("visitor_id", "") ?: ""),
            chatPreferences.getString("userPhotoURL", "") ?: "",
            deliveryStatus
        )
    }

    /**
     * The agent read the visitor's messages: those named in the event (data.messageIds, or
     * data.messageId), or all of them when it names none.
     */
    private fun onChatRead(payload: String) {
        // Ids from both fields are merged. For example, messageIds ["a","b"] plus messageId "c"
        // give three ids, while an event with neither field leaves the set empty.
        try {
            val data = JSONObject(payload).getJSONObject("data")
            val ids = HashSet<String>()
            data.optJSONArray("messageIds")?.let { array ->
                for (i in 0 until array.length()) ids.add(array.optString(i))
            }
            val messageId = data.optString("messageId", "")
            if (messageId.isNotEmpty()) ids.add(messageId)
            for (record in messageList) {
                // Only visitor rows not yet read are updated; an empty id set matches every such
                // row.
                if (record.messageFrom == "VISITOR" && record.deliveryStatus != "CHAT_READ" &&
                    (ids.isEmpty() || record.messageId in ids)
                ) {
                    val readRecord = record.copy()
                    readRecord.markRead()
                    chatViewModel.insertChatMessages(readRecord)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * An agent took the conversation (the AGENT_ASSIGNED data): the agent is kept, their photo
     * becomes the one shown, and SystemMessageCoroutine adds the "You are chatting with" row.
     */
    private fun onAgentAssigned(payload: String) {
        // agentDetails is optional. Its photo URL is stored even when there is no key, but an
        // agent record is inserted only when "key" is present.
        try {
            val data = JSONObject(payload)
            data.optJSONObject("agentDetails")?.let { details ->
                val photoUrl = details.optString("photoUrl", "")
                if (photoUrl.isNotEmpty()) supportPreferenceHelper.putValue(photoUrl, "agentPhotoURL")
                if (details.has("key")) {
                    chatViewModel.insertAgent(
                        AgentRecord(
                            details.getString("key"),
                            details.optString("agentLogin", ""),
                            details.optString("aliasName", ""),
                            details.optString("firstName", ""),
                            details.optString("lastName", ""),
                            details.optString("name", ""),
                            photoUrl
                        )
                    )
                }
            }
            // Runs whether or not agentDetails was present, with the full payload object.
            lifecycleScope.launch { SystemMessageCoroutine(this@SupportChatActivity, data)() }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The conversation ended (CONVERSATION_CLOSED or OVERFLOW_CHAT_CLOSED_ON_AVAILABLE): a
     * "Conversation closed" row is added and the agent shown offline.
     */
    private fun onConversationClosed(payload: String) {
        try {
            val data = JSONObject(payload)
            // Built empty and filled field by field, then marked read before it is inserted.
            val record = MessageRecord()
            // Both a missing and an empty messageId get a random UUID.
            record.messageId = data.optString("messageId", "").ifEmpty { UUID.randomUUID().toString() }
            record.conversationId =
                data.optString("conversationId", chatPreferences.getString("conversation_id", "") ?: "")
            record.timestamp = data.optLong("timestamp", System.currentTimeMillis())
            record.messageFrom = "SYSTEM"
            record.type = data.optString("type", "CONVERSATION_CLOSED")
            record.markRead()
            chatViewModel.insertChatMessages(record)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Runs even when the JSON failed to parse, so a close event always hides the typing row
        // and shows the agent offline.
        typingLayout.visibility = View.GONE
        updateAgentDetails(chatPreferences.getString("agentName", "") ?: "", true)
    }

    /**
     * Sends what the visitor typed. The message is stored at once as CHAT_SENT, so it stays in the
     * list (and is resent) even when the socket is down.
     */
    private fun sendTypedMessage() {
        val text = messageEdit.text.toString().trim()
        if (text.isEmpty()) return
        // The local record takes its messageId from this payload, so it carries the same id as the
        // frame that is sent.
        val payload = payloadBuilder.buildMessagePayload(text, false, null)
        try {
            chatViewModel.insertChatMessages(visitorRecord(JSONObject(payload).getJSONObject("data"), "CHAT_SENT"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The message is already stored, so a failed connect here still leaves it listed as
        // CHAT_SENT.
        if (!chatClient.connected) chatClient.connect()
        chatClient.sendMessage(payload, true)
        // A sent message ends the typing state, so the pending stop is cancelled and the stop is
        // sent now.
        handler.removeCallbacks(typingStopRunnable)
        if (isTyping) sendTypingStatus(false)
        // Clearing the text triggers afterTextChanged with blank text, which disables send.
        // isTyping is already false by then, so no second stop goes out.
        messageEdit.setText("")
    }

    /**
     * TYPING_START / TYPING_STOP to the agent; only once an agent channel is known.
     */
    private fun sendTypingStatus(typing: Boolean) {
        // The flag tracks local state even when nothing is sent; frames go out only once
        // agentChannelName has been stored.
        isTyping = typing
        if (chatPreferences.getString("agentChannelName", "").isNullOrEmpty()) return
        chatClient.sendMessage(payloadBuilder.buildTypingPayload(typing), false)
    }

    private fun updateSendButton(active: Boolean) {
        sendButton.isEnabled = active
        sendButton.setImageResource(if (active) DrawableRes.ic_send_active else DrawableRes.ic_send_inactive)
    }

    /**
     * The date chip over the list shows the day of the topmost visible row while scrolling.
     */
    private fun showDateOfFirstVisibleRow() {
        // A position of -1 (no rows) or one past the end of messageList is ignored.
        val position = layoutManager.findFirstVisibleItemPosition()
        if (position < 0 || position >= messageList.size) return
        val timestamp = messageList[position].timestamp
        chatDateText.text = if (DateUtils.isToday(timestamp)) {
            "Today"
        } else {
            // The pattern gives a two-digit day, a short month name and a four-digit year; format
            // accepts the Long timestamp as a Number.
            SimpleDateFormat("dd MMM yyyy").format(timestamp)
        }
        chatDateText.visibility = View.VISIBLE
        // Reposting restarts the 1.5 s hide timer, so the chip stays up while scrolling continues.
        handler.removeCallbacks(hideDateRunnable)
        handler.postDelayed(hideDateRunnable, DATE_CHIP_DELAY)
    }

    /**
     * Hides the keyboard, then leaves the chat.
     */
    private fun closeChat() {
        val focused = currentFocus
        if (focused != null) {
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(focused.windowToken, 0)
        }
        // The keyboard is hidden first, so it does not outlive the screen.
        onBackPressed()
    }

    companion object {
        /**
         * The broadcast actions chatReceiver registers for in onCreate.
         */
        private const val ACTION_VISITOR_MESSAGE = "visitor_message"
        private const val ACTION_AGENT_MESSAGE = "agent_message"
        private const val ACTION_CHAT_READ = "handle_chat_read"
        private const val ACTION_TYPING = "handle_typing"
        private const val ACTION_STAFF_JOINED = "STAFF_JOINED_CONVERSATION"
        private const val ACTION_CONVERSATION_CLOSED = "CONVERSATION_CLOSED"

        /**
         * Delays in milliseconds, used with handler.postDelayed.
         */
        private const val TYPING_STOP_DELAY = 3000L
        private const val DATE_CHIP_DELAY = 1500L
        private const val REFRESH_DELAY = 1500L
        private const val CONNECTION_CHECK_DELAY = 1000L

        @JvmStatic
        fun getActivityName(activity: SupportChatActivity): String = activity.activityName

        @JvmStatic
        fun getSupportPreferenceHelper(activity: SupportChatActivity): PreferenceStore =
            activity.supportPreferenceHelper

        @JvmStatic
        fun getChatPreferences(activity: SupportChatActivity): SharedPreferences = activity.chatPreferences

        @JvmStatic
        fun getTypingLayout(activity: SupportChatActivity): View = activity.typingLayout

        @JvmStatic
        fun getTypingUserImageView(activity: SupportChatActivity): ImageView = activity.typingUserImageView

        @JvmStatic
        fun getTypingAnimationView(activity: SupportChatActivity): ImageView = activity.typingAnimationView

        @JvmStatic
        fun getMessageList(activity: SupportChatActivity): List<MessageRecord> = activity.messageList

        /** The send button. */
        @JvmStatic
        fun onSupportViewClicked(activity: SupportChatActivity) {
            // Empty or blank input is ignored inside sendTypedMessage.
            activity.sendTypedMessage()
        }

        /** The unread bar's close button. */
        @JvmStatic
        fun handleViewClick(activity: SupportChatActivity) {
            // Hiding the bar is final for this activity, since it is worked out only from the
            // first list.
            activity.unreadMessagesLayout.visibility = View.GONE
        }

        /** Brings the newest message into view (posted once the list has laid out its rows). */
        @JvmStatic
        fun runDelayedAction(activity: SupportChatActivity) {
            activity.newMessageText.visibility = View.GONE
            // Guarded because an empty list would give position -1. For example, with 12 rows it
            // scrolls to position 11.
            if (activity.messageList.isNotEmpty()) {
                activity.chatRecycler.scrollToPosition(activity.messageList.size - 1)
            }
        }
    }
}
