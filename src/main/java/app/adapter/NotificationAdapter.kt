package app.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import app.image.GlideOptions
import app.callbacks.ContactSelectionListener
import app.settings.SocketManager

/**
 * Binds notifications from the shared list; sender names come from SocketManager.cachedEntities,
 * looked up by each notification's source user id.
 */
class NotificationAdapter(mContext: Context,
                          mNotificationList: ArrayList<NotificationJDO>,
                          mRecyclerViewClickListener: ContactSelectionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context = mContext
    private val notifications: ArrayList<NotificationJDO> = mNotificationList
    private val clickListener: ContactSelectionListener = mRecyclerViewClickListener

    /**
     * Built once and reused for every avatar load: circle-cropped, with the same placeholder while
     * loading and on error.
     */
    private val requestOptions = GlideOptions.circleCropOptions().centerCrop().placeholder(R.drawable.avatar_placeholder)
        .error(R.drawable.avatar_placeholder)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notificationHolder = holder as NotificationViewHolder

        val userMap: HashMap<String, EntityJDO> = SocketManager.cachedEntities
        val user: EntityJDO? = userMap[notifications[position].srcUserId]

        // Rows run the bind steps below only when the sender is in the cache and has a first name.
        if (user?.getFirstName() != null) {
            Glide.with(context).load(notifications[position].photoId).apply(requestOptions)
                .into(notificationHolder.getAvatar())

            val boldTitle = SpannableStringBuilder(user.getFirstName())
            boldTitle.setSpan(
                StyleSpan(Typeface.BOLD), 0, user.getFirstName()!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            boldTitle.setSpan(ForegroundColorSpan(Color.BLACK), 0, user.getFirstName()!!.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The title begins with the sender's name; swap that part for the styled name
            val boldString = SpannableStringBuilder(notifications[position].title)
            // Requires the title to be at least as long as the first name, otherwise replace
            // throws. For example, name "Ann" and title "Ann sent a file" gives a bold black "Ann"
            // followed by the plain text.
            boldString.replace(0, boldTitle.length, boldTitle)

            notificationHolder.getTitleView().setText(boldString)

            // Age in whole seconds. A createdAt in the future gives a negative value, which shows
            // as "Few Secs Ago".
            val timeDiff = (System.currentTimeMillis() - notifications[position].createdAt) / 1000
            notificationHolder.getTimeView().text = when {
                timeDiff < 60 -> "Few Secs Ago"
                timeDiff < 3600 -> {
                    val mins = timeDiff / 60
                    "${if (mins == 1L) "1 Min" else "$mins Mins"} Ago"
                }
                timeDiff < 86400 -> {
                    val hours = timeDiff / 3600
                    "${if (hours == 1L) "1 Hour" else "$hours Hours"} Ago"
                }
                // Months are 30 days (2592000 s) and years 365 days (31536000 s). Integer division
                // truncates, so 5400 s shows "1 Hour Ago" and 59 days shows "1 Month Ago".
                timeDiff < 2592000 -> {
                    val days = timeDiff / 86400
                    "${if (days == 1L) "1 Day" else "$days Days"} Ago"
                }
                timeDiff < 31536000 -> {
                    val months = timeDiff / 2592000
                    "${if (months == 1L) "1 Month" else "$months Months"} Ago"
                }
                else -> {
                    val years = timeDiff / 31536000
                    val yearWord = if (years == 1L) "1 Year" else "$years Years"
                    "$yearWord Ago"
                }
            }

            // Both branches set the colour, so a recycled row never keeps the unread tint of an
            // earlier item.
            if (!notifications[position].read) {
                notificationHolder.getContainer()
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.red_color_with_alpha))
            } else {
                notificationHolder.getContainer()
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color))
            }

            // The position is captured at bind time and passed to the listener unchanged.
            notificationHolder.getContainer().setOnClickListener { view -> onItemClick(position, view) }
        }
    }

    fun onItemClick(position: Int, view: View?) {
        clickListener.onItemClick(view, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false)
        return NotificationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: AppCompatImageView = itemView.findViewById(R.id.avatar_view)
        private val title: LatoTextView = itemView.findViewById(R.id.title_view)
        private val time: LatoTextView = itemView.findViewById(R.id.time_view)
        private val container: RelativeLayout = itemView.findViewById(R.id.container_view)

        fun getContainer(): RelativeLayout = container

        fun getTitleView(): LatoTextView = title

        fun getTimeView(): LatoTextView = time

        fun getAvatar(): AppCompatImageView = avatar
    }
}
