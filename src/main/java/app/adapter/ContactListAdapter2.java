/*
 * Shows contacts in a RecyclerView, one row per ContactJDO, with the name and a details block that
 * lists every e-mail and then every phone number. The list is supplied at construction and
 * replaced as a whole by setContacts, which triggers a full rebind. onCreateViewHolder looks up
 * the row views once per holder, and onBindViewHolder fills them by position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.LocalContactsActivity;
import com.dalsanix.anywhereworks.object.ContactJDO;

import java.util.ArrayList;
import java.util.List;

public final class ContactListAdapter2
extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied: getItemCount and binding read whatever list is currently
     * assigned, so changing it without setContacts leaves the display stale.
     */
    List<ContactJDO> contacts;
    LayoutInflater inflater;

    public ContactListAdapter2(LocalContactsActivity localContactsActivity, ArrayList<ContactJDO> contacts) {
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(localContactsActivity);
    }

    public final void setContacts(ArrayList<ContactJDO> contacts) {
        this.contacts = contacts;
        // The old and new lists are not compared, so every row is rebound.
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.contacts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        ContactViewHolder holder = (ContactViewHolder)viewHolder;
        ContactJDO contact = this.contacts.get(n);
        holder.nameView.setText(contact.getName());
        TextView tv = holder.detailsView;
        // Cleared first because append would otherwise add to the text left from the previous
        // contact in a recycled holder.
        tv.setText("");
        // e-mails first, then phone numbers, one per line
        if (contact.getEmail() != null) {
            // Each element is cast to String, so a non-String entry throws ClassCastException.
            // Every line ends with " \n", so the block always ends with a trailing newline when it
            // has entries.
            for (Object email : contact.getEmail()) {
                tv.append((String)email + " \n");
            }
        }
        if (contact.getNumber() != null) {
            for (Object number : contact.getNumber()) {
                tv.append((String)number + " \n");
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        View view = this.inflater.inflate(R.layout.contact_list_row, viewGroup, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        // The lookups are stored in the holder so that binding never calls findViewById.
        holder.nameView = (TextView)view.findViewById(R.id.contactName);
        holder.detailsView = (TextView)view.findViewById(R.id.contactDetails);
        ImageView imageView = (ImageView)view.findViewById(R.id.contactImage);
        return holder;
    }

    public final class ContactViewHolder
    extends RecyclerView.ViewHolder {
        TextView detailsView;
        TextView nameView;

        public ContactViewHolder(View view) {
            super(view);
        }
    }
}
