/*
 * Routes a click from one of two kinds of list row, picked by the action code given at
 * construction. Action 0 treats the holder as a phone row and reports its current adapter position
 * to the phone adapter's listener. Any other code treats it as a chat reminder row and, when the
 * device reports a connected network, opens a reminder dialog for the message at that row.
 */
package app.adapter;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.chat.CallDialogs;
import app.collab.ReminderDialog;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;

    public ActionClickListener3(RecyclerView.ViewHolder viewHolder, int i) {
        this.action = i;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // Any action other than 0 takes the reminder path, so the holder passed in must match the
        // code or the cast throws ClassCastException.
        switch (this.action) {
            case 0:
                PhoneNumberAdapter.PhoneViewHolder phoneViewHolder = (PhoneNumberAdapter.PhoneViewHolder) this.holder;
                phoneViewHolder.getAdapter().listener.onPhoneClick(phoneViewHolder.getAdapterPosition());
                return;
            default:
                ChatMessageAdapter.ReminderHolder reminderHolder = (ChatMessageAdapter.ReminderHolder) this.holder;
                ChatMessageAdapter chatMessageAdapter = reminderHolder.adapter;
                ChatActivity chatActivity = chatMessageAdapter.context;
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) chatActivity.getSystemService("connectivity")).getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network; both that and a network
                // that is not connected stop here with a toast, so the dialog is not opened
                // offline.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    CallDialogs.showToast(chatActivity, "There is no internet connection");
                    return;
                }
                ReminderDialog reminderDialog = new ReminderDialog(chatActivity, chatMessageAdapter.mMessages.get(reminderHolder.getAdapterPosition()), chatMessageAdapter.currentAdded, false, new EntityJDO(), true, null, true);
                reminderDialog.show(chatActivity.getSupportFragmentManager(), "");
        }
    }
}
