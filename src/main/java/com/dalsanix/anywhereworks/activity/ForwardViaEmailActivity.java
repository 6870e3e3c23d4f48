/*
 * Forwards one interaction by email. onCreate wires the inputs, prefills the subject from the
 * "customer_name" extra and keeps the send label's color in step with whether the email and
 * message fields hold text. sendEmail checks those fields and connectivity before starting
 * ForwardEmailTask. The task builds a JSON request from the inputs and stored preferences and
 * posts it; on a 200 reply it saves the returned notes locally and flags the interaction as
 * locally updated. Its post-execute step reports the outcome by toast and analytics and, on
 * success, closes the screen.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;

import app.api.InteractionApi;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.sync.InteractionParser;
import app.listeners.ContextMenuClickListener;
import app.listeners.DispatchClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for forwarding one interaction by email. The result is RESULT_OK after a successful
 * send and 0 when the user backs out.
 */
public class ForwardViaEmailActivity extends AppCompatActivity {

    public static final int NO_FLAGS = 0;
    /**
     * Preference store read for brand, sender and auth values when the request is built, and
     * written after a successful send.
     */
    SharedPreferences prefs;
    private LatoEditText emailInput;
    private LatoEditText subjectInput;
    private LatoEditText messageInput;
    private LatoTextView sendButton;
    private SwitchCompat includeNotesSwitch;
    /**
     * Interaction being forwarded, taken from the "interactionID" extra; stays null when the
     * launching intent carries no extras.
     */
    String interactionId;
    /**
     * Mirrors the include-notes switch and is read by the background task while it builds the
     * request, so the value at send time is what gets sent.
     */
    private boolean includeClientNotes = false;
    ChatHelper messageHelper=new ChatHelper();
    CallDialogs uiUtils = new CallDialogs();
    /**
     * Assigned only in the ForwardEmailTask constructor, so it is set before any onPostExecute
     * that uses it.
     */
    AnalyticsTracker analytics;

    /**
     * Runs the send checks in order: both fields non-empty as typed, trimmed email non-empty,
     * email valid per ChatHelper, trimmed message non-empty, then an active connection. Each
     * failed later check shows a toast and stops, while a failed first check returns with no
     * feedback. Example: an email of three spaces passes areFieldsFilled, trims to an empty string
     * and gets the "Enter Email id" toast.
     */
    public static void sendEmail(ForwardViaEmailActivity forwardViaEmailActivity) {

        if (forwardViaEmailActivity.areFieldsFilled()) {
            String email = forwardViaEmailActivity.emailInput.getText().toString().trim();
            String message = forwardViaEmailActivity.messageInput.getText().toString().trim();

            if (TextUtils.isEmpty(email)) {
                CallDialogs.showToast(forwardViaEmailActivity, "Enter Email id");
                return;
            }
            if (!forwardViaEmailActivity.messageHelper.isValidEmail(email))   {
                CallDialogs.showToast(forwardViaEmailActivity, "Invalid Email Id");
                return;
            }

            if (TextUtils.isEmpty(message)) {
                CallDialogs.showToast(forwardViaEmailActivity, "Enter Message");
                return;
            }

            // Only a connected active network starts the task; a null NetworkInfo means there is
            // no network at all.
            ConnectivityManager conman = (ConnectivityManager) forwardViaEmailActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conman.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {

                // Runs on the shared thread pool, so it does not queue behind other AsyncTasks on
                // the default serial executor.
                forwardViaEmailActivity.new ForwardEmailTask(email, message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                CallDialogs.showToast(forwardViaEmailActivity, "There is no internet connection");

            }
        }
    }

    /**
     * Checks the raw, untrimmed text, so whitespace-only input counts as filled here; sendEmail
     * applies the trimmed checks afterwards.
     */
    private boolean areFieldsFilled() {
        return !emailInput.getText().toString().isEmpty() && !messageInput.getText().toString().isEmpty();
    }


    @Override
    public final void onBackPressed() {
        this.emailInput.clearFocus();
        setResult(NO_FLAGS);
        finish();

        // Replaces the default exit transition with the backward slide; it has to follow finish to
        // apply to this exit.
        overridePendingTransition(R.anim.activity_backward_animation_from_left_to_right, R.anim.activity_backward_animation_exit_from_left_to_right);

    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_email);


        this.emailInput = (LatoEditText) this.findViewById(R.id.email_input);
        this.subjectInput = (LatoEditText) this.findViewById(R.id.subject);
        this.messageInput = (LatoEditText) this.findViewById(R.id.message_input);
        this.sendButton = (LatoTextView) this.findViewById(R.id.send_button);
        this.includeNotesSwitch = (SwitchCompat) this.findViewById(R.id.includeNotesSwitch);
        prefs = new PreferenceStore(this).getPreferences();
        // Gives the email field initial focus so it receives the first input.
        this.emailInput.requestFocus();

        findViewById(R.id.backForwardViaEmail).setOnClickListener(new DispatchClickListener(ForwardViaEmailActivity.this, 7));
        // Extras are read only when the intent has any; otherwise interactionId stays null and the
        // subject field keeps its layout text.
        if (this.getIntent().getExtras() != null) {
            this.interactionId = this.getIntent().getStringExtra("interactionID");
            this.getIntent().getStringExtra("label_id");
            // The customer name becomes the default subject, which the user can edit before
            // sending.
            String subject = this.getIntent().getStringExtra("customer_name");
            this.subjectInput.setText(subject);
        }

        this.sendButton.setOnClickListener(new ContextMenuClickListener(ForwardViaEmailActivity.this, 7));
        includeNotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeClientNotes = isChecked;
            }
        });

        // Both watchers recheck both fields, so editing either one updates the send label:
        // R.color.color_3279db when both are non-empty, R.color.color_8391A1 otherwise.
        this.emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (areFieldsFilled()) {
                    sendButton.setTextColor(getResources().getColor(R.color.color_3279db));
                } else {
                    sendButton.setTextColor(ForwardViaEmailActivity.this.getResources().getColor(R.color.color_8391A1));
                }
            }
        });
        this.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (areFieldsFilled()) {
                    sendButton.setTextColor(getResources().getColor(R.color.color_3279db));
                } else {
                    sendButton.setTextColor(ForwardViaEmailActivity.this.getResources().getColor(R.color.color_8391A1));
                }
            }
        });
    }

    /**
     * Posts the forward request off the main thread and shows a progress dialog while it runs. It
     * returns true only for an HTTP 200 reply whose body parses and whose notes are saved.
     */
    private final class ForwardEmailTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        Dialog progressDialog;
        String email;
        /**
         * The message text, which is sent under the "feedback" key.
         */
        String feedback;

        public ForwardEmailTask(String email, String feedback) {

            analytics =AnalyticsTracker.getInstance(ForwardViaEmailActivity.this);
            this.email = email;
            this.feedback = feedback;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            // Builds a body shaped as {brandId, interactions:[{interactionId,
            // includeClientNotes}], email:[address], feedback, subject, senderInfo:{firstName,
            // lastName, Email}}; preference values missing from storage are sent as empty strings.
            JSONObject mainObject;
            try {
                mainObject = new JSONObject();
                mainObject.put("brandId", prefs.getString("brand_id",""));
                JSONObject interactionObject = new JSONObject();
                interactionObject.put("interactionId", interactionId);
                interactionObject.put("includeClientNotes", includeClientNotes);
                JSONArray interactionArray = new JSONArray();
                interactionArray.put(interactionObject);
                mainObject.put("interactions", interactionArray);
                mainObject.put("email", new JSONArray(Collections.singletonList(email)));
                mainObject.put("feedback", feedback);
                mainObject.put("subject", subjectInput.getText().toString().trim());


                JSONObject senderObject = new JSONObject();
                senderObject.put("firstName", prefs.getString("first_name", ""));
                senderObject.put("lastName", prefs.getString("last_name", ""));
                senderObject.put("Email", prefs.getString("user_login", ""));
                mainObject.put("senderInfo", senderObject);
                InteractionApi interactionApi = new InteractionApi();
                // Posts with the stored access token and account id, using empty strings when
                // either is missing.
                HttpHelper httpHelper = InteractionApi.postUniquePin(prefs.getString("fullAuth_accessToken", ""), prefs.getString("asset_account_id", ""), mainObject.toString());
                // Only status 200 counts as success; any other code returns false without reading
                // the body.
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject myResponse = new JSONObject(httpHelper.getResponseData());
                    ObjectMapper  objectMapper = new ObjectMapper();
                    // The reply's "data" array is parsed as notes for this interaction and stored
                    // locally; a reply without that array throws and ends in false.
                    JSONArray notesListJson = myResponse.getJSONArray("data");
                    ArrayList notes = InteractionParser.parseNotes(interactionId, notesListJson);
                    InteractionNoteDatabase noteDatabase = new InteractionNoteDatabase(ForwardViaEmailActivity.this);
                    noteDatabase.saveNotes(notes);
                    // Records that a note was added and which interaction changed; apply writes to
                    // storage asynchronously.
                    prefs.edit().putBoolean("is_note_added", true).putString("LOCALLY_UPDATED_INTERACTION_ID", interactionId).apply();
                    return true;
                }

                return false;
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = uiUtils.showProgressDialog(ForwardViaEmailActivity.this, "Forwarding via Email...");
        }

        /**
         * Runs on the main thread after the request. On success it toasts, logs a Success event,
         * sets RESULT_OK and closes; on failure it toasts, logs Failure and leaves the form filled
         * so the user can retry.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            if (result) {
                CallDialogs.showToast(ForwardViaEmailActivity.this, "Email Forwarded Successfully");
                analytics.sendEvent( "Forward Message Email", "From Message Detail" , "Success");
                ForwardViaEmailActivity.this.setResult(RESULT_OK);
                ForwardViaEmailActivity.this.finish();
            } else {
                CallDialogs.showToast(ForwardViaEmailActivity.this, "Something went wrong");
                analytics.sendEvent( "Forward Message Email", "From Message Detail" , "Failure");
            }

        }
    }
}
