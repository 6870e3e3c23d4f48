/*
 * Shows a list of call history records as rows of the item_call layout in a RecyclerView.
 * onCreateViewHolder inflates a row and CallHistoryViewHolder looks up its child views once;
 * onBindViewHolder fills the row for the record at that position. Each filled row gets a relative
 * date, a duration or status line, an icon chosen by the call type id, and a display name built
 * from the caller name or a formatted number. A record whose type is null is not bound at all, so
 * its row keeps whatever a recycled view last showed.
 */
package app.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatHelper
import app.chat.TimeUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO
import com.google.i18n.phonenumbers.NumberParseException
import java.util.Locale

class CallHistoryAdapter(
    pContext: Context,
    pCallHistoryJDOList: List<CallHistoryJDO>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val callHistory: List<CallHistoryJDO> = pCallHistoryJDOList
    private val context: Context = pContext
    private val dateFormatter = TimeUtils(pContext)
    private val phoneFormatter = ChatHelper(pContext)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val callHistoryHolder = holder as CallHistoryViewHolder

        // The call button is hidden on every bind, so no row shows it, although a click listener
        // is still attached to it further down.
        callHistoryHolder.getCallButton().visibility = View.GONE

        // Modify layout params for right alignment
        val layoutParams = callHistoryHolder.getDateView().layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)  // Aligns the date view to the right edge
        callHistoryHolder.getDateView().layoutParams = layoutParams

        val item = callHistory[position]
        // Everything below runs only for a non-null type, including the listener setup at the end
        // of this block.
        if (item.getType() != null) {
            val date = item.getCreatedDate()
            callHistoryHolder.getDateView().text = TimeUtils.formatRelativeDate(date)
            callHistoryHolder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.text_color))

            var number = item.getCallFrom()
            // The duration text, light gray color and semibold face are written first as defaults
            // on every bind. The branches below may replace them, and this reset stops a recycled
            // missed-call row from keeping its red bold style.
            callHistoryHolder.getDurationView().text = ChatHelper.formatDuration(item.getCallDuration())
            callHistoryHolder.getDurationView().setTextColor(ContextCompat.getColor(context, R.color.lightgray))

            callHistoryHolder.getDurationView().typeface = Typeface.createFromAsset(
                context.assets, String.format(Locale.US, "fonts/%s", "latosemibold.ttf"))

            // The call type id picks the icon. An id that matches no branch leaves the icon of the
            // recycled row unchanged. Only the two ids grouped together switch the fallback number
            // from the caller to the callee.
            when (item.getCallTypeId()) {
                "a7c2e057-7124-4f94-aa97-c06472c28bf0" -> {
                    callHistoryHolder.getTypeIcon().setImageResource(R.drawable.inbound_call)
                    // The answered-by text is used only when the accepted user name is non-null
                    // and non-empty; otherwise the row keeps the formatted duration.
                    callHistoryHolder.getDurationView().text = if (item.getAcceptedUserName() != null &&
                        item.getAcceptedUserName().isNotEmpty()) {
                        "Answered by ${item.getAcceptedUserName()}"
                    } else {
                        ChatHelper.formatDuration(item.getCallDuration())
                    }
                }
                "db5cbd43-d5fe-40b8-bd41-5778632f4ac2",
                "8b14547d-eb03-4c48-b240-d94e3667b451" -> {
                    number = item.getCallTo()
                    callHistoryHolder.getTypeIcon().setImageResource(R.drawable.outbound_call)
                }
                "10a64d2e-2a18-403f-aea2-3082f97bcf73" -> {
                    callHistoryHolder.getTypeIcon().setImageResource(R.drawable.voicemail)
                }
                "1e0ddd85-031d-42de-8df1-988ad8168e55" -> {
                    callHistoryHolder.getDurationView().text = "Missed call"
                    callHistoryHolder.getDurationView().setTextColor(
                        ContextCompat.getColor(context, R.color.tab_red_color))
                    callHistoryHolder.getDurationView().typeface =
                        Typeface.createFromAsset(
                            context.assets, String.format(Locale.US, "fonts/%s", "latobold.ttf")
                        )
                    callHistoryHolder.getTypeIcon().setImageResource(R.drawable.missed_call)
                }
                "e5a7cfee-1083-419d-8a9c-0aed85f4ed25" -> {
                    callHistoryHolder.getTypeIcon().setImageResource(R.drawable.inbound_call)
                    callHistoryHolder.getDurationView().text = "Answered by Live Answering"
                }
            }

            // Outbound records, meaning type "Outbound" in any case or the grouped id, use the
            // caller name or else the formatted callTo number. Other records use the trimmed
            // caller name unless it is null or the literal text "null" in any case, and then fall
            // back to the formatted callFrom number. For example, an inbound record with caller
            // name "null" shows formatNumberForDisplay of its callFrom.
            var displayName = if (item.getType().equals("Outbound", true) ||
                item.getType().equals("db5cbd43-d5fe-40b8-bd41-5778632f4ac2", true)) {
                if (item.getCallerName() != null &&
                    (!item.getCallerName().equals("null", true) ||
                            (item.getType() != "Outbound" && item.getType() !=
                                    "db5cbd43-d5fe-40b8-bd41-5778632f4ac2"))) {
                    item.getCallerName()
                } else {
                    com.dalsanix.voiceclientsdk.VoiceClient.client().formatNumberForDisplay(item.getCallTo())
                }
            } else {
                if (item.getCallerName() != null && !item.getCallerName().equals("null", true)) {
                    item.getCallerName().trim()
                } else {
                    com.dalsanix.voiceclientsdk.VoiceClient.client().formatNumberForDisplay(item.getCallFrom())
                }
            }

            // TextUtils.isEmpty is true for both null and "". In that case the name is formatted
            // again from number, and the raw number is shown if parsing throws
            // NumberParseException.
            if (TextUtils.isEmpty(displayName)) {
                displayName = try {
                    com.dalsanix.voiceclientsdk.VoiceClient.client().formatNumberForDisplay(number)
                } catch (e: NumberParseException) {
                    e.printStackTrace()
                    number
                }
            }

            // A name equal to "Unknown" in any case is replaced by the raw, unformatted number.
            displayName = if (!displayName.equals("Unknown", true)) displayName else number
            callHistoryHolder.getNameView().text = displayName

            // The listeners are set again on each bind, replacing those left from the row's
            // previous record.
            callHistoryHolder.getCallButton().setOnClickListener(NoOpClickListener(this, callHistoryHolder))
            callHistoryHolder.getContainer().setOnClickListener(NoOpClickListener(this, callHistoryHolder))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_call, parent, false)
        return CallHistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return callHistory.size
    }

    class CallHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: LatoTextView = itemView.findViewById(R.id.name_view)
        private val dateView: LatoTextView = itemView.findViewById(R.id.date_view)
        private val durationView: LatoTextView = itemView.findViewById(R.id.duration_view)
        private val callButton: AppCompatImageView = itemView.findViewById(R.id.call_button_id)
        private val typeIcon: AppCompatImageView = itemView.findViewById(R.id.icon_calltype_id)
        private val container: RelativeLayout = itemView.findViewById(R.id.call_history_container)

        fun getDurationView(): LatoTextView = durationView
        fun getCallButton(): AppCompatImageView = callButton
        fun getNameView(): LatoTextView = nameView
        fun getTypeIcon(): AppCompatImageView = typeIcon
        fun getContainer(): RelativeLayout = container
        fun getDateView(): LatoTextView = dateView
    }
}
