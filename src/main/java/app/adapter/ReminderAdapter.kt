/*
 * Shows sent reminders, rendering each one from its meta "data" map in one of four ways. A
 * customer-inbox message gets a View Inbox button, a link is linkified, a file transfer gets a
 * type icon, and anything else is shown as formatted text. Each bind attaches click, long-click,
 * status and retry listeners that receive this adapter with the row's position or holder.
 * selectedReminder publishes the reminder chosen through selectReminder. The retry and status
 * controls show only for reminders that are not PENDING.
 */
package app.adapter

import android.content.Context
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.chat.MessageFormatter
import app.chat.ReminderHelper
import app.chat.TimeUtils
import app.chat.share.ChatActionHelper
import app.collab.ReminderDialog
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO

class ReminderAdapter(
    private var context: Context,
    private var reminders: ArrayList<ReminderJDO>, private val entity: EntityJDO,
    private val callback: ChatActionHelper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val pendingHelper = TimeUtils()
    private val textHelper = MessageFormatter()
    /**
     * syncReminder does nothing while this is null.
     */
    private var reminderStore: ReminderHelper? = ReminderHelper.obtain(context)

    val selectedReminder = MutableLiveData<ReminderJDO?>()

    override fun getItemCount(): Int {
        return reminders.size
    }

    /**
     * Only an in-range position whose status is PENDING, ignoring case, reaches
     * callback.handlePendingReminder. Example: with 3 reminders, positions 0 to 2 pass the range
     * check, while 3 and -1 are ignored.
     */
    fun cancelPendingReminder(pendingPosition: Int) {
        if (pendingPosition >= 0 && pendingPosition <= reminders.size - 1) {
            val item = reminders[pendingPosition]
            if (item.status.equals("PENDING", ignoreCase = true))
                callback.handlePendingReminder(pendingPosition)
        }
    }

    companion object {

        @JvmStatic
        fun selectReminder(target: ReminderAdapter, position: Int) {
            // An empty list, or a position at or past the end, publishes null instead of a
            // reminder.
            if (target.reminders.size > 0 && target.reminders.size > position) {
                target.selectedReminder.value = target.reminders[position]
            } else {
                target.selectedReminder.value = null
            }
        }

        fun syncReminder(target: ReminderAdapter, pendingReminder: ReminderJDO) {
            if (target.reminderStore != null)
                ReminderHelper.openMessageDetail(pendingReminder)
        }

        @JvmStatic
        fun showReminderDialog(target: ReminderAdapter, position: Int) {
            // The host context must be an AppCompatActivity, or the cast to reach its fragment
            // manager throws.
            val dialog = ReminderDialog(target.context, null, target.reminders[position], false, target.entity, true, null, false)
            if (!dialog.isVisible)
                dialog.show((target.context as AppCompatActivity).supportFragmentManager, "")
        }

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ReminderViewHolder
        val pendingReminder = reminders[position]
        // meta["data"] is cast unchecked to a string-keyed map, and every branch below reads the
        // message text and type from it.
        val metaData = pendingReminder.meta["data"] as LinkedHashMap<String, Any>
        val status = pendingReminder.status
        // A note that is empty or only whitespace hides the note view. A shown note has trailing
        // whitespace removed.
        if (!pendingReminder.note.isBlank() && pendingReminder.note.length > 0) {
            viewHolder.noteText.visibility = View.VISIBLE
            viewHolder.noteText.text = pendingReminder.note.trimEnd().toString()
        } else {
            viewHolder.noteText.visibility = View.GONE
        }

        // A reminder whose context is exactly "CUSTOMER" takes the inbox branch, whatever its
        // msgType.
        val inboxType = pendingReminder.context == "CUSTOMER"

        if (inboxType) {
            viewHolder.divider.visibility = View.GONE
            viewHolder.messageText.visibility = View.VISIBLE
            viewHolder.messageText.autoLinkMask = 0

            // Inbox reminders carry their text under "message", falling back to "msg" when that
            // key is absent.
            val msg = if (metaData.containsKey("message")) metaData["message"] else metaData["msg"]
            viewHolder.messageText.text = msg.toString()

            viewHolder.inboxButton.visibility = View.VISIBLE
            viewHolder.inboxButton.text = "View Inbox Message"
            viewHolder.inboxButton.setOnClickListener(ActionClickListener(3, this, pendingReminder))

            val time = pendingReminder.time
            TimeUtils.formatMessageTime(time)
            viewHolder.timeText.text = TimeUtils.formatMessageTime(pendingReminder.time)
        } else {

            // msgType is compared through its string form, so a missing msgType matches neither
            // "link" nor "file-transfer" and takes the plain-text branch.
            val isLinkAttachment = metaData["msgType"].toString() == "link"

            when {
                isLinkAttachment -> {
                    viewHolder.divider.visibility = View.GONE
                    viewHolder.inboxButton.visibility = View.GONE

                    viewHolder.messageText.visibility = View.VISIBLE

                    // Only link messages turn auto-linking on. The other branches set the mask to
                    // 0, which matters because recycled holders would otherwise keep the link
                    // mask.
                    viewHolder.messageText.autoLinkMask = Linkify.ALL

                    viewHolder.messageText.text = MessageFormatter.formatMessage(context, metaData["msg"].toString(), null).toString()
                }

                metaData["msgType"].toString() == "file-transfer" -> {
                    viewHolder.divider.visibility = View.VISIBLE
                    viewHolder.inboxButton.visibility = View.GONE

                    viewHolder.messageText.visibility = View.GONE

                    // The name is reset first so a recycled row does not keep an earlier
                    // reminder's file name when fileName is absent.
                    viewHolder.fileNameText.text = ""

                    val epData = metaData["msgMeta"] as LinkedHashMap<String, Any?>

                    if (epData.containsKey("fileName")) {
                        viewHolder.fileNameText.text = (epData["fileName"] as String)
                    }

                    // fileType is preferred over contentType. With neither, the empty string
                    // matches no case below and the generic attachment icon is used.
                    val fType = when {
                        epData.containsKey("fileType") -> epData["fileType"] as String
                        epData.containsKey("contentType") -> epData["contentType"] as String
                        else -> ""
                    }

                    when {
                        // Checks run in order and the first substring match wins. For example,
                        // "video/mpeg" fails the audio case because of its video exclusion and
                        // gets the video icon, while "audio/mpeg" gets the audio icon.
                        fType.contains("pdf") -> viewHolder.fileIcon.setImageResource(R.drawable.ic_document_pdf)
                        fType.contains("image") -> viewHolder.fileIcon.setImageResource(R.drawable.image_filetype_icon)
                        fType.contains("audio") || fType.contains("mp3") || fType.contains("wav") ||
                                fType.contains("aac") || (fType.contains("mpeg") && !fType.contains("video")) -> viewHolder.fileIcon.setImageResource(R.drawable.ic_icon_audiofile)
                        fType.contains("video") || fType.contains("mp4") || fType.contains("mov") ||
                                fType.contains("avi") || fType.contains("quicktime") -> viewHolder.fileIcon.setImageResource(R.drawable.ic_icon_videocam)
                        fType.contains("xls") || fType.contains("xlsx") || fType.contains("xlsm") || fType.contains("spreadsheet") -> viewHolder.fileIcon.setImageResource(R.drawable.ic_document_xls)
                        fType.contains("doc") || fType.contains("text") || fType.contains("msword") -> viewHolder.fileIcon.setImageResource(R.drawable.ic_document_doc)
                        fType.contains("zip") || fType.contains("rar") -> viewHolder.fileIcon.setImageResource(R.drawable.ic_icon_zipfile)
                        else -> viewHolder.fileIcon.setImageResource(R.drawable.ic_icon_attachment)
                    }
                }

                else -> {
                    viewHolder.divider.visibility = View.GONE
                    viewHolder.inboxButton.visibility = View.GONE
                    viewHolder.messageText.visibility = View.VISIBLE
                    // Turning single-line off lets plain messages wrap over several lines.
                    viewHolder.messageText.isSingleLine = false
                    viewHolder.messageText.autoLinkMask = 0
                    viewHolder.messageText.text = MessageFormatter.formatMessage(context, metaData["msg"].toString(), null)
                }
            }

            val time = pendingReminder.time
            TimeUtils.formatMessageTime(time)

            viewHolder.timeText.text = TimeUtils.formatMessageTime(pendingReminder.time)
        }
        // Listeners are replaced on every bind, so a recycled row always acts on the reminder
        // currently bound to it.
        viewHolder.statusText.setOnClickListener(PositionClickListener3(this, position))

        viewHolder.root.setOnClickListener(SwitchClickListener(1, this, viewHolder))

        viewHolder.root.setOnLongClickListener(PositionLongClickListener(this, viewHolder))

        viewHolder.retryButton.setOnClickListener(ActionClickListener4(this, position))
        if (pendingReminder.status.equals("PENDING", ignoreCase = true)) {
            viewHolder.statusText.visibility = View.GONE
            viewHolder.retryButton.visibility = View.GONE
        } else {
            viewHolder.statusText.visibility = View.VISIBLE
            viewHolder.retryButton.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_sent_reminder, parent, false)
        return ReminderViewHolder(v)
    }

    /**
     * As an inner class, each holder also refers to its adapter. Its views are looked up once,
     * when the row is inflated.
     */
    inner class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var messageText = itemView.findViewById<LatoTextView>(R.id.tv_message_body)
        var fileNameText = itemView.findViewById<LatoTextView>(R.id.tv_message_filename)
        var fileIcon = itemView.findViewById<AppCompatImageView>(R.id.iv_file_icon)
        var divider = itemView.findViewById<View>(R.id.divider)
        var timeText = itemView.findViewById<LatoTextView>(R.id.tv_message_time)
        val inboxButton = itemView.findViewById<LatoTextView>(R.id.tv_view_inbox)
        var noteText = itemView.findViewById<LatoTextView>(R.id.tv_message_note)
        var statusText = itemView.findViewById<LatoTextView>(R.id.tv_message_status)
        val retryButton = itemView.findViewById<LatoTextView>(R.id.tv_message_retry)
        var root = itemView.findViewById<RelativeLayout>(R.id.item_root)
    }
}
