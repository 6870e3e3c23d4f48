package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;

/**
 * One listener class for two click sites. type picks the site, and the types of first and second
 * depend on it.
 */
public final class InteractionClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;

    public InteractionClickListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            // Id 0: first must be a BaseMessageHolder and second a ChatMessageJDO. The detail screen
            // opens on the message's inbound ID.
            case 0:
                ChatMessageAdapter.BaseMessageHolder messageHolder = (ChatMessageAdapter.BaseMessageHolder) this.first;
                ChatMessageJDO chatMessageJDO = (ChatMessageJDO) this.second;
                ChatMessageAdapter chatMessageAdapter = messageHolder.adapter;
                Intent intent = new Intent(chatMessageAdapter.context, MessageDetailActivityNew.class);
                intent.putExtra("interactionID", chatMessageJDO.getInboundMessageID());
                intent.putExtra("source_activity", "ChatActivity");
                Activity activity = chatMessageAdapter.context;
                activity.startActivity(intent);
                activity.overridePendingTransition(2130772021, 2130772026);
                return;
            // Any other id: first is a WorkingHourAdapter and second its holder. Other types throw
            // ClassCastException.
            default:
                WorkingHourAdapter.toggleSunday((WorkingHourAdapter) this.first, (WorkingHourAdapter.WorkingHourViewHolder) this.second);
                return;
        }
    }
}
