/*
 * Sends the outbound-call request over HTTP off the main thread and reports the outcome on the
 * main thread. doInBackground posts the CallJDO as JSON with the stored access token, and
 * onPostExecute treats only HTTP 200 as success.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.voiceclientsdk.api.SynclioAPI;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.jdos.CallJDO;

import java.io.IOException;
import java.net.HttpURLConnection;

final class CallRequestTask extends AsyncTask<Void, Void, HttpHelper> {

    final SharedPreferences preferences;

    final CallJDO jdo;

    final Context context;

    CallRequestTask(SharedPreferences preferences, CallJDO jdo, Context context) {
        this.preferences = preferences;
        this.jdo = jdo;
        this.context = context;
    }

    @Override
    protected final HttpHelper doInBackground(Void... voids) {
        try {
            // A missing token is sent as an empty string; an IOException from serialization or the
            // request yields null.
            return new SynclioAPI().makeOutboundCall(this.preferences.getString("fullAuth_accessToken", ""), new ObjectMapper().writeValueAsString(this.jdo));
        } catch (IOException e) {
            SentryReporter.ErrorReporter.captureException(e);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onPostExecute(HttpHelper response) {
        super.onPostExecute(response);
        // Null and every status other than 200 show the same toast; success sends the local
        // SyncRecentCall broadcast to in-app receivers.
        if (response != null && response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {

            Intent callSuccessIntent = new Intent();
            callSuccessIntent.setAction("SyncRecentCall");
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(callSuccessIntent);
            response.getPayload();
            response.getResponseData();
        } else {
            CallDialogs.showToast(this.context, "Something went wrong");
        }
    }
}
