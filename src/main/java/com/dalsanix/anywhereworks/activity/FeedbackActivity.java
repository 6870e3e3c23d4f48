/*
 * Sends free-text in-app feedback. A submit click rejects blank or whitespace-only text and a
 * missing connection, logs a Branding Feedback analytics event, then SendFeedbackTask posts the
 * text with the app version and device time zone. When the server reports success, a toast is
 * shown and PostEventTask posts an IN_APP_FEEDBACK event built by buildFeedbackPayload before the
 * screen finishes. Otherwise an error toast appears and the screen stays open.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.api.InteractionApi;
import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.UserAnalytics;

import config.BrandResolver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    public static final int defaultCode;
    SharedPreferences prefs;
    AppCompatImageView backButton;
    LatoEditText feedbackInput;
    LatoTextView submitButton;

    static {
        defaultCode = 0;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(2130772019, 2130772025);
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558458);
        backButton = (AppCompatImageView) findViewById(R.id.id_back_button);
        feedbackInput = (LatoEditText) findViewById(R.id.id_feedback_text);
        submitButton = (LatoTextView) findViewById(R.id.id_submit);
        feedbackInput.requestFocus();
        prefs = new PreferenceStore(this).getPreferences();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity feedbackActivity = FeedbackActivity.this;
                if (!feedbackActivity.feedbackInput.getText().toString().equalsIgnoreCase("")) {
                    // The trimmed check also rejects whitespace-only text such as "   ". Both
                    // failed checks fall through to the same "Enter some text" toast.
                    if (!feedbackActivity.feedbackInput.getText().toString().trim().equals("")) {
                        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; a null
                        // active network counts as offline.
                        ConnectivityManager cm = (ConnectivityManager) feedbackActivity.getSystemService("connectivity");
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo == null || !networkInfo.isConnected()) {
                            CallDialogs.showToast(feedbackActivity, "There is no internet connection");
                            return;
                        } else {
                            HashMap details = new UserAnalytics(feedbackActivity).getUserDetails();
                            new UserAnalytics(feedbackActivity).logEvent("Branding Feedback", details);
                            feedbackActivity.new SendFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                    }
                }
                CallDialogs.showToast(feedbackActivity, "Enter some text");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity feedbackActivity = FeedbackActivity.this;
                feedbackActivity.finish();
                feedbackActivity.overridePendingTransition(2130772019, 2130772025);
            }
        });
    }

    /**
     * Builds the event body with projectId resolved from brand_id through BrandResolver, the user
     * id and the event name. If building throws, the error is logged and the fields set so far are
     * still returned, never null.
     */
    static String buildFeedbackPayload(FeedbackActivity dst) {
        JSONObject payload = new JSONObject();
        try {
            String brandId = dst.prefs.getString("brand_id", "");
            JSONObject eventPayload = new JSONObject();
            eventPayload.put("name", "IN_APP_FEEDBACK");
            payload.put("projectId", BrandResolver.getProjectId(brandId));
            payload.put("userId", dst.prefs.getString("id", ""));
            payload.put("event", eventPayload);
            payload.toString();
        } catch (Exception ex) {
            int defaultCode2 = SentryReporter.defaultCode;
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * Posts the feedback text and resolves to whether the server accepted it; onPostExecute acts
     * on that flag.
     */
    final class SendFeedbackTask extends AsyncTask<Void, Void, Boolean> {
        Dialog dialog;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            dialog = CallDialogs.showProgressDialog(FeedbackActivity.this, "Sending...");
        }

        @Override
        protected final Boolean doInBackground(Void... voids) {
            // Stays false unless the server answers 200 with success true. A missing success field
            // throws JSONException, which also yields false.
            Boolean result = Boolean.valueOf(false);
            String selectedAccType = prefs.getString("selected_acc_type", "");
            String defaultAccountNo = "";
            if (selectedAccType.equalsIgnoreCase("All Accounts")) {
                defaultAccountNo = prefs.getString("default_account_no", "");
            } else {
                defaultAccountNo = prefs.getString("selected_acc_type", "");
            }
            try {
                String accessToken = prefs.getString("fullAuth_accessToken", "");
                new HttpHelper();
                JSONObject payload = new JSONObject();
                JSONObject addnl = new JSONObject();
                addnl.put("appVersion", "1.0.0.20260114");
                addnl.put("timeZone", TimeZone.getDefault().getID());
                // Trimmed before sending, matching the submit check.
                payload.put("feedbackText", feedbackInput.getText().toString().trim());
                payload.put("category", "SUGGESTION");
                payload.put("additionalInfo", addnl);
                int code = FeedbackActivity.defaultCode;
                payload.toString();
                new InteractionApi();
                // Sent with the token from fullAuth_accessToken and the asset_account_id
                // preference.
                HttpHelper helper = InteractionApi.postMobileRequest(payload.toString(), accessToken, prefs.getString("asset_account_id", ""));
                if (helper.getResponseStatusCode() == 200) {
                    JSONObject response = new JSONObject(helper.getResponseData());
                    return Boolean.valueOf(response.getBoolean("success"));
                }
            } catch (JSONException e) {
                int defaultCode2 = SentryReporter.defaultCode;
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (Exception e) {
                int defaultCode2 = SentryReporter.defaultCode;
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success.booleanValue()) {
                CallDialogs.showToast(FeedbackActivity.this, "Feedback sent successfully");
                FeedbackActivity dst = FeedbackActivity.this;
                // The event is posted on the default serial executor only after the feedback
                // succeeded; nothing reads its result.
                dst.new PostEventTask().execute(new Void[0]);
                dst.finish();
                dst.overridePendingTransition(2130772019, 2130772025);
                return;
            }
            CallDialogs.showToast(FeedbackActivity.this, "Something went wrong");
        }
    }

    /**
     * Posts the IN_APP_FEEDBACK event and returns null. Only IOExceptions are caught, and they are
     * reported to Sentry.
     */
    private final class PostEventTask extends AsyncTask<Void, Void, Object> {
        PostEventTask() {
        }

        @Override
        protected final Object doInBackground(Void... voids) {
            FeedbackActivity dst = FeedbackActivity.this;
            try {
                String payload = FeedbackActivity.buildFeedbackPayload(dst);
                String accessToken = dst.prefs.getString("fullAuth_accessToken", "");
                new InteractionApi();
                HttpHelper response = InteractionApi.postServerToken(payload, accessToken, true);
                new ObjectMapper().writeValueAsString(response);
                response.getResponseData();
            } catch (IOException ex) {
                int defaultCode2 = SentryReporter.defaultCode;
                SentryReporter.SentryEvents.captureException(ex);
                ex.printStackTrace();
            }
            return null;
        }
    }
}
