/*
 * Lists a customer's phone numbers and marks only the row at selectedIndex with a visible icon,
 * hiding that icon on every other row. setSelectedIndex only stores the new index. The caller must
 * notify the adapter afterwards for rows already on screen to change.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView

class CustomerPhoneAdapter(pContext: ChatActivity, pCustomerPhoneNoList: java.util.ArrayList<String>, index: Int) : RecyclerView.Adapter<CustomerPhoneAdapter.PhoneViewHolder>() {

    private val context: Context
    private val phoneNumbers: MutableList<String>
    /**
     * An index outside 0 until the list size leaves every row unmarked.
     */
    private var selectedIndex: Int

    init {
        context = pContext
        phoneNumbers = pCustomerPhoneNoList
        selectedIndex = index
    }

    override fun getItemCount(): Int {
        return phoneNumbers.size
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun onBindViewHolder(holder: PhoneViewHolder, position: Int) {
        val numberText: String = phoneNumbers[position]
        holder.phoneText.setText(numberText)
        // Both branches set visibility because holders are recycled, and a row that was marked
        // must be cleared when it is rebound to another position.
        if (selectedIndex == position) {
            holder.selectedIcon.setVisibility(View.VISIBLE)
        } else {
            holder.selectedIcon.setVisibility(View.GONE)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhoneViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.row_customerphone, viewGroup, false)
        return PhoneViewHolder(v)
    }

    class PhoneViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var phoneText: LatoTextView
        var selectedIcon: AppCompatImageView

        init {
            phoneText = rootView.findViewById(R.id.phone_text)
            selectedIcon = rootView.findViewById(R.id.selectedIcon)
        }
    }
}
