/*
 * Displays EntityJDO rows with a name and a round avatar, and can highlight a search term in the
 * name. setHighlightText stores the term that getView passes to MessageFormatter.highlightText.
 * Collaboration entities get a tinted icon avatar, while other entities load their photo through
 * Glide with a circular crop and a fallback image. setHighlightText does not notify the adapter,
 * so the highlight appears only when rows are next drawn.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chat.MessageFormatter;
import app.image.GlideOptions;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

public final class EntityAdapter
extends ArrayAdapter {
    private Context context;
    private List<EntityJDO> entities = new ArrayList<EntityJDO>();
    private LayoutInflater inflater;
    /**
     * Built once in the constructor and reused for every photo load: circle crop, with the same
     * avatar drawable used as the placeholder while loading and as the error image on failure.
     */
    private GlideOptions placeholderOptions;
    /**
     * Null means no highlighting; any non-null value, even an empty one, is routed through
     * highlightText.
     */
    private String highlightText = null;
    private MessageFormatter highlighter = null;

    public EntityAdapter(@NonNull Context context, ArrayList<EntityJDO> entities) {
        super(context, R.layout.entity_list_child_row, entities);
        this.context = context;
        this.entities = entities;
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.placeholderOptions = GlideOptions.newOptions().circleCrop().placeholder(R.drawable.ic_no_image_available_avatar_72dp).error(R.drawable.ic_no_image_available_avatar_72dp);
        this.highlighter = new MessageFormatter();
    }

    public final void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    /**
     * Overridden to read the entities field directly, so getItem and getView always agree on which
     * list they index.
     */
    @Override
    @Nullable
    public final Object getItem(int n) {
        return this.entities.get(n);
    }

    @Override
    @NonNull
    public final View getView(int n, @Nullable View view, @NonNull ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.entity_list_child_row, null);
        }
        EntityJDO entityJDO = this.entities.get(n);
        TextView nameView = (LatoTextView)view.findViewById(R.id.bt_entity_name);
        AvatarView avatarView = (AvatarView)view.findViewById(R.id.bt_entity_image);
        if (this.highlightText != null) {
            // The theme blue is passed together with the row's name and the stored term to build
            // the highlighted text.
            int color = this.context.getResources().getColor(R.color.colorThemeBlue);
            String name = entityJDO.getName();
            nameView.setText(MessageFormatter.highlightText(color, name, this.highlightText));
        } else {
            nameView.setText(entityJDO.getName());
        }
        if (entityJDO.getType() == EntityJDO.EntityType.COLLAB) {
            // CENTER keeps the icon at its natural size inside the tinted avatar, whereas photos
            // below use CENTER_CROP to fill it.
            avatarView.setScaleType(ImageView.ScaleType.CENTER);
            // fall back to a grey tint when the entity has no usable color code
            String colorCode = entityJDO.getColorCode() != null && !entityJDO.getColorCode().isEmpty() ? (entityJDO.getColorCode().contains("#") ? entityJDO.getColorCode() : "#aeb7c3") : "#aeb7c3";
            // A code without "#" counts as unusable, so "ff0000" becomes the grey "#aeb7c3" while
            // "#ff0000" is parsed as given. A malformed value that contains "#" makes parseColor
            // throw IllegalArgumentException.
            int parsedColor = Color.parseColor(colorCode);
            Glide.with(this.context).load(2131231535).apply(new GlideOptions()).into(avatarView);
            avatarView.setColor(parsedColor);
        } else {
            // Photos fill and crop to the view; a missing or failed photo falls back to the
            // placeholder avatar.
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this.context).load(entityJDO.getPhotoID()).apply(!entityJDO.getType().equals(EntityJDO.EntityType.COLLAB) ? this.placeholderOptions : null).into(avatarView);
        }
        return view;
    }
}
