/*
 * Lists a profile's phone numbers or other contact details, one text view per row. Taps and long
 * presses are forwarded to the ViewProfileActivity listener with the row position and the
 * adapter's ContactDetailType. Only entries of type PHONE_NUMBER are reformatted for display; all
 * others are shown as given.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatHelper
import app.chat.SentryReporter
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import app.model.ContactDetailType

class PhoneNumberAdapter2(
    private val activity: ViewProfileActivity,
    pPhoneNumberList: ArrayList<String>,
    private val listener: ViewProfileActivity,
    private val type: ContactDetailType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val phoneNumbers: List<String> = pPhoneNumberList
    private var layoutId: Int = R.layout.item_phone_number_2
    private var formatter: ChatHelper = ChatHelper(activity)

    override fun getItemCount(): Int {
        return phoneNumbers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val pHolder: PhoneNumberViewHolder = holder as PhoneNumberViewHolder

        var phoneNumber: String? = null

        // Any exception here, including the one raised by !! when the formatter returns null, is
        // logged through SentryReporter, and the unformatted entry is shown instead.
        if (type == ContactDetailType.PHONE_NUMBER) {

            try {
                phoneNumber = ChatHelper.formatPhoneNumber(activity, phoneNumbers[position])!!
            } catch (e: Exception) {
                SentryReporter.logException(e)
                e.printStackTrace()
                phoneNumber = phoneNumbers[position]
            }

        } else {
            phoneNumber = phoneNumbers[position]
        }

        pHolder.getPhoneText().text = phoneNumber
        pHolder.getPhoneText().setOnClickListener { view -> onItemClick(pHolder, view) }
        // Returning true consumes the long press, so a plain click does not also fire for the same
        // touch.
        pHolder.getPhoneText().setOnLongClickListener { view ->
            onItemLongClick(pHolder, view)
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(layoutId, parent, false)
        return PhoneNumberViewHolder(view, type)
    }

    private fun onItemClick(holder: PhoneNumberViewHolder, view: View?) {
        // adapterPosition is read at click time, so it reflects the row's current place. It is
        // negative when the holder is no longer bound to a position, and then the click is
        // dropped.
        if (holder.adapterPosition >= 0) {
            listener.onContactDetailClick(view!!, holder.adapterPosition, type)
        }
    }

    fun onItemLongClick(holder: PhoneNumberViewHolder, view: View?) {
        // Long presses go to onCallSmsItemClick rather than onContactDetailClick, with the same
        // position check as a plain click.
        if (holder.adapterPosition >= 0) {
            listener.onCallSmsItemClick(view!!, holder.adapterPosition, type)
        }
    }

    class PhoneNumberViewHolder(view: View, pType: ContactDetailType) : RecyclerView.ViewHolder(view) {

        private val phoneText: LatoTextView = itemView.findViewById(R.id.phone_text)

        fun getPhoneText(): LatoTextView {
            return phoneText
        }
    }
}
