/*
 * Binds a list of contact entities to RecyclerView rows, each showing a display name, an optional
 * detail line for a matching contact method, and an avatar loaded through Glide. The search query
 * stored by applyQuery or setQuery is read on every bind. With a query, the name is highlighted;
 * when applyQuery also judged the query numeric, the first contact method containing it is shown
 * highlighted as well. Without a query, names that look like phone numbers are formatted. Row taps
 * go through a PositionClickListener that the view holder attaches to each item view.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatHelper;
import app.chat.MessageFormatter;
import app.callbacks.ContactSelectionListener;
import app.image.GlideOptions;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

public final class ContactAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<EntityJDO> contacts;
    private int layoutId;
    private String query = null;
    private MessageFormatter highlighter;
    private ChatHelper formatter;
    /**
     * Set only by applyQuery; setQuery leaves it unchanged, so it keeps whatever value the last
     * applyQuery gave it.
     */
    private boolean highlightMatches;
    ContactSelectionListener clickListener;

    public ContactAdapter(@NonNull Context context, ArrayList contacts, ContactSelectionListener clickListener) {
        this.context = context;
        this.layoutId = R.layout.item_contact_new;
        this.contacts = contacts;
        this.clickListener = clickListener;
        this.highlighter = new MessageFormatter();
        this.formatter = new ChatHelper();
        contacts.size();
    }

    public final int getItemCount() {
        return contacts.size();
    }

    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        contacts.size();
        EntityJDO contact = contacts.get(position);

        String fullName = contact.getFirstName() + " " + contact.getLastName();
        // The fallback applies only when the joined name is blank or exactly "null" after
        // trimming. For example, first "" and last "" give " ", which becomes "No Name".
        if (fullName.trim().isEmpty() || fullName.trim().equalsIgnoreCase("null")) {
            fullName = "No Name";
        }
        String displayName = ChatHelper.unescapeHtml(fullName);
        // Holders are recycled, so the detail line is hidden on every bind and shown again only by
        // the match branch below.
        contactHolder.detailView.setVisibility(View.GONE);

        if (contact.getUserType().equals(EntityJDO.ContactType.CUSTOMER)) {
        }

        if (query != null) {
            int color = context.getResources().getColor(R.color.glow_yellow);
            highlighter.getClass();
            contactHolder.nameView.setText(MessageFormatter.highlightText(color, displayName, query));

            // The detail line needs a non-empty query, a numeric verdict from applyQuery and at
            // least one contact method. The loop stops at the first method whose value contains
            // the query as a case-sensitive substring.
            if (!query.isEmpty() && highlightMatches && !contact.getContactMethods().isEmpty()) {
                for (ContactMethod method : contact.getContactMethods()) {
                    if (method.getValue() != null && method.getValue().contains(query)) {
                        contactHolder.detailView.setVisibility(View.VISIBLE);
                        int textColor = context.getResources().getColor(R.color.white);
                        String methodValue = method.getValue();
                        highlighter.getClass();
                        contactHolder.detailView.setText(MessageFormatter.highlightText(textColor, methodValue, query));
                        break;
                    }
                }
            }
        } else {
            formatter.getClass();
            // Without a query, names that look like phone numbers are formatted. If formatting
            // throws, the unformatted name is shown.
            if (ChatHelper.isPhoneNumber(displayName)) {
                try {
                    contactHolder.nameView.setText(ChatHelper.formatPhoneNumber(context, displayName));
                } catch (Exception e) {
                    e.printStackTrace();
                    contactHolder.nameView.setText(displayName);
                }
            } else {
                contactHolder.nameView.setText(displayName);
            }
        }

        String photoId = contact.getPhotoID();
        GlideOptions options = GlideOptions.create().applyDefaults().placeholder(R.drawable.ic_person_icon).error(R.drawable.ic_person_icon);

        // A photo is loaded only when the ID is non-blank and not the literal "null". Otherwise
        // the person icon is loaded through the same options, which also set it as placeholder and
        // error image.
        if (!TextUtils.isEmpty(photoId) && !photoId.trim().isEmpty() && !photoId.trim().equalsIgnoreCase("null")) {
            Glide.with(context).load(photoId).apply(options).into(contactHolder.avatarView);
        } else {
            // Rewrites the entity's own first name in place. The name shown by this bind was
            // already built above, so the change only shows up in later binds.
            if (contact.getFirstName() != null && (contact.getFirstName().trim().isEmpty() || contact.getFirstName().trim().equalsIgnoreCase("null"))) {
                contact.setFirstName("No Name");
            }
            Glide.with(context).load(context.getDrawable(R.drawable.ic_person_icon)).apply(options).into(contactHolder.avatarView);
        }
    }

    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    /**
     * Unlike setQuery, this also decides whether contact-method matches are highlighted, using
     * ChatHelper.isNumeric on the query.
     */
    public final void applyQuery(String query) {
        this.query = query;
        formatter.getClass();
        highlightMatches = ChatHelper.isNumeric(query);
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    final class ContactViewHolder extends RecyclerView.ViewHolder {
        final ContactAdapter adapter = ContactAdapter.this;
        AvatarView avatarView;
        TextView detailView;
        TextView nameView;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            detailView = itemView.findViewById(R.id.details);
            avatarView = itemView.findViewById(R.id.contact_profile_pic_iv);
            AppCompatImageView callBtn = itemView.findViewById(R.id.contact_call_btn_iv);
            itemView.setOnClickListener(new PositionClickListener(this, 0));
        }
    }
}
