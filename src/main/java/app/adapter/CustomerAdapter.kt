/*
 * Lists customer groups, showing for each one a name, a member count and a colored group avatar.
 * onCreateViewHolder inflates customer_item without attaching it to the parent. The holder's init
 * looks up its views once and sets one click listener with code 0, this adapter and the holder.
 * onBindViewHolder then fills those views for the customer at each position, so the listener is
 * tied to the holder rather than to a fixed position.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ContactSelectionListener
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.bumptech.glide.request.RequestOptions

class CustomerAdapter(
    private val context: Context,
    private val customers: ArrayList<EntityJDO>,
    val listener: ContactSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
       return customers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CustomerViewHolder
        val customer = customers[position]
        viewHolder.nameView.text = customer.name
        // Only counts above one get the plural: 3 gives "3 members", while 1 and 0 give "1 member"
        // and "0 member".
        viewHolder.countView.text = if(customer.getCount() > 1) "${customer.getCount()} members" else "${customer.getCount()} member"
        // Color.parseColor throws on a malformed colorCode.
        viewHolder.avatar.setColor(Color.parseColor(customer.colorCode))
        // Every row loads the same group icon through Glide into the avatar, using default request
        // options.
        Glide.with(context).load(R.drawable.ic_group_white_24dp)
            .apply(RequestOptions())
            .into(viewHolder.avatar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.customer_item, parent, false)
        return CustomerViewHolder(view)
    }


    inner class CustomerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: LatoTextView
        val countView: LatoTextView
        val avatar: AvatarView

        init {
            nameView = view.findViewById(R.id.name)
            avatar = view.findViewById(R.id.avatar)
            countView = view.findViewById(R.id.count)
            itemView.setOnClickListener(DialogClickListener2(0,this@CustomerAdapter,this@CustomerViewHolder))
        }
    }
}
