/*
 * Turns the app version an install is upgrading from into an ordered, duplicate-free set of sync
 * step names. It also performs the one-off migration actions tied to each version threshold. Every
 * threshold check is independent, so an older version collects the steps and actions of each later
 * threshold it falls under. SyncStepsManager calls getStepsForVersion when no saved steps exist
 * and the logged-in version is not the current one.
 */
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

    public SyncStepsBuilder(Context context)
    {
        this.context = context;
    }

    // Collects the sync steps and runs the one-off migrations for an upgrade from the given version
    public final LinkedHashSet getStepsForVersion(int fromVersion)
    {
        // LinkedHashSet keeps first-insertion order and drops repeats: from version 1000,
        // AssetsAccounts and Interactions are added several times, but the result is just
        // [AssetsAccounts, Interactions].
        LinkedHashSet steps = new LinkedHashSet();
        if (fromVersion <= 1005)
        {
            steps.add("AssetsAccounts");
            steps.add("Interactions");
            (new ChatHelper(context)).refreshUserTitle();
        }
        if (fromVersion <= 1011)
        {
            steps.add("AssetsAccounts");
        }
        // An exact match, unlike the range checks around it: only an upgrade from 1012 registers
        // the voice client.
        if (fromVersion == 1012)
        {
            (new RegisterVoiceClientTask(this)).execute(new Void[0]);
        }
        if (fromVersion < 1015)
        {
            steps.add("Interactions");
        }
        if (fromVersion <= 1096)
        {
            ChatWebSocketClient.Companion.getInstance(context).connect();
        }
        if (fromVersion <= 1047)
        {
            steps.add("AssetsAccounts");
            steps.add("Interactions");
        }
        if (fromVersion <= 1049)
        {
            steps.add("Interactions");
        }
        if (fromVersion <= 1054)
        {
            (new ChatSupportContactFetcher(context)).fetchChatSupportContact();
        }
        if (fromVersion <= 1061)
        {
            (new RemoteConfigStore(context)).fetchAndActivate();
        }
        // Strict less-than, as with 1015 above: an upgrade from exactly 1064 skips this.
        if (fromVersion < 1064)
        {
            (new PreferenceStore(context)).putValue(Boolean.TRUE, "force_change_enabled");
        }
        if (fromVersion <= 1077)
        {
            (new ChatSupportManager(context)).setBrandId((new PreferenceStore(context)).getPreferences().getString("brand_id", ""));
        }
        if (fromVersion <= 1082)
        {
            steps.add("Interactions");
        }
        return steps;
    }
}
