package app.sync;

import android.content.Context;

import app.chat.ChatHelper;
import app.chat.ChatSupportContactFetcher;
import app.chat.PreferenceStore;
import app.chat.RemoteConfigStore;
import app.chat3.ChatSupportManager;
import chat.websocket.ChatWebSocketClient;

import java.util.LinkedHashSet;

public final class SyncStepsBuilder
{

    Context context;

    public SyncStepsBuilder(Context context1)
    {
        context = context1;
    }

    // Collects the sync steps and runs the one-off migrations for an upgrade from the given version
    public final LinkedHashSet getStepsForVersion(int i)
    {
        // Checks are independent rather than else-if, so an older version collects every later
        // step; the set keeps first-add order and drops repeats.
        LinkedHashSet linkedhashset = new LinkedHashSet();
        Context context1 = context;
        // For example, 1000 gives AssetsAccounts and Interactions, 1050 gives only Interactions,
        // and 1090 gives none but still reconnects the chat socket.
        if (i <= 1005)
        {
            linkedhashset.add("AssetsAccounts");
            linkedhashset.add("Interactions");
            (new ChatHelper(context1)).refreshUserTitle();
        }
        if (i <= 1011)
        {
            linkedhashset.add("AssetsAccounts");
        }
        // Only version 1012 registers the voice client, and it runs in the background.
        if (i == 1012)
        {
            (new RegisterVoiceClientTask(this)).execute(new Void[0]);
        }
        if (i < 1015)
        {
            linkedhashset.add("Interactions");
        }
        if (i <= 1096)
        {
            ChatWebSocketClient.Companion.getInstance(context1).connect();
        }
        if (i <= 1047)
        {
            linkedhashset.add("AssetsAccounts");
            linkedhashset.add("Interactions");
        }
        if (i <= 1049)
        {
            linkedhashset.add("Interactions");
        }
        if (i <= 1054)
        {
            (new ChatSupportContactFetcher(context1)).fetchChatSupportContact();
        }
        if (i <= 1061)
        {
            (new RemoteConfigStore(context1)).fetchAndActivate();
        }
        if (i < 1064)
        {
            (new PreferenceStore(context1)).putValue(Boolean.TRUE, "force_change_enabled");
        }
        if (i <= 1077)
        {
            (new ChatSupportManager(context1)).setBrandId((new PreferenceStore(context1)).getPreferences().getString("brand_id", ""));
        }
        if (i <= 1082)
        {
            linkedhashset.add("Interactions");
        }
        return linkedhashset;
    }
}
