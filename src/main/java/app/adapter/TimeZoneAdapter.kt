/*
 * Lists time zones as rows showing a formatted UTC offset and the zone name. A tapped row is
 * reported to EditProfileActivity.onTimeZoneSelected with its adapter position and the
 * PHONE_NUMBER detail type. Each bind attaches a ViewHolderNameClickListener that receives the
 * holder and this adapter.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatHelper
import app.model.ContactDetailType
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.TImeZoneJDOItem

class TimeZoneAdapter(
    private var activity: EditProfileActivity,
    private var timeZones: List<TImeZoneJDOItem>,
    private var listener: EditProfileActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val itemLayoutId = R.layout.item_time_zone_info
    private val phoneType = ContactDetailType.PHONE_NUMBER
    private val timeZoneHelper = ChatHelper(activity)

    companion object {

        @JvmStatic
        fun onTimeZoneClicked(holder: TimeZoneViewHolder, adapter: TimeZoneAdapter, view: View) {
            // A holder with no current adapter position, which is negative as during removal, is
            // ignored, so the activity never gets an invalid index.
            if (holder.adapterPosition >= 0) {
                adapter.listener.onTimeZoneSelected(view, holder.adapterPosition, adapter.phoneType)
            }
        }

    }

    override fun getItemCount(): Int {
        return timeZones.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as TimeZoneViewHolder
        val timeZoneItem = timeZones[position]

        // Two spaces separate the formatted offset from the zone name.
        viewHolder.timeZoneText.text = ChatHelper.formatUtcOffset(timeZoneItem.offset) + "  " + timeZoneItem.timezone

        // The listener keeps the holder, so the position sent on click is read at click time
        // rather than fixed at bind.
        viewHolder.timeZoneText.setOnClickListener(ViewHolderNameClickListener(2, viewHolder, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(itemLayoutId, parent, false)
        return TimeZoneViewHolder(view, phoneType)
    }

    class TimeZoneViewHolder(view: View, pType: ContactDetailType) : RecyclerView.ViewHolder(view) {

        internal var timeZoneText = itemView.findViewById<LatoTextView>(R.id.mTimeZoneText)
    }
}
