/*
 * Screen that takes a name and an email, validates them, and sends an invitation for that one
 * address on a background task. Two tabs set secondTabSelected, and InviteTask reads that flag on
 * its worker thread to choose between two requests. InviteTask shows a progress dialog that cannot
 * be cancelled, runs the request, then dismisses the dialog, parses the JSON reply and shows a
 * toast. On status 200 or 400 the activity finishes; on any other status it stays open.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;

import app.api.ApiRequests;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import config.ApiEndpoints;
import html.HtmlTextHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMemberActivity extends FragmentActivity {
    EditText nameInput;
    EditText emailInput;
    LinearLayout tabTwo;
    LinearLayout tabOne;
    AppCompatImageView backButton;
    AppCompatImageView tabOneIndicator;
    AppCompatImageView tabTwoIndicator;
    TextView tabOneLabel;
    TextView tabTwoLabel;
    Button inviteButton;
    ChatHelper helper;
    SharedPreferences prefs;
    /**
     * Read by InviteTask on its worker thread to choose the request: false uses
     * ApiRequests.inviteMembers, and true posts straight to ApiEndpoints.INVITE_EMAILS_URL.
     */
    boolean secondTabSelected = false;
    ObjectMapper jsonMapper;
    /**
     * Filled from the "brand_id" preference in onCreate and passed to ApiRequests.inviteMembers;
     * it stays "" if that key is absent.
     */
    String brandId = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same transition pair as the back arrow and the success path.
        overridePendingTransition(2130772019, 2130772025);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558465);

        nameInput = findViewById(R.id.name_input);
        emailInput = findViewById(R.id.email_input);
        tabTwo = findViewById(R.id.llProfile);
        tabOne = findViewById(R.id.llStatus);
        backButton = findViewById(R.id.ivBack);
        tabOneIndicator = findViewById(R.id.ivTabLefSelected);
        tabTwoIndicator = findViewById(R.id.ivTabRightSelected);
        inviteButton = findViewById(R.id.btn_invite);
        tabOneLabel = findViewById(R.id.tvStatus);
        tabTwoLabel = findViewById(R.id.tvProfile);
        helper = new ChatHelper();
        prefs = new PreferenceStore(this).getPreferences();
        jsonMapper = new ObjectMapper();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        brandId = prefs.getString("brand_id","");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               InviteMemberActivity.this.finish();
               overridePendingTransition(2130772019, 2130772025);
            }
        });

        // The two tab listeners mirror each other: the tapped label gets colour 2131100507 and
        // shows its indicator, and the other label gets 2131100511 and hides its indicator.
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabOneLabel.setTextColor(getResources().getColor(2131100507));
                tabTwoLabel.setTextColor(getResources().getColor(2131100511));
                tabOneIndicator.setVisibility(View.VISIBLE);
                tabTwoIndicator.setVisibility(View.GONE);
                secondTabSelected = false;
            }
        });

        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabTwoLabel.setTextColor(getResources().getColor(2131100507));
                tabOneLabel.setTextColor(getResources().getColor(2131100511));
                tabTwoIndicator.setVisibility(View.VISIBLE);
                tabOneIndicator.setVisibility(View.GONE);
                secondTabSelected = true;
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty. The
                // checks run in order (name, email present, email format, network), and the first
                // failure shows a toast and stops.
                String  invitedUserEmail = emailInput.getText().toString().trim();
                String invitedUserName  = nameInput.getText().toString().trim();
                if(invitedUserName.isEmpty()){
                    Toast.makeText(InviteMemberActivity.this, "User Name Should not be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(invitedUserEmail.isEmpty()){
                    Toast.makeText(InviteMemberActivity.this, "Email Should not be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!helper.isValidEmail(invitedUserEmail)){
                    Toast.makeText(InviteMemberActivity.this, "Please Enter a valid email ", Toast.LENGTH_SHORT).show();
                    // Puts the cursor at the trimmed length so the user can fix the address where
                    // it stands.
                    emailInput.setSelection(invitedUserEmail.length());
                    return;
                }
                ConnectivityManager cm =
                        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when no network is active, and that counts as
                // not connected.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if(isConnected) {
                    // Runs on the thread-pool executor, so it does not wait behind other
                    // AsyncTasks on the default serial executor.
                    new InviteTask(invitedUserEmail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    Toast.makeText(InviteMemberActivity.this, "No Internet Available.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Sends one invitation for the email given to the constructor. As an inner class it reads
     * prefs, jsonMapper, brandId and secondTabSelected from the activity.
     */
    final class InviteTask extends AsyncTask<Void, Void, HttpHelper> {
        String email;
        Dialog progressDialog;
        public InviteTask(String email) {
            this.email = email;
        }

        @Override
        protected HttpHelper doInBackground(Void... voids) {
            try {
                // Builds {"emails": [email]}; the set holds the single address.
                HashSet<String> emails = new HashSet<>();
                emails.add(email);
                HashMap<String, HashSet<String>> payload = new HashMap<>();
                payload.put("emails", emails);
                if(secondTabSelected){
                    String auth = prefs.getString("fullAuth_accessToken","");
                    String jsonPayload = jsonMapper.writeValueAsString(emails);
                    HttpHelper request = new HttpHelper();
                    request.setURL(ApiEndpoints.INVITE_EMAILS_URL);
                    request.setRequestMethod(HttpMethod.POST);
                    request.setPayload(jsonPayload);
                    HashMap<String, String> headers = new HashMap<>();
                    // If no token is stored, the header is "Bearer " with nothing after it.
                    headers.put("Authorization", "Bearer " + auth);
                    headers.put("Content-Type", "application/json");
                    request.setHeaders(headers);
                    return HttpRequestHelper.sendRequest(request);
                }
                String auth = prefs.getString("fullAuth_accessToken","");
                // Sends the stored token and account id together with the serialized payload and
                // brandId; the result goes to onPostExecute.
                HttpHelper httpHelper = ApiRequests.inviteMembers(auth, prefs.getString("account_id", ""), jsonMapper.writeValueAsString(payload),brandId);
                return httpHelper;

            } catch (IOException e) {
                // Serialization and request I/O failures end up here. They are reported and give
                // null, so onPostExecute only closes the dialog and shows no message.
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HttpHelper result) {
            super.onPostExecute(result);
            // progressDialog is set in onPreExecute, which AsyncTask always runs on the UI thread
            // before this method.
            progressDialog.dismiss();
            if(result != null) {
                try {
                    // The body is parsed before the status is checked. A non-JSON body at any
                    // status therefore ends in the JSONException handler, with no toast and the
                    // screen left open.
                    JSONObject response = new JSONObject(result.getResponseData());
                    if(result.getResponseStatusCode() == 200){
                        overridePendingTransition(2130772019, 2130772025);
                        JSONObject data = response.optJSONObject("data");
                        if(data != null){
                            JSONArray invitations = data.optJSONArray("invitations");
                            if(invitations != null){
                                // Only the first invitation is read, which matches the single
                                // address sent; its msg is passed through
                                // HtmlTextHelper.formatMessage before it is shown.
                                JSONObject firstInvitation = invitations.optJSONObject(0);
                                if(firstInvitation != null) {
                                    String message = firstInvitation.optString("msg");
                                    if(!TextUtils.isEmpty(message)){
                                        CallDialogs.showToast(InviteMemberActivity.this, HtmlTextHelper.formatMessage(message));
                                    }else{
                                        CallDialogs.showToast(InviteMemberActivity.this, "Successfully Invited");
                                    }
                                }
                            }
                        }
                        // Reached on any 200, even when data, invitations or the first entry is
                        // missing; in that case no toast is shown.
                        InviteMemberActivity.this.finish();

                    }else if(result.getResponseStatusCode() == 400){
                        // For 400 the first error's message is shown. A missing errors array gives
                        // a generic toast, an empty message shows nothing, and the activity
                        // finishes in every case.
                        JSONArray errors = response.optJSONArray("errors");
                        if(errors != null){
                            JSONObject firstError = errors.optJSONObject(0);
                            if(firstError != null){
                                String message = firstError.optString("message");
                                if(!TextUtils.isEmpty(message)){
                                    CallDialogs.showToast(InviteMemberActivity.this, HtmlTextHelper.formatMessage(message));
                                }

                            }
                        }else
                            CallDialogs.showToast(InviteMemberActivity.this, "Unable to invite.");
                        InviteMemberActivity.this.finish();
                    }else{
                        // Any other status keeps the screen open with the typed input, so the user
                        // can try again.
                        CallDialogs.showToast(InviteMemberActivity.this, "Some Error Occurred");
                    }
                } catch (JSONException e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cannot be cancelled, so it stays on screen until onPostExecute dismisses it.
            progressDialog = CallDialogs.showProgressDialog(InviteMemberActivity.this, "Authenticating... ");
            progressDialog.setCancelable(false);
        }
    } 
}
