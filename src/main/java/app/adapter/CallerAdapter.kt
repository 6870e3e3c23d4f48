/*
 * Shows callers as rows with a first name, a circular avatar loaded through Glide and a presence
 * dot, and reports row taps by position to a listener. setClickListener must be called before any
 * row is tapped. The listener is lateinit, so reading it unset throws. Rows are inflated through
 * ProfileHeaderBinding, and CallerViewHolder finds the row's views inside its root layout.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.binding.ProfileHeaderBinding
import app.image.GlideOptions

class CallerAdapter(
    mContext: Context,
    mCallerList: ArrayList<EntityJDO>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var onCallerClick: OnCallerClickListener
    private lateinit var binding: ProfileHeaderBinding
    private val context: Context = mContext
    private val callers: List<EntityJDO> = mCallerList

    fun setClickListener(listener: OnCallerClickListener) {
        onCallerClick = listener
    }

    interface OnCallerClickListener {
        fun onItemClick(position: Int)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val callerHolder = holder as CallerViewHolder

        callerHolder.getNameView().text = callers[position].getFirstName()

        // The placeholder shows while the photo loads. The second apply adds circle cropping on
        // top of the placeholder option.
        Glide.with(context).load(callers[position].getPhotoID())
            .apply(
                GlideOptions()
                    .placeholder(R.drawable.avatar_placeholder)
            )
            .apply(GlideOptions.circleCropOptions())
            .into(callerHolder.getAvatar())

        // Reset to visible first because a recycled row may have been hidden by an offline caller.
        // Statuses other than online and offline hide the icon as well, so a recycled row never
        // keeps an image from an earlier caller.
        callerHolder.getPresenceIcon().visibility = View.VISIBLE

        // Only the exact, case-sensitive status "online" shows the green dot; every other status
        // hides the icon.
        if (callers[position].getPresenceJDO().getUserStatus() == "online") {
            callerHolder.getPresenceIcon().setImageResource(R.drawable.green_dot_presence)
        } else if (callers[position].getPresenceJDO().getUserStatus() == "offline") {
            callerHolder.getPresenceIcon().visibility = View.GONE
        } else {
            callerHolder.getPresenceIcon().visibility = View.GONE
        }

        // The lambda captures the position from this bind. onItemClick then passes it on only if
        // it is not negative.
        callerHolder.getContainer().setOnClickListener { onItemClick(position) }
    }

    fun onItemClick(position: Int) {
        if (position >= 0) {
            onCallerClick.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row root is the binding's rootLayout, which CallerViewHolder receives as a
        // LinearLayout.
        binding = ProfileHeaderBinding.inflate(LayoutInflater.from(parent.context), parent)
        return CallerViewHolder(binding.rootLayout)
    }

    override fun getItemCount(): Int {
        return callers.size
    }

    class CallerViewHolder(layout: LinearLayout) : RecyclerView.ViewHolder(layout) {
        private val nameView: TextView = itemView.findViewById(R.id.caller_name_view)
        private val avatar: ImageView = itemView.findViewById(R.id.avatar_view)
        private val presenceIcon: ImageView = itemView.findViewById(R.id.presence_icon_id)
        private val container: LinearLayout = itemView.findViewById(R.id.caller_container_view)

        fun getPresenceIcon(): ImageView = presenceIcon
        fun getContainer(): LinearLayout = container
        fun getNameView(): TextView = nameView
        fun getAvatar(): ImageView = avatar
    }
}
