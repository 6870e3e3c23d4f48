/*
 * Handles a reply typed into a chat notification. onReceive first clears the notification
 * bookkeeping for the conversation and cancels either that notification or all of them. It then
 * reads the inline reply text, checks that sync has finished and that a network is connected, and
 * starts SendReplyTask with the stored account id and access token. The task posts the message on
 * a thread pool and reports success or failure as a toast, using the context saved by onReceive.
 */
package com.dalsanix.anywhereworks.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BaseBundle;

import androidx.core.app.RemoteInput;

import app.api.ApiRequests;
import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;

import com.dalsanix.anywhereworks.http.HttpHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AWNotificationReplyReceiver extends BroadcastReceiver {
    /**
     * Saved in onReceive so the task's onPostExecute can show its toast.
     */
    Context context;

    /**
     * Sends one reply off the main thread. The result is true only when the server answers 200 and
     * its JSON body has "ok" set to true.
     */
    final class SendReplyTask extends AsyncTask<Void, Void, Boolean> {
        String replyText;
        String chatType;
        String conversationId;
        String accessToken;
        String accountId;

        public SendReplyTask(String accessToken, String accountId, String conversationId, String chatType, String replyText) {
            this.replyText = replyText;
            this.chatType = chatType;
            this.conversationId = conversationId;
            this.accessToken = accessToken;
            this.accountId = accountId;
        }

        @Override
        protected final Boolean doInBackground(Void[] voidArr) {
            try {
                HttpHelper httpHelper = ApiRequests.sendMessage(accessToken, accountId, conversationId, chatType, replyText);
                if (httpHelper.getResponseStatusCode() == 200) {
                    // getBoolean throws JSONException when "ok" is missing or not a boolean, which
                    // ends in false below.
                    return Boolean.valueOf(new JSONObject(httpHelper.getResponseData()).getBoolean("ok"));
                }
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            // Non-200 statuses, I/O errors and malformed JSON all lead here and give false.
            return false;
        }

        @Override
        protected final void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
            if (sent) {
                CallDialogs.showToast(context, "Message sent successfully");
            } else {
                CallDialogs.showToast(context, "Something went wrong");
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.context = context;
        boolean containsKey;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            // A positive count, including Integer.MAX_VALUE when nothing could be cleared, cancels
            // just this notification. A result of 0, which comes from the id "all" or from
            // removing the last stored conversation, cancels every notification posted by the app.
            if (new AWNotificationClearReceiver().clearNotifications(context, intent.getExtras().getString("aw_notification_conv_id", "")) > 0) {
                // A missing "notification_id" extra gives -1.
                notificationManager.cancel(intent.getIntExtra("notification_id", -1));
            } else {
                notificationManager.cancelAll();
            }

            // Null when the intent carries no RemoteInput results; then only the clearing above
            // takes place.
            BaseBundle resultsFromIntent = RemoteInput.getResultsFromIntent(intent);
            if (resultsFromIntent != null) {
                if (resultsFromIntent.containsKey("remote_reply_key")) {
                    containsKey = true;
                } else {
                    containsKey = false;
                }
                if (containsKey) {
                    // Replies are sent only once the app has finished a sync; otherwise the user
                    // is told to open the app.
                    if (new PreferenceStore(this.context).getPreferences().getBoolean("sync_completed", false)) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");

                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // With no active network, or one that is not connected, the method stops
                        // here before any request is made.
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            CallDialogs.showToast(this.context, "There is no internet connection");
                            return;
                        }

                        SharedPreferences preferences = new PreferenceStore(context).getPreferences();
                        String accountId = preferences.getString("account_id", "");
                        String accessToken = preferences.getString("fullAuth_accessToken", "");
                        String conversationId = intent.getExtras().getString("aw_notification_conv_id", "");
                        String chatType = intent.getExtras().getString("aw_notification_chat_type", "");
                        String replyKey = "remote_reply_key";
                        if (resultsFromIntent.containsKey(replyKey)) {
                            // The reply is read as a String, and "undefined" is sent when the
                            // value is absent or not a String. THREAD_POOL_EXECUTOR runs the task
                            // alongside other AsyncTasks instead of queuing it on the serial
                            // default executor.
                            new SendReplyTask(accessToken, accountId, conversationId, chatType, resultsFromIntent.getString(replyKey, "undefined")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                    } else {
                        CallDialogs.showToast(this.context, "App requires Re-Syncing. Please open the app to continue");
                    }
                }
            }
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
    }
}
