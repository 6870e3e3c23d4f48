/*
 * Screen offering a one-time early access request. The button is replaced by a sent notice when
 * the forever preferences hold has_sent_early_access containing both "true" and the current login,
 * or when a sent_early_access local broadcast arrives. sendEarlyAccessRequest checks connectivity
 * and then runs SendEarlyAccessTask. On HTTP 200 or 201, that task saves the marker, swaps the
 * views and broadcasts track_user_info.
 */
package app.collab;

import app.util.HeaderUtils;
import app.listeners.ContextMenuClickListener;
import app.api.InteractionApi;
import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.voiceclientsdk.AppConfig;
import config.BrandResolver;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONObject;

public class EarlyAccessFragment extends Fragment {

    /**
     * Set in onCreateView; the task, buildDeviceInfo and onDestroy all use it.
     */
    private Context context;
    /**
     * Source of the login, names, ids and access token read for the request body and its
     * authorization.
     */
    private SharedPreferences prefs;

    private LatoTextView earlyAccessButton;
    private LatoTextView earlyAccessSentText;

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_early_access, container, false);

        LatoTextView titleIntroText = (LatoTextView) view.findViewById(R.id.txt_title_intro);
        earlyAccessButton = (LatoTextView) view.findViewById(R.id.btn_early_access);
        earlyAccessSentText = (LatoTextView) view.findViewById(R.id.txt_early_access_sent);

        context = getContext();
        prefs = HeaderUtils.getPreferences(context);

        String sent_early_access_user = new PreferenceStore(context).getForeverPreferences().getString("has_sent_early_access", "false");
        if (sent_early_access_user.contains("true") && sent_early_access_user.contains(prefs.getString("user_login",""))) {
            earlyAccessButton.setVisibility(View.GONE);
            earlyAccessSentText.setVisibility(View.VISIBLE);
        } else {
            // The click action is bound only while no request is recorded for this login.
            earlyAccessButton.setOnClickListener(new ContextMenuClickListener(this, 13));
        }

        // Registered here and removed in onDestroy, so the receiver stays active for the
        // fragment's whole lifetime, not only while it is resumed.
        LocalBroadcastManager.getInstance(context).registerReceiver(sentReceiver, new IntentFilter("sent_early_access"));
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(sentReceiver);
    }

    /**
     * Sends the request off the main thread behind a progress dialog; doInBackground yields
     * Boolean true only on success, and onPostExecute acts on that value.
     */
    private final class SendEarlyAccessTask extends AsyncTask {
        Dialog progressDialog;

        SendEarlyAccessTask() {
        }

        @Override
        protected final void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the dialog is already
            // showing while the request runs.
            progressDialog = CallDialogs.showProgressDialog(context, "Sending Request.. ");
        }

        @Override
        protected final Object doInBackground(Object[] voids) {
            try {
                // searchRelationships carries the account id and login email taken from
                // preferences.
                JSONObject searchRelationshipsJson = new JSONObject();
                searchRelationshipsJson.put("accountsID", prefs.getString("asset_account_id", ""))
                        .put("email", prefs.getString("user_login", ""));

                JSONObject copypaste = new JSONObject();
                // The copyPasteMap keys are readable labels ending in a space, and Additional
                // information holds the report from buildDeviceInfo, marked up with b and br tags.
                copypaste
                        .put("User Platform ", "Android")
                        .put("Email ID ", prefs.getString("user_login", ""))
                        .put("Business Line already exist ", "No")
                        .put("Additional information ", buildDeviceInfo(EarlyAccessFragment.this));

                JSONObject historyPropertiesJson = new JSONObject();
                historyPropertiesJson.put("copyPasteMap", copypaste);

                JSONObject reqJson = new JSONObject();
                // Request metadata is constant; only searchRelationships and historyProperties
                // vary with the user and device.
                reqJson.put("source", "Answering Service Mobile App")
                        .put("comments", "Business ID Update")
                        .put("department", "0abcfb41-d89d-496f-b397-df31eee51c0d")
                        .put("departmentID", "486a0382-b82c-4c4c-9e15-4051f58eeaba")
                        .put("type", "d2a59f00-d76f-4ca3-a9b4-5322659518eb")
                        .put("generateHistory", true)
                        .put("searchRelationships", searchRelationshipsJson)
                        .put("historyProperties", historyPropertiesJson);

                String reqJsonStr = reqJson.toString();
                new InteractionApi();
                // postJson receives the body and the stored access token, and returns a helper
                // holding the status code and response.
                HttpHelper httpHelper = InteractionApi.postJson(reqJson.toString(), prefs.getString("fullAuth_accessToken", ""));
                String response = httpHelper.getResponseData();

                // Both 200 and 201 count as success; any other status falls through to false, as
                // does any exception.
                if (httpHelper.getResponseStatusCode() == HttpURLConnection.HTTP_OK || httpHelper.getResponseStatusCode() == HttpURLConnection.HTTP_CREATED) {
                    return true;
                }

            } catch (Exception e) {
                // Failures are sent to the crash reporter and logged before the task returns
                // false.
                int code = SentryReporter.defaultCode;
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected final void onPostExecute(Object o) {
            // The cast holds because doInBackground only ever returns true or false.
            Boolean result = (Boolean) o;

            // The dialog is dismissed only if it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result) {
                // The marker stores "true " followed by the login, which is the form the check in
                // onCreateView looks for; commit writes it synchronously.
                new PreferenceStore(context).getForeverPreferences().edit().putString("has_sent_early_access", "true " + prefs.getString("user_login","")).commit();
                earlyAccessButton.setVisibility(View.GONE);
                earlyAccessSentText.setVisibility(View.VISIBLE);

                // track_user_info carries early_access_sent set to true for any local receiver of
                // that action.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("track_user_info").putExtra("early_access_sent", true));
            } else {
                CallDialogs.showToast(context, "Error occurred Please try again");
            }
        }
    }

    /**
     * Builds the report text with the device id, device and model names, OS release and SDK level,
     * the user's email, name and id from preferences, the time zone, and the app version and
     * brand. If the package lookup throws NameNotFoundException, the version and brand lines are
     * left out and the exception is reported.
     */
    static String buildDeviceInfo(EarlyAccessFragment fragment) {
        StringBuilder message = new StringBuilder();
        message.append("============ Device Info ============ <br>");
        message.append("Device ID      - <b>" + Settings.Secure.getString(fragment.context.getContentResolver(), Settings.Secure.ANDROID_ID) + "</b><br>");
        message.append("Device       - <b>" + Build.DEVICE + "</b><br>");
        message.append("Model       - <b>" + Build.MODEL + "</b><br>");
        message.append("Android Sdk Release   - <b>" + Build.VERSION.RELEASE + "</b><br>");
        message.append("Android Sdk Version   - <b>" + Build.VERSION.SDK_INT + "</b><br><br>");

        message.append("============ User Info ============ <br>");
        message.append("Email Id  - <b>" + fragment.prefs.getString("user_login", "") + "</b><br>");
        message.append("User Name  - <b>" + fragment.prefs.getString("first_name", "") + " " +
                fragment.prefs.getString("last_name", "") + "</b><br>");
        message.append("User Id  - <b>" + fragment.prefs.getString("id", "") + "</b><br>");
        // The time zone is the default zone's id as given by Calendar, for example
        // "Europe/London".
        String timeZone = Calendar.getInstance().getTimeZone().getID();
        message.append("TimeZone  - <b>" + timeZone + "</b><br>");

        message.append("============ Application Info ============ <br>");

        try {
            PackageInfo pInfo = fragment.context.getPackageManager().getPackageInfo(fragment.context.getPackageName(), 0);
            String version = pInfo.versionName;
            message.append("Application version  - <b>" + version + "</b><br>");
            // The brand id from AppConfig is passed through BrandResolver before being written.
            message.append("Brand ID  - <b>" + BrandResolver.resolveBrand(new AppConfig(fragment.context).getBrandId()) + "</b><br>");
        } catch (PackageManager.NameNotFoundException e) {
            int code = SentryReporter.defaultCode;
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }

        return message.toString();
    }

    /**
     * Swaps the button for the sent notice when a sent_early_access broadcast arrives; the null
     * and action checks ignore any other intent.
     */
    BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ((intent != null) && (intent.getAction().equals("sent_early_access"))) {
                earlyAccessButton.setVisibility(View.GONE);
                earlyAccessSentText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Starts the task only when an active network is connected, and otherwise only shows a toast.
     * The thread pool executor keeps the task from queueing behind other AsyncTasks on the default
     * serial executor.
     */
    public static void sendEarlyAccessRequest(EarlyAccessFragment fragment) {
        ConnectivityManager cm = (ConnectivityManager) fragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            fragment.new SendEarlyAccessTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            CallDialogs.showToast(fragment.context, "There is no internet connection");
        }
    }
}
