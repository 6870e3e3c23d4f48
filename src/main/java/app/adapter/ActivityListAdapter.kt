/*
 * Binds Activity records into rows that show a time, a description and an icon chosen by the
 * record's action type. The list is kept by reference from construction and read on every bind, so
 * changes to it need a notify call on the adapter before they appear. Each bound row gets a click
 * listener holding this adapter and its holder. The companion's onItemClicked passes a row's
 * current position to the fragment when one was given.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatHelper
import app.chat.TimeUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.fragment.UserActivityFragment
import com.dalsanix.anywhereworks.models.Activity

class ActivityListAdapter(pContext: Context, private val fragment: UserActivityFragment?, pActivityList: java.util.ArrayList<Activity>) : RecyclerView.Adapter<ActivityListAdapter.ActivityViewHolder>() {
    /**
     * Typed nullable but set from a non-null list in init, and the !! reads below rely on that.
     */
    private val activities: MutableList<Activity>?
    private val context: Context
    private val dateFormatter: TimeUtils
    private val durationFormatter: ChatHelper

    init {
        context = pContext
        activities = pActivityList
        dateFormatter = TimeUtils(pContext)
        durationFormatter = ChatHelper(pContext)
    }

    override fun getItemCount(): Int {
        return activities!!.size
    }

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val currentActivityJdo: Activity = activities!![position]
        // Records with a null action type are skipped entirely: no text, icon or click listener is
        // set, so a recycled row keeps whatever its previous bind left.
        if (currentActivityJdo.actionType != null) {
            val createdTime: Long? = currentActivityJdo.createdAt
            holder.timeText.setText(TimeUtils.formatTime(createdTime))
            // An action type that matches none of these branches gets only the time and the click
            // listener.
            when (currentActivityJdo.actionType) {
                "OutboundCall" -> {
                    // The duration is turned into text and parsed back, so a null duration becomes
                    // the string "null", and that or any non-numeric value makes toLong throw
                    // NumberFormatException.
                    val outgoingDuration = currentActivityJdo.duration.toString().toLong()
                    holder.descriptionText.setText("Outgoing Call ‧ " + ChatHelper.formatDuration(outgoingDuration))
                    holder.iconView.setImageResource(R.drawable.outboundcall)
                }
                "InboundCall" -> {
                    val incomingDuration = currentActivityJdo.duration.toString().toLong()
                    holder.descriptionText.setText("Incoming Call ‧ " + ChatHelper.formatDuration(
                            incomingDuration))
                    holder.iconView.setImageResource(R.drawable.user_audio_light)
                }
                "VoiceMail" -> {
                    val voiceDuration = currentActivityJdo.duration.toString().toLong()
                    holder.descriptionText.setText("Voice mail ‧ " + ChatHelper.formatDuration(voiceDuration))
                    holder.iconView.setImageResource(R.drawable.voicemail)
                }
                "Inbound" -> {
                    holder.iconView.setImageResource(R.drawable.user_audio_light)
                    holder.descriptionText.setText("Called " + currentActivityJdo.accountNumber + " and left a message")
                }
                "e5a7cfee-1083-419d-8a9c-0aed85f4ed25" -> {
                    holder.iconView.setImageResource(R.drawable.user_audio_light)
                    holder.descriptionText.setText("Answered by Live Answering")
                }
                "db5cbd43-d5fe-40b8-bd41-5778632f4ac2" -> {
                    holder.descriptionText.setText(currentActivityJdo.content)
                    holder.iconView.setImageResource(R.drawable.message_user)
                }
                "SMS_ACTIVITY" -> {
                    holder.descriptionText.setText(currentActivityJdo.content)
                    holder.iconView.setImageResource(R.drawable.message_user)
                }
                "AnsweringService" -> {
                    holder.iconView.setImageResource(R.drawable.user_audio_light)
                    holder.descriptionText.setText("Answered by Live Answering")
                }
                "MissedCall" -> {
                    holder.descriptionText.setText("Missed call")
                    holder.iconView.setImageResource(R.drawable.missedcall)
                }
            }
            // A new listener is attached on each bind and holds the adapter and the holder, not
            // the bound position.
            holder.itemLayout.setOnClickListener( DialogClickListener( /* mAction = */1, this, holder))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ActivityViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.row_activity_layout, viewGroup, false)
        return ActivityViewHolder(v)
    }

    /**
     * Looks up the four row views once at creation, so each bind only sets their content.
     */
    class ActivityViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var descriptionText: LatoTextView
        var timeText: LatoTextView
        var iconView: AppCompatImageView
        var itemLayout: RelativeLayout

        init {
            descriptionText = v.findViewById(R.id.text_activity)
            timeText = v.findViewById(R.id.text_time)
            iconView = v.findViewById(R.id.icon_activity)
            itemLayout = v.findViewById(R.id.totalLayout)
        }
    }

    companion object {

        @JvmStatic
        fun onItemClicked(adapter: ActivityListAdapter, holder: ActivityViewHolder) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or before layout, so such clicks are dropped, as are all clicks when no
            // fragment was given.
            if (adapter!!.fragment != null && holder.getAdapterPosition() >= 0) {
                adapter.fragment!!.onActivityItemClick(holder.getAdapterPosition())
            }
        }
    }
}
