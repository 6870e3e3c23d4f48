/*
 * Registers the signed-in user with VoiceClient off the main thread. doInBackground reads the
 * stored account values through PreferenceStore and packs them into a VoiceClientInitJDO. It hands
 * that, with the stored access token and a new ValidationCallback, to VoiceClient.register.
 * SyncStepsBuilder starts it only when upgrading from version 1012.
 */
package app.sync;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.jdos.VoiceClientInitJDO;

import app.chat.PreferenceStore;

final class RegisterVoiceClientTask extends AsyncTask
{

    /**
     * Always 0; ValidationCallback reads it.
     */
    public static final int ZERO;
    final SyncStepsBuilder builder;

    RegisterVoiceClientTask(SyncStepsBuilder syncstepsbuilder)
    {
        super();
        builder = syncstepsbuilder;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        SyncStepsBuilder syncstepsbuilder = builder;
        try
        {
            SharedPreferences sharedpreferences = (new PreferenceStore(syncstepsbuilder.context)).getPreferences();
            // Each missing preference falls back to an empty string, except brand_id, which falls
            // back to a string resource, so the register call is still made when nothing is
            // stored.
            VoiceClientInitJDO voiceclientinitjdo = new VoiceClientInitJDO(sharedpreferences.getString("id", ""), sharedpreferences.getString("user_login", ""), syncstepsbuilder.context.getString(0x7f130045), sharedpreferences.getString("brand_id", syncstepsbuilder.context.getString(0x7f130042)), sharedpreferences.getString("account_id", ""), sharedpreferences.getString("firebase_token", ""), sharedpreferences.getString("asset_account_id", ""));
            VoiceClient.register(syncstepsbuilder.context, voiceclientinitjdo, sharedpreferences.getString("fullAuth_accessToken", ""), new ValidationCallback());
        }
        catch (Exception exception)
        {
            // Any failure, including one thrown by register, is only printed; the task returns
            // null either way, so callers get no result to inspect.
            exception.printStackTrace();
        }
        return null;
    }

    static 
    {
        ZERO = 0;
    }
}
