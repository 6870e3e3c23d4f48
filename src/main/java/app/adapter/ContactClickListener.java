/*
 * Handles clicks from three sites chosen by type. For a chat participant it either opens a profile
 * screen, with a bundle describing the entity, or closes the chat. The other two types delegate to
 * static methods on WorkingHourAdapter and PhoneNumberAdapter3, passing first and second cast to
 * the types those methods take. The types of first and second change with type, so a mismatched
 * pair throws ClassCastException at click time.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.chat.AnalyticsTracker;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;

/**
 * Shared by three click sites chosen by type. Id 0 is a chat participant, 1 is a
 * working-hour start time and any other id is a phone-number item.
 */
public final class ContactClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    public ContactClickListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ChatMessageAdapter.BaseMessageHolder messageHolder = (ChatMessageAdapter.BaseMessageHolder) this.first;
                EntityJDO entityJDO = (EntityJDO) this.second;
                // The profile path runs when the clicked entity is the current user or the
                // adapter's TAG_LOCATION is anything other than "ViewProfileActivity". Otherwise
                // the adapter's chat listener, cast to ChatActivity, closes the chat.
                if (entityJDO.getID().equals(messageHolder.adapter.myID) || !messageHolder.adapter.TAG_LOCATION.equals("ViewProfileActivity")) {
                    // Entities whose first name is "Anonymous", in any case, get no profile
                    // screen, and the click does nothing.
                    if (!entityJDO.getFirstName().equalsIgnoreCase("Anonymous")) {
                        Intent intent = new Intent(messageHolder.adapter.context, ViewProfileActivity.class);
                        Bundle bundle = new Bundle();
                        // Exactly two entries in identityDirectory mark the source as
                        // ChatActivity. The customer branch below overwrites that key.
                        if (messageHolder.adapter.identityDirectory.size() == 2) {
                            bundle.putString("source_activity", "ChatActivity");
                        }
                        // Customers also send an analytics event and get extra keys with their own
                        // source value. Every other user type, including a null one, gets only
                        // entity_jdo.
                        if (entityJDO.getUserType() != null && entityJDO.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                            AnalyticsTracker.getInstance(messageHolder.adapter.context).sendEvent("SMS", "From Connect", "");
                            bundle.putParcelable("contact_id_intent", entityJDO);
                            bundle.putBoolean("is_entity_type", true);
                            bundle.putString("source_activity", "CustomersContactsFragment");
                            bundle.putParcelable("entity_jdo", entityJDO);
                        } else {
                            bundle.putParcelable("entity_jdo", entityJDO);
                        }
                        intent.putExtra("bundle_detail", bundle);
                        Activity activity = messageHolder.adapter.context;
                        activity.startActivity(intent);
                        // The same pair of transition animations is used when opening the detail
                        // screen from other listeners.
                        activity.overridePendingTransition(2130772021, 2130772026);
                        return;
                    }
                    return;
                }
                ((ChatActivity) messageHolder.adapter.chatActionListener).closeChat();
                return;
            case 1:
                WorkingHourAdapter.pickStartTime((WorkingHourAdapter) this.first, (WorkingHourAdapter.WorkingHourViewHolder) this.second);
                return;
            default:
                PhoneNumberAdapter3.onItemClick((PhoneNumberAdapter3.PhoneNumberViewHolder) this.first, (PhoneNumberAdapter3) this.second, view);
                return;
        }
    }
}
