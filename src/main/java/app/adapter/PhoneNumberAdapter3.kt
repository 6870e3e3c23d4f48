/*
 * Shows a list of contact-detail strings in a RecyclerView and passes taps back to the host
 * activity. Only CALL and SMS entries are formatted, then each bound row gets a new click and
 * long-click listener. Those listeners call the companion functions, which read the holder's
 * position when the tap happens and send it, with the adapter's type, to the host: a tap goes to
 * onCallSmsItemClick and a long press goes to onContactDetailClick.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatHelper
import app.chat.SentryReporter
import app.model.ContactDetailType
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView

/**
 * activity is used to inflate rows and format numbers, while host receives every tap callback;
 * type decides both the formatting rule and what the callbacks are told.
 */
class PhoneNumberAdapter3(
    private val activity: ViewProfileActivity,
    pPhoneNumberList: ArrayList<String>,
    private val host: ViewProfileActivity,
    private val type: ContactDetailType
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val phoneNumbers: List<String> = pPhoneNumberList
    private val layoutResId = R.layout.item_contact_detail
    private val phoneFormatter = ChatHelper(activity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(layoutResId, parent, false)

        return PhoneNumberViewHolder(view, type)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as PhoneNumberViewHolder
        // If formatPhoneNumber throws, or returns null so that the !! throws, the error is
        // reported and the row shows the raw string exactly as it is stored.
        val stringPneNumber: String = if (type == ContactDetailType.CALL || type == ContactDetailType.SMS) {
            try {
                ChatHelper.formatPhoneNumber(activity, phoneNumbers[position])!!
            } catch (ex: Exception) {
                SentryReporter.captureException(ex)
                ex.printStackTrace()
                phoneNumbers[position]
            }
        } else {
            phoneNumbers[position]
        }
        holder.textView.text = stringPneNumber
        // The listeners hold the holder rather than the position, so a row that moves reports its
        // current position. 2 is the only code that ContactClickListener acts on.
        holder.textView.setOnClickListener(ContactClickListener(2, holder, this))
        holder.textView.setOnLongClickListener(LongPressListener(holder, this))
    }

    class PhoneNumberViewHolder(view: View, pType: ContactDetailType) : RecyclerView.ViewHolder(view) {
        val textView: LatoTextView = view.findViewById(R.id.tvContactDetail)
    }

    override fun getItemCount() = phoneNumbers.size

    private class ContactClickListener(private val onClick: Int, private val holder: PhoneNumberViewHolder, private val adapter: PhoneNumberAdapter3) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Any other code makes the tap do nothing.
            if (onClick == 2) {
                PhoneNumberAdapter3.onItemClick(holder, adapter, v)
            }
        }
    }

    private class LongPressListener(private val holder: PhoneNumberViewHolder, private val adapter: PhoneNumberAdapter3) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            onItemLongClick(holder, adapter, v)
            // Returning true consumes the long press, so the view does not also fire its click
            // listener.
            return true
        }
    }

    companion object {

        @JvmStatic
        fun onItemClick(
            holder: PhoneNumberViewHolder,
            adapter: PhoneNumberAdapter3,
            v: View
        ) {
            // adapterPosition is negative when the holder is no longer tied to an item, for
            // example while it is being removed. Such taps are dropped rather than sent as an
            // invalid index.
            if (holder.adapterPosition >= 0) {
                adapter.host.onCallSmsItemClick(v, holder.adapterPosition, adapter.type)
            }
        }

        @JvmStatic
        fun onItemLongClick(
            holder: PhoneNumberViewHolder,
            adapter: PhoneNumberAdapter3,
            v: View
        ) {
            if (holder.adapterPosition >= 0) {
                adapter.host.onContactDetailClick(v, holder.adapterPosition, adapter.type)
            }
        }
    }
}
