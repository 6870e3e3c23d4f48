/*
 * Handles taps on a row of the recent-calls list. At click time it reads the row's adapter
 * position and looks up that call group in the owning fragment's visibleLogs. It then starts one
 * of the fragment's inner tasks on AsyncTask.THREAD_POOL_EXECUTOR, so tasks from several taps can
 * run in parallel instead of queuing. Only the first call of the group is read.
 */
package app.collab;

import android.os.AsyncTask;
import android.view.View;

import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO;
import com.dalsanix.voiceclientsdk.jdos.CallLogJDOCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * With a caller id, loads the call history of the first call in the group. Without one, builds a
 * one-off customer contact from that call and passes it to SaveContactTask.
 */
final class CallLogClickListener implements View.OnClickListener {
    /**
     * The adapter leads to the fragment that owns visibleLogs and both tasks. The holder supplies
     * the tapped row's current position.
     */
    final RecentCallsFragment.CallLogAdapter parent;
    final RecentCallsFragment.CallLogAdapter.CallLogViewHolder holder;

    CallLogClickListener(RecentCallsFragment.CallLogAdapter adapter, RecentCallsFragment.CallLogAdapter.CallLogViewHolder holder) {
        this.parent = adapter;
        this.holder = holder;
    }

    public void onClick(View view) {
        final RecentCallsFragment fragment = this.parent.fragment;
        int position = this.holder.getAdapterPosition();
        // The position is negative (RecyclerView's NO_POSITION) while the row has no current place
        // in the adapter, for example during removal. Such taps start no task.
        if (position >= 0) {
            CallLogJDOCollection callLogJDOCollection = (CallLogJDOCollection)fragment.visibleLogs.get(position);
            // A caller id stored as the literal text "null" counts as missing, the same as an
            // actual null. Each group must hold at least one call, because get(0) is read without
            // a check.
            if (callLogJDOCollection.getCallerId() != null && !callLogJDOCollection.getCallerId().equals("null")) {
                fragment.new ViewProfileTask(callLogJDOCollection.getCallLogJDOList().get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                List<CallHistoryJDO> list = callLogJDOCollection.getCallLogJDOList();
                String userName = "";
                // A caller name of "null", in any letter case, leaves userName empty, so a number
                // fills it in below.
                if (!list.get(0).getCallerName().equalsIgnoreCase("null")) {
                    userName = list.get(0).getCallerName().trim();
                }

                String userId;
                // Any type other than "Inbound" or "Missed Call" is treated as outgoing, so the
                // other party is callTo; for inbound and missed calls it is callFrom. For example,
                // a missed call whose name is "null" ends with userName and userId both equal to
                // its callFrom number.
                if (!list.get(0).getType().equalsIgnoreCase("Inbound") && !list.get(0).getType().equalsIgnoreCase("Missed Call")) {
                    if (userName.isEmpty()) {
                        userName = list.get(0).getCallTo();
                    }

                    userId = list.get(0).getCallTo();
                } else {
                    if (userName.isEmpty()) {
                        userName = list.get(0).getCallFrom();
                    }

                    userId = list.get(0).getCallFrom();
                }

                // One userId serves as the contact id, account id, phone method id, the method's
                // contact link and its value, which ties the single contact to its single phone
                // method.
                Contact contact = new Contact();
                contact.setFirstName(userName);
                contact.setLastName("");
                contact.setAccountId(userId);
                contact.setUserType(EntityJDO.ContactType.CUSTOMER);
                contact.setId(userId);
                ArrayList<Contact> contacts = new ArrayList();
                contacts.add(contact);
                ContactMethod phone = new ContactMethod();
                phone.setId(userId);
                phone.setType("phone");
                phone.setStatus("ACTIVE");
                phone.setContactId(userId);
                phone.setValue(userId);
                ArrayList<ContactMethod> methods = new ArrayList();
                methods.add(phone);
                fragment.new SaveContactTask(contacts, methods).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            fragment.getClass();
        }

        this.holder.getAdapterPosition();
    }
}
