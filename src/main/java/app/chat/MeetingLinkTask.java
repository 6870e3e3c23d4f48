/*
 * Requests a meeting appointment on a background thread and passes the resulting meetingUri to a
 * callback on the UI thread. onPreExecute shows a progress dialog, doInBackground calls
 * ApiRequests.createAppointment with stored account data, and onPostExecute parses the reply and
 * dismisses the dialog. The code depends on AsyncTask's call order, because progressDialog is only
 * set in onPreExecute and onPostExecute reads it.
 */
package app.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiRequests;
import app.listener.MeetingLinkCallback;
import app.chat.ServerClock;

import com.dalsanix.anywhereworks.http.HttpHelper;

import org.json.JSONObject;

public final class MeetingLinkTask extends AsyncTask<Void, Void, Object> {
    Context context;
    Dialog progressDialog;
    MeetingLinkCallback callback;
    SharedPreferences preferences;

    public MeetingLinkTask(AppCompatActivity activity, MeetingLinkCallback interfaceCallback) {
        this.context = activity;
        this.preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        this.callback = interfaceCallback;
    }

    @Override
    protected final HttpHelper doInBackground(Void[] voidArr) {
        SharedPreferences sharedPref = this.preferences;
        try {
            String account_id = sharedPref.getString("account_id", "");
            String user_id = sharedPref.getString("id", "");
            String callerUri = sharedPref.getString("brand_id", "");
            // The timestamp is the server clock reading minus the stored time_diff offset, which
            // is 0 when unset. For example, a reading of 1,000,000 with time_diff 2,000 gives
            // 998,000.
            long uts = ServerClock.getInstance().currentTimeMillis() - context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong("time_diff", 0L);
            return ApiRequests.createAppointment(account_id, user_id, callerUri, uts, sharedPref.getString("fullAuth_accessToken", ""));
        } catch (Exception e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
            // Returning null sends onPostExecute down the error-toast path.
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HttpHelper httpHelper = (HttpHelper) obj;
        super.onPostExecute(httpHelper);
        try {
            // A null helper from a background failure, or any status other than 200, shows a toast
            // instead of calling back.
            if (httpHelper == null || httpHelper.getResponseStatusCode() != 200) {
                CallDialogs.showToast(this.context, "Something went wrong");
            } else {
                JSONObject data = new JSONObject(httpHelper.getResponseData()).getJSONObject("data");
                String meetingUri = data.getString("meetingUri");
                // An empty meetingUri skips the callback without a toast, but the dialog is still
                // dismissed below.
                if (!meetingUri.isEmpty()) {
                    callback.onMeetingLink(meetingUri);
                }
            }
            this.progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            SentryReporter.ErrorReporter.report(e);
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            CallDialogs.showToast(this.context, "Something went wrong");
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = CallDialogs.showProgressDialog(this.context, "Sending meeting link");
    }
}
