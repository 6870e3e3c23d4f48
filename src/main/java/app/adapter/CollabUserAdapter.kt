/*
 * Lists the users of a collaboration for CollabInfoActivity, marking admins and, for contacts,
 * showing presence, device and photo. Each row holder looks up its views by id once, and
 * onBindViewHolder fills them from the EntityJDO at that position, matching the user's ID against
 * the admins list. Contacts get a name, a presence dot chosen from status and guest type, a device
 * icon for staff and a round photo loaded by Glide. Any other entity gets its name and a colored
 * group icon. Row clicks are wired to OwnerClickListener with this adapter, the holder and the
 * position, and notifyItemClicked passes a container and position to the CollabClickListener.
 */
package app.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.binding.CollabUserItemBinding
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.CollabClickListener
import com.dalsanix.anywhereworks.activity.CollabInfoActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.bumptech.glide.request.RequestOptions

class CollabUserAdapter(
    private val activity: CollabInfoActivity,
    private val users: ArrayList<EntityJDO>,
    private val admins: ArrayList<String>,
    private val clickListener: CollabClickListener
) : RecyclerView.Adapter<CollabUserAdapter.CollabUserViewHolder>() {




    override fun getItemCount(): Int = users.size


    /**
     * Hands the listener the row's root view, not the holder itself.
     */
    fun notifyItemClicked(viewHolder: CollabUserViewHolder, position: Int){
        clickListener.onItemClick(viewHolder.container, position)
    }



    override fun onBindViewHolder(viewHolder: CollabUserViewHolder, position: Int) {

        val user = users[position]
        val presence: PresenceJDO = user.presenceJDO

        //admin
        if (admins != null && admins.contains(user.getID())){

            // Both branches set extraView, because a recycled row may still show the admin marker
            // from an earlier user.
            viewHolder.extraView.visibility = View.VISIBLE

        } else {

            viewHolder.extraView.visibility = View.GONE
        }

        // The dot is made visible first, and the branches below hide it again for unknown, missing
        // or non-contact status, so a recycled row does not stay hidden.
        viewHolder.photo?.visibility = View.VISIBLE

        // Contacts get presence and photo handling; every other entity type is drawn as a group.
        if(user.type == EntityJDO.EntityType.CONTACT){
            viewHolder.nameView?.text = "${user.firstName} ${user.lastName}"
            if(presence.userStatus != null ) {
                // Matching ignores case; a contact counts as online for status Available or
                // online, or when the presence message is call, whatever the status word is.
                if (presence.userStatus.equals("Available" , true )
                    || presence.userStatus.equals("online" , true )
                    || presence.message.equals("call" , true )){
                    //Contact online

                    viewHolder.photo?.setImageResource(if (user.userType == EntityJDO.ContactType.GUEST) R.drawable.ic_guest_online_16dp else R.drawable.ic_online_circle_16dp)
                } else if (presence.userStatus.equals("Away" , true)) {
                    //Contact away

                    viewHolder.photo?.setImageResource(if (user.userType == EntityJDO.ContactType.GUEST) R.drawable.ic_guest_away_circle_16dp else R.drawable.ic_away_circle_16)
                } else if (presence.userStatus.equals("Meeting" , true)) {
                    //Contact Meeting

                    viewHolder.photo?.setImageResource(if (user.userType == EntityJDO.ContactType.GUEST) R.drawable.ic_guest_meeting_circle_16dp else R.drawable.ic_meeting_circle_16)
                } else if (presence.userStatus.equals("offline" , true)) {
                    //Contact offline

                    viewHolder.photo?.setImageResource(if (user.userType == EntityJDO.ContactType.GUEST) R.drawable.ic_guest_offline_circle_16dp else R.drawable.ic_offline_circle_16dp)
                } else {
                    //unknown user status
                    viewHolder.photo?.visibility = View.INVISIBLE
                }
            } else {
                viewHolder.photo?.visibility = View.INVISIBLE
            }
            // The accessibility text is built from the name just set and the presence message, and
            // the device branches below append to it.
            viewHolder.nameView?.contentDescription = "${viewHolder.nameView?.text}, Status ${presence.message}"

            // Only staff get a device icon: Android or ios shows the mobile icon and browser shows
            // the chat icon. Calling equals on the literal returns false for a null device, so
            // that case hides checkIcon.
            if (user.userType == EntityJDO.ContactType.STAFF && ("Android".equals(presence.device,ignoreCase = true)
                || "ios".equals(presence.device,ignoreCase = true))) {
                viewHolder.checkIcon?.setImageResource(R.drawable.call_pickup_mobile_white_24dp)
                viewHolder.checkIcon?.setVisibility(View.VISIBLE)
                viewHolder.nameView?.contentDescription = "${viewHolder.nameView?.contentDescription} in Mobile"

            }
            else if(user.userType == EntityJDO.ContactType.STAFF && "browser".equals(presence.device,ignoreCase = true)){
                viewHolder.checkIcon?.setImageResource(R.drawable.call_pickup_chat_white_24dp)
                viewHolder.checkIcon?.setVisibility(View.VISIBLE)
                viewHolder.nameView?.contentDescription = "${viewHolder.nameView?.contentDescription} in Browser"

            }
            else{
                viewHolder.checkIcon?.setVisibility(View.GONE)
            }


            // Placeholder and error use the same profile picture, so a missing or failing photo
            // still shows the default image.
            val requestOption = RequestOptions().circleCrop().placeholder(R.drawable.ic_profile_picture).error(R.drawable.ic_profile_picture)


            // The findViewById lookup can yield null, so Glide is started only when an avatar view
            // exists.
            if(viewHolder.avatar != null) {
                Glide.with(activity).
                load(user.photoID).apply(requestOption as RequestOptions)
                    .into(viewHolder.avatar)
            }

        } else {
            viewHolder.nameView?.text = user.name
            // Color.parseColor throws IllegalArgumentException when colorCode is not a valid color
            // string.
            viewHolder.avatar?.setImageAndColor(R.drawable.ic_group_white_24dp, Color.parseColor(user.colorCode))
            viewHolder.photo?.visibility = View.INVISIBLE
            viewHolder.checkIcon?.setVisibility(View.GONE)

        }

        // The listener keeps the position from bind time together with the holder.
        viewHolder.container.setOnClickListener(OwnerClickListener(this,viewHolder, position))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollabUserViewHolder {

        val view = CollabUserItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        // extraView starts visible, and onBindViewHolder decides for each user whether it stays.
        view.extraView.visibility = View.VISIBLE
        return CollabUserViewHolder(view.root)
    }


    /**
     * Looks up the row's views once per holder; container is the row root that receives the click
     * listener.
     */
    class CollabUserViewHolder(view: LinearLayout): RecyclerView.ViewHolder(view) {
        val avatar  = view.findViewById<AvatarView>(R.id.avatar )
        val photo = view.findViewById<ImageView>(R.id.photo)
        val nameView = view.findViewById<TextView>(R.id.name_view)
        val checkIcon = view.findViewById<AppCompatImageView>(R.id.check_icon)
        val extraView = view.findViewById<LatoTextView>(R.id.extra_view)
        val container = view
    }
}
