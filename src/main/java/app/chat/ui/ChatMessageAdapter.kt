/*
 * Binds a list of chat message records to RecyclerView rows that all share one row layout, where
 * each row is either a content bubble or a system notice and may also carry a date header.
 * setMessages swaps in a new list and forces a full rebind. onCreateViewHolder inflates the row
 * and ChatViewHolder looks up its widgets once. onBindViewHolder first resets every optional part,
 * decides the date header by comparing the row with the previous message, then branches on the
 * message type string. A type that matches no branch leaves both layouts hidden, so only a date
 * header can show.
 */
package app.chat.ui

import android.content.SharedPreferences
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat4.PreferenceStore
import app.model.MessageJDO as MessageRecord
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import com.nordevio.chat_support_sdk.activities.SupportChatActivity
import com.bumptech.glide.Glide
import app.chat.ChatHelper as MessageHelper
import app.chat.TimeUtils
import html.HtmlTextHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Displays the conversation feed by binding [MessageRecord] instances to row views.
 *
 * The host [SupportChatActivity] is used for inflating rows and for preference access.
 */
class ChatMessageAdapter(
    activity: SupportChatActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taken from the host activity and used only by onCreateViewHolder to inflate rows.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /** List of messages currently bound to the RecyclerView. */
    private var messages: List<MessageRecord> = emptyList()

    private val messageHelper = MessageHelper()

    /**
     * Day-level pattern in the default locale, used both to test whether two messages fall on the
     * same day and as the fallback header text; for example, messages at 09:00 and 23:59 on the
     * same day format to equal strings, so the later one gets no header.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy")

    /**
     * Read once at construction; bind reads the "visitor_id" entry from it to decide which rows
     * show a read indicator.
     */
    private val prefs: SharedPreferences = PreferenceStore(activity).openPreferences()

    /**
     * Replaces the current dataset and rebinds every row.
     */
    fun setMessages(msgs: List<MessageRecord>) {
        // The list is held as given and indexed directly by position in onBindViewHolder.
        messages = msgs
        // Invalidates every row, so each visible row is bound again against the new list.
        notifyDataSetChanged()
    }

    /**
     * An empty list yields zero rows, so onBindViewHolder is never called.
     */
    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder always returns a ChatViewHolder, so this cast holds for every row
        // this adapter creates.
        val viewHolder = holder as ChatViewHolder
        // Hidden up front and shown again only when the day-change test below passes.
        viewHolder.dateText.visibility = View.GONE
        // Position is assumed to be within the current list, since messages[position] throws
        // otherwise.
        val currentMessage = messages[position]

        // previous message (null if first row)
        val previousMessage = messages.getOrNull(position - 1)

        // Reset visibility flags so recycled rows remain in a known state
        viewHolder.contentLayout.visibility = View.GONE
        viewHolder.systemMessageLayout.visibility = View.GONE
        viewHolder.campaignView.visibility = View.GONE
        // INVISIBLE rather than GONE, so the indicator keeps its space in the layout even on rows
        // that are not the visitor's own.
        viewHolder.readStatus.visibility = View.INVISIBLE

        // Date header, shown on the first row and when the day changes from the previous message
        if (position == 0 || previousMessage != null) {
            // The first row has no previous date, so it always shows a header.
            val currentDate = dateFormat.format(currentMessage.timestamp)
            // Null on the first row, and the equals test below then treats that row as a new day,
            // so it always gets a header.
            val previousDate = previousMessage?.let { dateFormat.format(it.timestamp) }

            // Compares the formatted day strings, so only the calendar day in the default time
            // zone matters and the time of day is ignored.
            if (!currentDate.equals(previousDate, ignoreCase = true)) {
                viewHolder.dateText.visibility = View.VISIBLE
                // Midnight of the current day, found by zeroing the hour, minute and second of the
                // current time.
                val startOfDay = Calendar.getInstance().apply {
                    time = Date(Date().time)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }
                // Holds the current time, so "Today" covers midnight up to now; a timestamp later
                // than now falls through to the full date.
                val endOfDay = Calendar.getInstance().apply { time = Date(Date().time) }
                // Lower bound of the "Yesterday" range, which ends just before today's midnight.
                val startOfYesterday = TimeUtils.startOfDayBefore(startOfDay)

                // Order matters: the "Today" range includes midnight while the "Yesterday" range
                // stops short of it, so a message sent exactly at midnight reads "Today". For
                // example, at 15:00 a message from 10:00 reads "Today", one from 22:00 the day
                // before reads "Yesterday", and anything older shows its dd MMM yyyy date.
                when {
                    currentMessage.timestamp in startOfDay.timeInMillis..endOfDay.timeInMillis -> {
                        viewHolder.dateText.text = "Today"
                    }
                    currentMessage.timestamp in startOfYesterday until startOfDay.timeInMillis -> {
                        viewHolder.dateText.text = "Yesterday"
                    }
                    else -> {
                        viewHolder.dateText.text = dateFormat.format(currentMessage.timestamp)
                    }
                }
            } else {
                // Same-day rows keep the header hidden, as it already was from the reset above.
                viewHolder.dateText.visibility = View.GONE
            }
        }

        // Branch by message type
        when (currentMessage.type) {
            "CHAT", "CAMPAIGN_ANNOUNCEMENT", "BROADCAST_MESSAGE" -> {
                // Content bubble used for the three user-visible message types; system types use
                // systemMessageLayout instead.
                viewHolder.contentLayout.visibility = View.VISIBLE
                val layoutParams = viewHolder.contentLayout.layoutParams as LinearLayout.LayoutParams

                val originalSenderName = currentMessage.senderName
                // Capitalises the first letter and lowercases the rest using the root locale, so
                // "sUPPORT" becomes "Support" and "x" becomes "X"; a null or empty name yields an
                // empty label.
                val senderName = if (!originalSenderName.isNullOrEmpty()) {
                    originalSenderName.substring(0, 1).uppercase(Locale.ROOT) +
                            originalSenderName.substring(1).lowercase(Locale.ROOT)
                } else {
                    ""
                }
                viewHolder.userName.text = senderName

                // Twelve-hour clock with an AM/PM marker in the default locale, for example 13:05
                // becomes "01:05 PM".
                viewHolder.chatTime.text =
                    SimpleDateFormat("hh:mm aa").format(Date(currentMessage.timestamp))

                // Bound to the row view's lifecycle, so the load is tied to that row; the
                // placeholder drawable shows until the photo arrives.
                Glide.with(viewHolder.itemView)
                    .load(currentMessage.photoUrl)
                    .centerCrop()
                    .circleCrop()
                    .placeholder(DrawableRes.ic_place_holder)
                    .into(viewHolder.profileImage)

                // Case-insensitive test, although the enclosing branch only admits the three exact
                // upper-case types.
                if (currentMessage.type.equals("CHAT", ignoreCase = true)) {
                    viewHolder.campaignView.visibility = View.GONE
                    viewHolder.chatMessageText.visibility = View.VISIBLE
                    // On API 24 and later the HTML goes through HtmlTextHelper; older versions use
                    // the one-argument Html.fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewHolder.chatMessageText.text =
                            HtmlTextHelper.fromHtml(currentMessage.message)
                    } else {
                        viewHolder.chatMessageText.text =
                            Html.fromHtml(currentMessage.message)
                    }
                } else if (currentMessage.type.equals("BROADCAST_MESSAGE", ignoreCase = true) ||
                    currentMessage.type.equals("CAMPAIGN_ANNOUNCEMENT", ignoreCase = true)
                ) {
                    // Campaign and broadcast bodies are rendered as full HTML in the WebView, with
                    // null base and history URLs, while the plain text view is hidden.
                    viewHolder.chatMessageText.visibility = View.GONE
                    viewHolder.campaignView.visibility = View.VISIBLE
                    viewHolder.campaignView.loadDataWithBaseURL(
                        null,
                        currentMessage.message,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }

                // Only messages whose sender matches the stored visitor id show a status icon;
                // when no id is stored the comparison is against "" instead.
                if (currentMessage.senderId == (prefs.getString("visitor_id", ""))) {
                    viewHolder.readStatus.visibility = View.VISIBLE
                    // Only the exact value "CHAT_READ" selects the read icon; every other status,
                    // null included, shows the delivered icon.
                    if (currentMessage.deliveryStatus == "CHAT_READ") {
                        viewHolder.readStatus.setImageResource(DrawableRes.ic_read)
                    } else {
                        viewHolder.readStatus.setImageResource(DrawableRes.ic_delivered)
                    }
                }
            }

            "CONVERSATION_CLOSED" -> {
                // Fixed text for this event; the message body is not used.
                viewHolder.systemMessageLayout.visibility = View.VISIBLE
                viewHolder.systemMessageText.text = "Conversation closed"
            }

            "STAFF_JOINED_CONVERSATION" -> {
                viewHolder.systemMessageLayout.visibility = View.VISIBLE
                // Same 12-hour format as the chat bubble time.
                viewHolder.systemMessageTime.text =
                    SimpleDateFormat("hh:mm aa").format(Date(currentMessage.timestamp))

                // Guards against both a null body and the literal string "null", so a body of
                // "Sam" gives "Sam joined" and either missing form falls back to "Agent joined".
                if ((currentMessage.message != null) && (currentMessage.message != "null")) {
                    viewHolder.systemMessageText.text = currentMessage.message + " joined"
                } else {
                    viewHolder.systemMessageText.text = "Agent joined"
                }
            }

            "UNANSWERED_AUTO_REPLY" -> {
                // The body text is shown unchanged.
                viewHolder.systemMessageLayout.visibility = View.VISIBLE
                viewHolder.systemMessageText.text = currentMessage.message
            }

            "AGENT_ASSIGNED" -> {
                // The body is appended to a fixed prefix.
                viewHolder.systemMessageLayout.visibility = View.VISIBLE
                viewHolder.systemMessageText.text =
                    "You are chatting with " + currentMessage.message
            }

            "OVERFLOW_CHAT_CLOSED_ON_AVAILABLE" -> {
                // Shows the same text as CONVERSATION_CLOSED.
                viewHolder.systemMessageLayout.visibility = View.VISIBLE
                viewHolder.systemMessageText.text = "Conversation closed"
            }
        }
    }

    /**
     * viewType is ignored, because every row uses the same layout and bind decides what to show.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(LayoutRes.support_chat_message_row, parent, false)
        return ChatViewHolder(view)
    }

    /**
     * Concrete [RecyclerView.ViewHolder] that exposes references to the inflated row widgets.
     */
    inner class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        /**
         * The !! makes holder construction throw if the row layout lacks this id; the same applies
         * to every widget below.
         */
        val campaignView: WebView = itemView.findViewById(IdRes.campaign_view)!!

        /** Primary textual representation of the message body. */
        val chatMessageText: TextView = itemView.findViewById(IdRes.chat_message_tv)!!

        /** Avatar displayed alongside the bubble. */
        val profileImage: ImageView = itemView.findViewById(IdRes.user_profile_iv)!!
        /**
         * Visible only for CHAT, CAMPAIGN_ANNOUNCEMENT and BROADCAST_MESSAGE rows and reset to
         * GONE on every bind.
         */
        val contentLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(IdRes.content_layout)!!

        /** Sender name shown above the bubble. */
        val userName: TextView = itemView.findViewById(IdRes.user_name_tv)!!

        /** Secondary timestamp label displayed with hour and minute precision. */
        val chatTime: TextView = itemView.findViewById(IdRes.chat_time_tv)!!

        /** Date separator rendered when the dataset switches days. */
        val dateText: TextView = itemView.findViewById(IdRes.date_tv)!!

        /** Delivery indicator showing whether the message was read. */
        val readStatus: ImageView = itemView.findViewById(IdRes.read_status_iv)!!

        /** Container for system-generated notifications (join events, conversation closure, etc.). */
        val systemMessageLayout: RelativeLayout =
            itemView.findViewById(IdRes.system_message_layout)!!

        /** Primary text label describing the system event. */
        val systemMessageText: TextView = itemView.findViewById(IdRes.system_msg_tv)!!

        /** Timestamp that records when the system event occurred. */
        val systemMessageTime: TextView = itemView.findViewById(IdRes.system_msg_time)!!
    }
}
