/*
 * Binds entities to recycler rows and reports every row click, with its current position, to a
 * SearchFragment. Contact entities get a name from getDisplayName, optional highlighted match
 * text, a presence icon, a device icon, and a photo or default avatar. All other entity types get
 * a tinted avatar with a fixed drawable. setSearchQuery puts binding into highlight mode and, for
 * numeric queries, also shows the first matching contact method value as a subtitle. Holders are
 * reused, so each bind first hides the subtitle, status and badge before deciding what to show.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatHelper;
import app.chat.MessageFormatter;
import app.collab.SearchFragment;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.bumptech.glide.request.RequestOptions;

public final class ContactsAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * The constructor always replaces this empty list with the caller's list, held by reference
     * and not copied.
     */
    ArrayList<EntityJDO> contacts = new ArrayList<>();
    MessageFormatter highlighter;
    SearchFragment listener;
    /**
     * Null while no search is active; binding then shows plain display names.
     */
    String searchQuery = null;
    /**
     * Set together with searchQuery in setSearchQuery. When true, contact method values are
     * searched for the query.
     */
    boolean searchIsPhone;
    ChatHelper utils;

    /**
     * Holder that caches its row views once at creation; the whole row is the click target.
     */
    final class ContactItemViewHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        AppCompatImageView badgeIcon;
        ImageView statusIcon;
        TextView nameText;
        TextView subtitleText;
        FrameLayout statusContainer;
        AppCompatImageView deviceIcon;

        ContactItemViewHolder(View view) {
            super(view);
            this.avatarView = (AvatarView) view.findViewById(2131362421);
            this.statusIcon = (ImageView) view.findViewById(2131362424);
            this.nameText = (TextView) view.findViewById(2131362415);
            this.statusContainer = (FrameLayout) view.findViewById(2131362724);
            this.deviceIcon = (AppCompatImageView) view.findViewById(2131363703);
            this.subtitleText = (TextView) view.findViewById(2131362417);
            this.badgeIcon = (AppCompatImageView) view.findViewById(2131361992);
            view.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // The position is read at click time, and the clicked row view is passed
                    // along.
                    ContactsAdapter.this.listener.onItemClick(view, ContactItemViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public ContactsAdapter(Context context, ArrayList contacts, SearchFragment searchFragment) {
        this.context = context;
        this.contacts = contacts;
        this.listener = searchFragment;
        this.utils = new ChatHelper();
        this.highlighter = new MessageFormatter();
    }

    /**
     * Builds a label by priority. The first name plus a trailing space comes first, then the last
     * name is appended, and a usable getName replaces both. Null, blank or "Unknown" first and
     * last names are skipped, and getName is skipped if it contains "unknown" anywhere, ignoring
     * case. Example: first "Ada", last "Lee", name null gives "Ada Lee"; first "Ada" alone gives
     * "Ada " with the space.
     */
    private String getDisplayName(EntityJDO entityJDO) {
        String name = "";
        if (!(entityJDO.getFirstName() == null || entityJDO.getFirstName().trim().equalsIgnoreCase("") || entityJDO.getFirstName().trim().equalsIgnoreCase("Unknown"))) {
            name = entityJDO.getFirstName() + " ";
        }
        if (!(entityJDO.getLastName() == null || entityJDO.getLastName().trim().equalsIgnoreCase("") || entityJDO.getLastName().trim().equalsIgnoreCase("Unknown"))) {
            name = new StringBuilder(name).append(entityJDO.getLastName()).toString();
        }
        // A usable entity name wins even when both first and last names were found.
        if (!(entityJDO.getName() == null || entityJDO.getName().trim().equalsIgnoreCase("") || entityJDO.getName().trim().toLowerCase().contains("unknown"))) {
            name = entityJDO.getName();
        }
        if (!name.equals("")) {
            return name;
        }
        // Without any usable name, fall back to the entity's formatted phone number
        try {
            // A null contact method list throws here and falls into the catch, which also yields
            // "unKnown".
            if (entityJDO.getContactMethods().size() == 0) {
                return "unKnown";
            }
            List<ContactMethod> contactMethods = entityJDO.getContactMethods();
            // With at least one contact method, ChatHelper formats the primary phone number as the
            // label.
            return ChatHelper.getFormattedPrimaryPhone(this.context, contactMethods);
        } catch (Exception e) {
            e.printStackTrace();
            return "unKnown";
        }
    }

    /**
     * The query and the phone flag are always set together, so they stay in step.
     * ChatHelper.isNumeric decides whether the query counts as a phone search. The change takes
     * effect on the next bind.
     */
    public final void setSearchQuery(String query) {
        this.searchQuery = query;
        this.searchIsPhone = ChatHelper.isNumeric(query);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.contacts.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only creates ContactItemViewHolder, so this cast holds for every row.
        ContactItemViewHolder contactItemViewHolder = (ContactItemViewHolder) viewHolder;
        EntityJDO entityJDO = this.contacts.get(i);
        PresenceJDO presenceJDO = entityJDO.getPresenceJDO();
        TextView subtitleText = contactItemViewHolder.subtitleText;
        AppCompatImageView deviceIcon = contactItemViewHolder.deviceIcon;
        AvatarView avatarView = contactItemViewHolder.avatarView;
        TextView nameText = contactItemViewHolder.nameText;
        // Reset first, because a reused holder may still carry the previous row's description and
        // a visible subtitle, status icon or badge.
        nameText.setContentDescription(null);
        subtitleText.setVisibility(View.GONE);
        ImageView statusIcon = contactItemViewHolder.statusIcon;
        statusIcon.setVisibility(View.GONE);
        AppCompatImageView badgeIcon = contactItemViewHolder.badgeIcon;
        badgeIcon.setVisibility(View.GONE);
        // Contact entities take this branch and return after loading a photo or the default image.
        // All other types fall through to the avatar code after the block.
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            if (this.searchQuery != null) {
                int color = this.context.getResources().getColor(2131099742);
                String displayName = getDisplayName(entityJDO);
                nameText.setText(MessageFormatter.highlightText(color, displayName, this.searchQuery));
                // For phone searches, contact methods are scanned in order and only the first
                // whose value contains the query is shown. For example, the query "555" matches
                // the value "+1 555 0100".
                if (this.searchIsPhone && entityJDO.getContactMethods() != null && entityJDO.getContactMethods().size() > 0) {
                    Iterator<ContactMethod> it = entityJDO.getContactMethods().iterator();
                    while (it.hasNext()) {
                        ContactMethod next = it.next();
                        if (next.getValue() != null && next.getValue().contains(this.searchQuery)) {
                            subtitleText.setVisibility(View.VISIBLE);
                            int valueColor = this.context.getResources().getColor(2131099695);
                            String value = next.getValue();
                            subtitleText.setText(MessageFormatter.highlightText(valueColor, value, this.searchQuery));
                            break;
                        }
                    }
                }
            } else {
                nameText.setText(getDisplayName(entityJDO));
            }
            // Status icons appear only for non-null user types other than customer and support.
            // Guests use one icon set and all other types use a second set.
            if (entityJDO.getUserType() != null && entityJDO.getUserType() != EntityJDO.ContactType.CUSTOMER && entityJDO.getUserType() != EntityJDO.ContactType.SUPPORT) {
                statusIcon.setVisibility(View.VISIBLE);
                if (entityJDO.getUserType() == EntityJDO.ContactType.GUEST) {
                    // The status is compared lower-cased. "busy" and "meeting" share one icon, and
                    // any other value hides the icon.
                    String status = presenceJDO.getUserStatus().toLowerCase();
                    switch (status) {
                        case "offline":
                            statusIcon.setImageResource(2131232096);
                            break;
                        case "online":
                            statusIcon.setImageResource(2131232084);
                            break;
                        case "away":
                            statusIcon.setImageResource(2131232089);
                            break;
                        case "busy":
                        case "meeting":
                            statusIcon.setImageResource(2131232094);
                            break;
                        default:
                            statusIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    String status = presenceJDO.getUserStatus().toLowerCase();
                    switch (status) {
                        case "offline":
                            statusIcon.setImageResource(2131232095);
                            break;
                        case "online":
                            statusIcon.setImageResource(2131232082);
                            break;
                        case "away":
                            statusIcon.setImageResource(2131232087);
                            break;
                        case "busy":
                        case "meeting":
                            statusIcon.setImageResource(2131232092);
                            break;
                        default:
                            statusIcon.setVisibility(View.GONE);
                            break;
                    }
                }
                // Combines the shown name and the presence message, for example "Ada Lee, Status
                // In a call". A device suffix may be appended below.
                nameText.setContentDescription(nameText.getText() + ", Status " + presenceJDO.getMessage());
                contactItemViewHolder.statusContainer.setVisibility(View.VISIBLE);
                // Mobile devices (Android or iOS) and browser devices each set an icon and append
                // " in Mobile" or " in Browser" to the description; any other device hides the
                // icon.
                if ((entityJDO.getType() == EntityJDO.EntityType.CONTACT && "Android".equalsIgnoreCase(presenceJDO.getDevice())) || "ios".equalsIgnoreCase(presenceJDO.getDevice())) {
                    deviceIcon.setImageResource(2131231819);
                    deviceIcon.setVisibility(View.VISIBLE);
                    nameText.setContentDescription(nameText.getContentDescription() + " in Mobile");
                } else if (entityJDO.getType() == EntityJDO.EntityType.CONTACT && "browser".equalsIgnoreCase(presenceJDO.getDevice())) {
                    deviceIcon.setImageResource(2131231816);
                    deviceIcon.setVisibility(View.VISIBLE);
                    nameText.setContentDescription(nameText.getContentDescription() + " in Browser");
                } else {
                    deviceIcon.setVisibility(View.GONE);
                }
            } else if (entityJDO.getUserType() != null && entityJDO.getUserType() != EntityJDO.ContactType.SUPPORT) {
                badgeIcon.setVisibility(View.VISIBLE);
                avatarView.setImageResource(2131231445);
            }
            // The default drawable doubles as placeholder and error image, and the photo is
            // circle-cropped.
            RequestOptions options = new RequestOptions().circleCrop().placeholder(2131231445).error(2131231445);
            // The photo ID is used only when it is non-empty after trimming and is not the text
            // "null" in any case.
            if (!TextUtils.isEmpty(entityJDO.getPhotoID()) && !entityJDO.getPhotoID().trim().isEmpty() && !entityJDO.getPhotoID().trim().equalsIgnoreCase("null")) {
                Glide.with(this.context).load(entityJDO.getPhotoID()).apply(options).into(avatarView);
                return;
            }
            // Clearing first makes Glide drop any load still pending on this view from an earlier
            // bind, so that load cannot replace the default image set next.
            Glide.with(this.context).clear(avatarView);
            avatarView.setImageResource(2131231445);
            return;
        }
        // Non-contact rows start with a blank initial and a random colour; the colour is then
        // replaced by the entity's colour code below.
        avatarView.setInitialAndColor(' ', ChatHelper.randomColor(this.context));
        avatarView.setImageResource(2131231535);
        if (this.searchQuery != null) {
            int color = this.context.getResources().getColor(2131099742);
            // Names are highlighted the same way as for contacts, but no subtitle search is done
            // here.
            String displayName = getDisplayName(entityJDO);
            nameText.setText(MessageFormatter.highlightText(color, displayName, this.searchQuery));
        } else {
            nameText.setText(getDisplayName(entityJDO));
        }
        badgeIcon.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        entityJDO.getColorCode();
        // The fixed drawable is loaded through Glide without cropping.
        Glide.with(this.context).load(2131231535).apply(new RequestOptions()).into(avatarView);
        // A non-empty colour code must be a string Color.parseColor accepts; an empty or null code
        // uses the fallback string.
        avatarView.setColor(Color.parseColor(entityJDO.getColorCode() == null || entityJDO.getColorCode().isEmpty() ? "#aeb7c3" : entityJDO.getColorCode()));
        deviceIcon.setVisibility(View.GONE);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One layout serves every row; it is inflated with the adapter's context rather than the
        // parent's.
        return new ContactItemViewHolder(LayoutInflater.from(this.context).inflate(2131558544, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        ContactItemViewHolder contactItemViewHolder = (ContactItemViewHolder) viewHolder;
        super.onViewRecycled(contactItemViewHolder);
        // Clears the device icon image whenever a holder is recycled, before it is bound to
        // another row.
        contactItemViewHolder.deviceIcon.setImageBitmap(null);
    }
}
