/*
 * Lets the user set a new password. The button handler validates the new password, checks it
 * against the confirmation and, when a network is connected, starts PasswordUpdateTask. The task
 * shows a progress dialog and sends the new password as a JSON body in a PUT request. That request
 * carries the stored access token with a Bearer prefix, and only status 200 counts as success. On
 * success the screen shows a toast and finishes; on failure it stays open with an error toast so
 * the user can retry.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import config.ApiEndpoints;
import app.util.HeaderUtils;
import requests.UrlBuilder;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    View confirmPasswordUnderline;
    TextInputEditText confirmPasswordInput;
    TextInputLayout confirmPasswordLayout;
    View newPasswordUnderline;
    TextInputEditText newPasswordInput;
    TextInputLayout newPasswordLayout;

    /**
     * Handles the back icon and the change button by view id; any other id does nothing.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_menu_icon: {
                onBackPressed();
                break;
            }
            case R.id.btn_change_password: {

                // Underlines and errors are reset first so that messages from an earlier attempt
                // do not linger.
                newPasswordUnderline.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,
                        R.drawable.view_gradient_background_gray));
                confirmPasswordUnderline.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,
                        R.drawable.view_gradient_background_gray));
                newPasswordLayout.setError(null);
                confirmPasswordLayout.setError(null);

                // Only the new password is checked against the rules; the confirmation only has to
                // match it.
                if (!isValidPassword(newPasswordInput, newPasswordLayout)) {
                    newPasswordUnderline.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,
                            R.drawable.bg_g_with_red_underline));
                    return;
                }
                // Trimming matters only for the confirmation, because validation already rejects a
                // new password with outer spaces. For example, a confirmation of " abc123 "
                // matches "abc123".
                String newPassword = newPasswordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                if (!newPassword.equals(confirmPassword)) {
                    confirmPasswordUnderline.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,
                            R.drawable.bg_g_with_red_underline));
                    confirmPasswordLayout.setError("Confirm password must be same as the new password entered");
                    return;
                }
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Without an active, connected network no request is made, and a toast says why.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    new PasswordUpdateTask(newPassword).execute();
                } else {
                    Toast.makeText(ChangePasswordActivity.this,
                            "There is no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Shows the first failed rule on the layout, or on the input when there is no layout
    private boolean isValidPassword(TextInputEditText input, TextInputLayout layout) {
        // Rules are checked in order and only the first failure is reported. For example, "
        // abc123" fails the space rule, "abc12" the length rule, "abcdef" the digit rule and
        // "123456" the letter rule.
        String password = input.getText().toString();
        String trimmedPassword = input.getText().toString().trim();
        String error;
        if (password.length() != trimmedPassword.length()) {
            error = "Password can't start or end with a blank space";
        } else if (trimmedPassword.length() < 6) {
            error = "Password must contain at least 6 characters";
        } else if (!Pattern.compile(".*[0-9].*").matcher(trimmedPassword).matches()) {
            error = "Password must contain at least 1 number";
        } else if (!Pattern.compile(".*[a-zA-Z].*").matcher(trimmedPassword).matches()) {
            error = "Password must contain at least 1 letter";
        } else {
            return true;
        }
        if (layout != null) {
            layout.setError(error);
        } else {
            input.setError(error);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        newPasswordInput = findViewById(R.id.new_password_input);
        confirmPasswordInput = findViewById(R.id.confirm_password_input);
        newPasswordUnderline = findViewById(R.id.view_new_password);
        confirmPasswordUnderline = findViewById(R.id.view_confirm);
        newPasswordLayout = findViewById(R.id.layout_new_password);
        confirmPasswordLayout = findViewById(R.id.layout_confirm);
    }


    /**
     * Runs one update request and owns its progress dialog; the result is true only on a 200
     * response.
     */
    private final class PasswordUpdateTask extends AsyncTask<Void, Void, Boolean> {
        String newPassword;
        Dialog progressDialog;

        public PasswordUpdateTask(String newPassword) {
            this.newPassword = newPassword;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            PreferenceStore preferenceStore = new PreferenceStore(ChangePasswordActivity.this);
            SharedPreferences prefs = preferenceStore.getPreferences();
            // Defaults to an empty string when no token is stored.
            String accessToken = prefs.getString("fullAuth_accessToken", "");
            String newPassword = this.newPassword;
            HttpHelper httpHelper = new HttpHelper();
            UrlBuilder.setUrl(new StringBuilder(), ApiEndpoints.API_BASE_URL, "/pwd/reset", httpHelper);
            httpHelper.setRequestMethod(HttpMethod.PUT);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            HeaderUtils.putPrefixed("Bearer ", accessToken, headers, "Authorization");
            httpHelper.setHeaders(headers);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("newPassword", newPassword);
                httpHelper.setPayload(jsonObject.toString());
                httpHelper = HttpRequestHelper.sendRequest(httpHelper);
            } catch (IOException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
            }
            return httpHelper.getResponseStatusCode() == 200;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CallDialogs.showProgressDialog(ChangePasswordActivity.this, "Updating Password...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before either toast, and only a successful update finishes
            // the activity.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                Toast.makeText(ChangePasswordActivity.this,"Password Updated Successfully",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ChangePasswordActivity.this,"Password Update failed. Please try later.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
