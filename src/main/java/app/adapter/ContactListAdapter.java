/*
 * Binds a list of EntityJDO contacts to RecyclerView rows. Each row shows a name, a selection
 * icon, and either a coloured AvatarView for COLLAB entities or a photo loaded through Glide.
 * onCreateViewHolder inflates a row, and ContactViewHolder wires clicks on a container layout and
 * on the name to listeners of type 0; both report the row view and adapter position to
 * listener.onItemClick. The constructor and setItems keep the caller's list itself rather than a
 * copy.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

import app.image.GlideOptions;
import app.callbacks.ContactSelectionListener;

public final class ContactListAdapter extends RecyclerView.Adapter {
    private ArrayList<EntityJDO> items = new ArrayList();
    ContactSelectionListener listener;
    private Context mContext;
    private GlideOptions placeholderOptions;
    /**
     * Picks which selected-state drawable is used and whether unselected rows hide the icon.
     */
    private boolean showRadioButton;

    /**
     * Looks up the row's child views once per holder, so binding only updates them.
     */
    final class ContactViewHolder extends RecyclerView.ViewHolder {

        // Enclosing adapter, reached by the click listeners
        final ContactListAdapter adapter = ContactListAdapter.this;

        AppCompatImageView photoView;

        AvatarView avatarView;

        LatoTextView nameView;

        AppCompatImageView selectionIcon;

        ContactViewHolder(View view) {
            super(view);
            this.photoView = (AppCompatImageView) view.findViewById(2131363698);
            this.avatarView = (AvatarView) view.findViewById(2131362316);
            this.nameView = (LatoTextView) view.findViewById(2131363690);
            this.selectionIcon = (AppCompatImageView) view.findViewById(2131363331);
            ((LinearLayout) view.findViewById(2131362398)).setOnClickListener(new ViewHolderClickListener(0, this, view));
            this.nameView.setOnClickListener(new ViewHolderNameClickListener(0, this, view));
        }
    }

    public ContactListAdapter(Context context, ArrayList<EntityJDO> items, ContactSelectionListener contactSelectionListener, boolean showRadioButton) {
        this.mContext = context;
        this.items = items;
        this.listener = contactSelectionListener;
        this.showRadioButton = showRadioButton;
        // Circle-cropped options with one drawable as both placeholder and error image, used only
        // for photo rows.
        this.placeholderOptions = GlideOptions.newOptions().circleCrop().placeholder(2131231731).error(2131231731);
    }

    /**
     * Rebinds every row because nothing here tracks which entries changed.
     */
    public final void setItems(ArrayList<EntityJDO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the position itself, so each position has its own view type and a holder is only
     * reused for the position it was created for; onCreateViewHolder ignores the type.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        return i;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
        EntityJDO entityJDO = this.items.get(i);
        TextView textView = contactViewHolder.nameView;
        AppCompatImageView appCompatImageView = contactViewHolder.photoView;
        AvatarView avatarView = contactViewHolder.avatarView;
        // There are three cases. Selected rows show the icon using one of two drawables chosen by
        // showRadioButton. Unselected rows in radio mode hide the icon. Other unselected rows get
        // the unselected drawable, with visibility left as it was.
        if (entityJDO.isSelected()) {
            contactViewHolder.selectionIcon.setImageResource(this.showRadioButton ? 2131231508 : 2131231519);
            contactViewHolder.selectionIcon.setVisibility(View.VISIBLE);
        } else if (this.showRadioButton) {
            contactViewHolder.selectionIcon.setVisibility(View.GONE);
        } else {
            contactViewHolder.selectionIcon.setImageResource(2131231758);
        }
        textView.setText(entityJDO.getName());
        // COLLAB entities use the AvatarView tinted with their colour code. The code falls back to
        // the default when it is null or empty, and Color.parseColor throws
        // IllegalArgumentException for a malformed code. The early return skips the photo branch.
        if (entityJDO.getType().equals(EntityJDO.EntityType.COLLAB)) {
            avatarView.setVisibility(View.VISIBLE);
            appCompatImageView.setVisibility(View.GONE);
            String colorCode = "#aeb7c3";
            if (entityJDO.getColorCode() != null && !entityJDO.getColorCode().isEmpty()) {
                colorCode = entityJDO.getColorCode();
            }
            Context context = this.mContext;
            int parseColor = Color.parseColor(colorCode);
            Glide.with(context).load(2131231535).apply(new GlideOptions()).into(avatarView);
            avatarView.setColor(parseColor);
            return;
        }
        appCompatImageView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        // Any other type shows the photo view; placeholderOptions supplies the circle crop and the
        // fallback image while loading or on failure.
        Glide.with(this.mContext).load(entityJDO.getPhotoID()).apply(this.placeholderOptions).into(appCompatImageView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates without attaching to the parent, since RecyclerView attaches row views itself.
        return new ContactViewHolder(LayoutInflater.from(this.mContext).inflate(2131558548, viewGroup, false));
    }
}
