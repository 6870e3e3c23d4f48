/*
 * Handles taps on mentions in note text rendered by NoteAdapter. For the type "mention" it looks
 * up the entity id in SocketManager.cachedEntities and, when the entity is found, opens
 * ViewProfileActivity from the adapter's activity. Other types, and ids not in the cache, are
 * ignored.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import listeners.MentionListener;
import app.settings.SocketManager;

import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;

public final class MentionClickHandler
implements MentionListener {
    public final NoteAdapter adapter;

    public MentionClickHandler(NoteAdapter noteAdapter) {
        this.adapter = noteAdapter;
    }

    @Override
    public final void onMentionClick(String type, String entityId) {
        Activity activity = this.adapter.activity;
        // The type comparison ignores case, so "Mention" is handled the same way.
        if (type.equalsIgnoreCase("mention")) {
            EntityJDO entityJDO = SocketManager.cachedEntities.get(entityId);
            if (entityJDO != null) {
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                // The entity is placed in a nested bundle under "bundle_detail", tagged with
                // "ChatActivity" as the source.
                bundle.putParcelable("entity_jdo", entityJDO);
                bundle.putString("source_activity", "ChatActivity");
                intent.putExtra("bundle_detail", bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(2130772021, 2130772026);
            }
        }
    }
}
