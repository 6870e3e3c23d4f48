/*
 * Binds a list of entities to recycler rows of two kinds. An entity whose ID is "invite_entity"
 * becomes an invite row; every other entity becomes a contact row showing a name, a device icon
 * and either a photo or an avatar. Both row kinds report clicks to the ContactSelectionListener
 * with the row's view and current adapter position. setQuery only stores the search string; later
 * binds read it to decide between highlighted and plain names.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatHelper;
import app.chat.MessageFormatter;
import app.callbacks.ContactSelectionListener;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.util.ArrayList;
import com.bumptech.glide.request.RequestOptions;

public final class ContactListAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives clicks from both holder types; set once in the constructor.
     */
    ContactSelectionListener listener;
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and getItemViewType always read the caller's
     * current list.
     */
    private ArrayList<EntityJDO> entities;
    private MessageFormatter formatter = null;
    private ChatHelper utils;
    /**
     * Null means no active search, and names are shown plain or phone-formatted.
     */
    private String search_str = null;
    /**
     * The two view type values only need to differ from each other; getItemViewType returns them
     * and onCreateViewHolder compares against them.
     */
    private int viewTypeInvite = 2;
    private int viewTypeContact = 1;

    /**
     * Holder for ordinary contact rows; it caches its views once, when it is created.
     */
    final class ContactViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView deviceIcon;
        AppCompatImageView photoImage;
        AvatarView avatar;
        LatoTextView nameText;

        public ContactViewHolder(View view) {
            super(view);
            this.nameText = (LatoTextView) view.findViewById(2131362415);
            this.photoImage = (AppCompatImageView) view.findViewById(2131362421);
            this.deviceIcon = (AppCompatImageView) view.findViewById(2131363703);
            this.avatar = (AvatarView) view.findViewById(2131362420);
            ((AppCompatImageView) view.findViewById(2131363516)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ContactListAdapter4.this.listener.onItemClick(ContactViewHolder.this.itemView, ContactViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public ContactListAdapter4(@NonNull Context context, ArrayList<EntityJDO> entities, ContactSelectionListener contactSelectionListener) {
        this.context = context;
        this.entities = entities;
        this.listener = contactSelectionListener;
        this.formatter = new MessageFormatter();
        this.utils = new ChatHelper(context);
    }

    /**
     * Takes effect on the next bind. Passing null returns the rows to plain names.
     */
    public final void setQuery(String query) {
        this.search_str = query;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.entities.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        // Example: an entity with ID "invite_entity" yields viewTypeInvite (2) and gets an
        // InviteViewHolder; any other ID yields viewTypeContact (1).
        return this.entities.get(i).getID().equals("invite_entity") ? this.viewTypeInvite : this.viewTypeContact;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Invite rows need no binding; their only behavior is the click listener set in their
        // holder.
        if (viewHolder instanceof ContactViewHolder) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
            EntityJDO entityJDO = this.entities.get(i);
            PresenceJDO presenceJDO = entityJDO.getPresenceJDO();
            // Collab entities show their single name. Others join first and last name with a
            // space, so "Ada" and "Lee" give "Ada Lee" before sanitizing.
            String displayName = entityJDO.getType() == EntityJDO.EntityType.COLLAB ? entityJDO.getName() : entityJDO.getFirstName() + " " + entityJDO.getLastName();
            String name = ChatHelper.sanitizeName(displayName);
            // A name that is blank or the text "null" after sanitizing becomes "No Name". It is
            // also written back into the entity, so later reads of its name see the replacement.
            if (name.trim().isEmpty() || name.trim().equalsIgnoreCase("null")) {
                name = "No Name";
                entityJDO.setName("No Name");
            }
            // While searching, matches of the query in the name are coloured and phone formatting
            // is skipped.
            if (this.search_str != null) {
                LatoTextView latoTextView = contactViewHolder.nameText;
                int color = this.context.getResources().getColor(2131099742);
                latoTextView.setText(MessageFormatter.highlightText(color, name, this.search_str));
            } else {
                if (ChatHelper.isPhoneNumber(name)) {
                    try {
                        // If formatting throws, the error is logged and the plain name is shown.
                        contactViewHolder.nameText.setText(ChatHelper.formatPhoneNumber(this.context, name.trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        contactViewHolder.nameText.setText(name);
                    }
                } else {
                    contactViewHolder.nameText.setText(name);
                }
            }
            // The description starts as the name and may gain a device suffix below, giving, for
            // example, "Ada Lee in Mobile".
            contactViewHolder.nameText.setContentDescription(name);
            // The icon is hidden when presence or its device is missing, or when the device is not
            // recognised. Android and iOS share one mobile icon.
            if (presenceJDO == null || presenceJDO.getDevice() == null) {
                contactViewHolder.deviceIcon.setVisibility(View.GONE);
            } else if ("Android".equalsIgnoreCase(presenceJDO.getDevice()) || "ios".equalsIgnoreCase(presenceJDO.getDevice())) {
                LatoTextView nameText = contactViewHolder.nameText;
                AppCompatImageView deviceIcon = contactViewHolder.deviceIcon;
                deviceIcon.setImageResource(2131231819);
                deviceIcon.setVisibility(View.VISIBLE);
                nameText.setContentDescription(nameText.getContentDescription() + " in Mobile");
            } else if ("browser".equalsIgnoreCase(presenceJDO.getDevice())) {
                LatoTextView nameText = contactViewHolder.nameText;
                AppCompatImageView deviceIcon = contactViewHolder.deviceIcon;
                deviceIcon.setImageResource(2131231816);
                deviceIcon.setVisibility(View.VISIBLE);
                nameText.setContentDescription(nameText.getContentDescription() + " in Browser");
            } else {
                contactViewHolder.deviceIcon.setVisibility(View.GONE);
            }
            // Collab rows always use the avatar with a blank initial. The avatar is tinted with
            // the entity's colour code, or the fallback when that is empty, and a fixed drawable
            // is loaded over it.
            if (entityJDO.getType() == EntityJDO.EntityType.COLLAB) {
                AppCompatImageView photoImage = contactViewHolder.photoImage;
                AvatarView avatar = contactViewHolder.avatar;
                photoImage.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
                avatar.setInitialAndColor(' ', 0);
                String colorCode = entityJDO.getColorCode();
                // A non-empty colour code must be a string Color.parseColor accepts, such as
                // "#rrggbb"; otherwise that call throws.
                avatar.setColor(Color.parseColor(colorCode == null || colorCode.isEmpty() ? "#aeb7c3" : colorCode));
                Glide.with(this.context).load(2131231535).apply(new RequestOptions()).into(avatar);
            } else {
                int placeholderId = 2131231731;
                // The same drawable serves as the placeholder while loading and as the image on
                // failure, circle-cropped.
                RequestOptions options = new RequestOptions().circleCrop().placeholder(placeholderId).error(placeholderId);
                // A photo ID counts as missing when it is null, empty or the text "null" in any
                // case.
                if (entityJDO.getPhotoID() == null || entityJDO.getPhotoID().equalsIgnoreCase("") || entityJDO.getPhotoID().equalsIgnoreCase("null")) {
                    AppCompatImageView photoImage = contactViewHolder.photoImage;
                    AvatarView avatar = contactViewHolder.avatar;
                    photoImage.setVisibility(View.GONE);
                    avatar.setVisibility(View.VISIBLE);
                    String trimmedName = name.trim();
                    // Non-numeric names show their first character as the initial with a random
                    // colour, so "Ada Lee" gives 'A'. Numeric names get the placeholder drawable
                    // instead.
                    if (!ChatHelper.isNumeric(trimmedName)) {
                        char initial = name.charAt(0);
                        avatar.setInitialAndColor(initial, ChatHelper.randomColor(this.context));
                        return;
                    }
                    Glide.with(this.context).load(this.context.getDrawable(2131231731)).apply(options).into(avatar);
                    return;
                }
                AppCompatImageView photoImage = contactViewHolder.photoImage;
                AvatarView avatar = contactViewHolder.avatar;
                // With a photo, the avatar is hidden and Glide loads the photo ID as the image
                // source into the plain image view.
                avatar.setVisibility(View.GONE);
                photoImage.setVisibility(View.VISIBLE);
                Glide.with(this.context).load(entityJDO.getPhotoID()).apply(options).into(photoImage);
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Picks the layout to inflate by comparing the view type from getItemViewType; any value
        // other than viewTypeInvite gets a contact row.
        if (i == this.viewTypeInvite) {
            return new InviteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131558542, viewGroup, false));
        }
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131558543, viewGroup, false));
    }

    /**
     * Holder for the invite row. Here the whole row is clickable, unlike contact rows, where only
     * one image reacts.
     */
    final class InviteViewHolder extends RecyclerView.ViewHolder {
        public InviteViewHolder(View view) {
            super(view);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    ContactListAdapter4.this.listener.onItemClick(InviteViewHolder.this.itemView, InviteViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
