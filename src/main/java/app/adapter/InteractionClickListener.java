package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;

/**
 * One listener class for two click sites. $r8$classId picks the site, and the types of f$0 and f$1
 * depend on it.
 */
public final class InteractionClickListener implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ InteractionClickListener(int i, Object obj, Object obj2) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            // Id 0: f$0 must be a ChatClickContext and f$1 a ChatMessageJDO. The detail screen
            // opens on the message's inbound ID.
            case 0:
                ChatMessageAdapter.BaseMessageHolder chatClickContext = (ChatMessageAdapter.BaseMessageHolder) this.f$0;
                ChatMessageJDO chatMessageJDO = (ChatMessageJDO) this.f$1;
                ChatMessageAdapter chatMessageAdapter = chatClickContext.adapter;
                Intent intent = new Intent(chatMessageAdapter.context, MessageDetailActivityNew.class);
                intent.putExtra("interactionID", chatMessageJDO.getInboundMessageID());
                intent.putExtra("source_activity", "ChatActivity");
                Activity activity = chatMessageAdapter.context;
                activity.startActivity(intent);
                activity.overridePendingTransition(2130772021, 2130772026);
                return;
            // Any other id: f$0 is a WorkingHourAdapter and f$1 its holder. Other types throw
            // ClassCastException.
            default:
                WorkingHourAdapter.toggleSunday((WorkingHourAdapter) this.f$0, (WorkingHourAdapter.WorkingHourViewHolder) this.f$1);
                return;
        }
    }
}
