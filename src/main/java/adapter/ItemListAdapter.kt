package adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO

/**
 * Rows of entities (the collabs a contact shares with the user, in CommonCollabActivity): avatar
 * and name. A tap hands the row's position to onItemClick. The list is held by reference, so the
 * owner adds to it and calls notifyDataSetChanged.
 */
class ItemListAdapter(
    private val context: Context,
    private val items: ArrayList<EntityJDO>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.entity_list_child_row, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val entity = items[position]
        holder.nameView.text = entity.getName()
        // Collabs get the group drawable tinted with their colour (grey when it has none); other
        // entities load their photo.
        if (entity.getType() == EntityJDO.EntityType.COLLAB) {
            val colorCode = entity.getColorCode()
            val color = if (colorCode != null && colorCode.startsWith("#")) colorCode else "#aeb7c3"
            holder.avatar.scaleType = ImageView.ScaleType.CENTER
            holder.avatar.setImageAndColor(R.drawable.ic_group_white_24dp, Color.parseColor(color))
        } else {
            holder.avatar.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context).load(entity.getPhotoID())
                .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_profile_picture))
                .into(holder.avatar)
        }
        holder.itemView.setOnClickListener {
            val clicked = holder.bindingAdapterPosition
            if (clicked != RecyclerView.NO_POSITION) onItemClick(clicked)
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: AvatarView = view.findViewById(R.id.bt_entity_image)
        val nameView: TextView = view.findViewById(R.id.bt_entity_name)
    }
}
