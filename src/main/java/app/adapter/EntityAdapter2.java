/*
 * Shows a selectable list of entities, each with an avatar, a name and a checkbox that reflects
 * the entity's selected flag. Contacts get their photo loaded with Glide; every other type gets a
 * centred group icon over a colour taken from the entity. Tapping the row or the name creates a
 * listener bound to that row's position, and both forward to the same ContactSelectionListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatHelper;
import app.image.GlideOptions;
import app.callbacks.ContactSelectionListener;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import com.bumptech.glide.Glide;

public final class EntityAdapter2 extends RecyclerView.Adapter {
    private ArrayList<EntityJDO> entities;
    private Activity context;
    private int layoutId;
    private LayoutInflater inflater;
    ContactSelectionListener listener;

    public EntityAdapter2( @NonNull Activity context, ArrayList<EntityJDO> entities, ContactSelectionListener listener){
        ArrayList<EntityJDO> filteredEntities = new ArrayList<EntityJDO>();
        this.context = context;
        // Every row uses this single layout, which onCreateViewHolder inflates with the inflater
        // fetched from the activity's system service.
        this.layoutId = R.layout.chat_profile;
        this.entities = entities;
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        var viewHolder = (EntityViewHolder) holder;
        EntityJDO entityJDO = this.entities.get(position);
        // Contacts get a circle-cropped photo that fills the avatar, with the profile drawable
        // shown while loading and on error.
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            viewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            new GlideOptions();
            GlideOptions options = GlideOptions.newOptions().circleCrop().placeholder(R.drawable.profile).error(R.drawable.profile);
            Glide.with(context).load(entityJDO.getPhotoID()).apply(options).into(viewHolder.avatar);
        } else {
            // Non-contacts first get a blank initial and a random colour; the icon is centred
            // rather than cropped, and the colour is then replaced with the entity's own code.
            viewHolder.avatar.setInitialAndColor(' ', ChatHelper.randomColor(this.context));
            viewHolder.avatar.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(context).load(R.drawable.group2).apply(new GlideOptions()).into(viewHolder.avatar);
            // The entity's colour code is used only when it is non-null, non-empty and contains
            // '#'; otherwise the fallback code is parsed instead.
            viewHolder.avatar.setColor(Color.parseColor(entityJDO.getColorCode() != null
                    && !entityJDO.getColorCode().isEmpty() && entityJDO.getColorCode().contains("#") ? entityJDO.getColorCode() : "#aeb7c3"));
        }
        viewHolder.nameView.setText(entityJDO.getName());
        // Both states set the icon explicitly because holders are recycled and would otherwise
        // keep the previous row's checkbox image.
        if (entityJDO.isSelected()){
            viewHolder.selectionIcon.setImageResource(R.drawable.icon_checkbox_checked);
        }else{
            viewHolder.selectionIcon.setImageResource(R.drawable.icon_checkbox_unchecked);
        }

        // New listeners are made on every bind so each one captures the position of the row this
        // holder currently shows.
        viewHolder.rootLayout.setOnClickListener(new AvatarClickListener(this, position));
        viewHolder.nameView.setOnClickListener(new NameClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        EntityViewHolder holder = new EntityViewHolder(view);
        holder.rootLayout = view.findViewById(R.id.mainLayout);
        holder.avatar = view.findViewById(2131363697);
        holder.nameView = view.findViewById(2131363687);
        holder.selectionIcon = view.findViewById(R.id.selectIcon);
        return holder;
    }

    final class EntityViewHolder extends RecyclerView.ViewHolder {
        AvatarView avatar;
        LatoTextView nameView;
        LinearLayout rootLayout;
        AppCompatImageView selectionIcon;

        public EntityViewHolder(View view) {
            super(view);
        }
    }
}
