/*
 * Decides which sync steps remain to run, keeping them in shared preferences. getSyncSteps prefers
 * a JSON array saved earlier by saveSyncSteps under sync_steps. When none is usable, it rebuilds
 * the steps: the full set for a login at the current version, or the upgrade steps from
 * SyncStepsBuilder. It then records the step count.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;

import app.chat.ModuleStore;
import app.chat.PreferenceStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SyncStepsManager
{

    Context context;
    PreferenceStore prefsHelper;
    SharedPreferences prefs;

    public SyncStepsManager(Context context)
    {
        this.context = context;
        prefsHelper = new PreferenceStore(context);
        prefs = prefsHelper.getPreferences();
    }

    public final Set<String> getSyncSteps()
    {
        Set<String> set = new LinkedHashSet<>();
        SharedPreferences preferences = prefs;
        String s = preferences.getString("sync_steps", null);
        if (s != null)
        {
            try
            {
                // SyncStepsTypeRef lets Jackson return a Set<String>, so a repeated name in the
                // saved array collapses to one entry. On a parse error, set keeps its empty
                // initial value and the rebuild below runs.
                set = (new ObjectMapper()).readValue(s, new SyncStepsTypeRef());
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
        // A JSON null yields a null set, so both null and empty trigger a rebuild;
        // sync_steps_count is rewritten only on a rebuild.
        if (set == null || set.size() == 0)
        {
            // 1097 is both the default and the version given the full step list, so a missing
            // value is treated like a fresh login.
            int i = preferences.getInt("logged_in_verison", 1097);
            if (i == 1097)
            {
                set = new LinkedHashSet<>();
                if ((new ModuleStore(AWApplication.appContext)).getModules().isInboxModuleEnabled())
                {
                    set.add("AssetsAccounts");
                    set.add("Interactions");
                    set.add("RegInbox");
                }
                set.add("Accounts");
                set.add("Contacts");
                set.add("Guests");
                set.add("Stream");
                set.add("Team");
                set.add("Bot");
                set.add("RegChat");
            } else
            {
                set = (new SyncStepsBuilder(context)).getStepsForVersion(i);
                if (set.size() == 0)
                {
                    // With nothing to do, as in an upgrade from 1090 that only reconnects the web
                    // socket, sync is marked done; commit writes synchronously.
                    preferences.edit().putBoolean("sync_completed", true).commit();
                }
            }
            Integer count = Integer.valueOf(set.size());
            prefsHelper.putValue(count, "sync_steps_count");
        }
        return set;
    }

    public final void saveSyncSteps(ArrayList arraylist)
    {
        try
        {
            String s = (new ObjectMapper()).writeValueAsString(arraylist);
            prefsHelper.putValue(s, "sync_steps");
            return;
        }
        catch (JsonProcessingException jsonprocessingexception)
        {
            jsonprocessingexception.printStackTrace();
            return;
        }
    }
}
