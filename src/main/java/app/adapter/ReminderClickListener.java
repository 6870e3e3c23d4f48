/*
 * On a reminder row click, finds the message at the holder's current adapter position and parses
 * its meta as JSON. It opens the message detail screen only when the reminder's srcType is
 * INBOUND, in any case. The referenced typeId is passed as the interaction ID.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;

import java.util.List;

import org.json.JSONObject;

public final class ReminderClickListener implements View.OnClickListener {
    public final ChatMessageAdapter.ReminderHolder holder;

    public ReminderClickListener(ChatMessageAdapter.ReminderHolder reminderHolder) {
        this.holder = reminderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChatMessageAdapter.ReminderHolder reminderHolder = this.holder;
        ChatMessageAdapter chatMessageAdapter = reminderHolder.adapter;
        try {
            List<ChatMessageJDO> list = chatMessageAdapter.mMessages;
            Activity activity = chatMessageAdapter.context;
            ChatMessageJDO chatMessageJDO = list.get(reminderHolder.getAdapterPosition());
            // The meta must hold reminder.srcType and reminder.meta.ref.typeId. A missing key,
            // unparsable JSON or a position outside the list throws, and the catch only logs it,
            // so the click does nothing.
            JSONObject jSONObject = new JSONObject(chatMessageJDO.getMessageMeta());
            if (jSONObject.getJSONObject("reminder").getString("srcType").equalsIgnoreCase("INBOUND")) {
                Intent intent = new Intent(activity, MessageDetailActivityNew.class);
                intent.putExtra("interactionID", jSONObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("ref").getString("typeId"));
                intent.putExtra("source_activity", "ChatActivity");
                activity.startActivity(intent);
                activity.overridePendingTransition(2130772021, 2130772026);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
