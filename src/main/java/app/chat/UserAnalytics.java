/*
 * Reads the signed-in user's account fields from the app's private SharedPreferences file, which
 * is named after the package, and forwards them to Firebase Analytics and Crashlytics. The three
 * user methods first check the "user_logged_in" flag. When it is false or missing they do nothing,
 * or return an empty map. logEvent copies a string map into a Bundle for any named analytics
 * event. Nothing here writes preferences, so the keys must already be stored for the user methods
 * to report real values.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class UserAnalytics {

    SharedPreferences prefs;
    Context context;

    public UserAnalytics(Context context) {
        this.context = context;
        String packageName = context.getPackageName();
        // The preferences file is opened once here, and every user method reads this same
        // instance.
        this.prefs = this.context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    public void logEvent(@NonNull String event, @NonNull Map<String, String> params) {
        Bundle eventBundle = new Bundle();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each map entry becomes one string extra under the same key. For example, {"screen":
            // "inbox"} gives a bundle holding screen=inbox.
            eventBundle.putString(key, params.get(key));
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, eventBundle);
    }

    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> userDetails = new HashMap<>();
        SharedPreferences prefs = this.prefs;
        boolean logged_in = prefs.getBoolean("user_logged_in", false);
        // When logged out, an empty map is returned rather than null. Any key that is missing
        // while logged in comes back as an empty string.
        if(logged_in) {
            userDetails.put("user_login", prefs.getString("user_login", ""));
            userDetails.put("brand_id", prefs.getString("brand_id", ""));
            userDetails.put("account_id", prefs.getString("account_id", ""));
            userDetails.put("asset_account_id", prefs.getString("asset_account_id", ""));
        }
        return userDetails;
    }

    // Sets the analytics user id and logs the account details as an event named after that id.
    public void identifyUser(){
        SharedPreferences prefs = this.prefs;
        boolean logged_in = prefs.getBoolean("user_logged_in", false);
        if(logged_in) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this.context);
            analytics.setUserId(prefs.getString("id", ""));
            Bundle userDetails = new Bundle();
            userDetails.putString("user_login", prefs.getString("user_login", ""));
            userDetails.putString("brand_id", prefs.getString("brand_id", ""));
            userDetails.putString("account_id", prefs.getString("account_id", ""));
            userDetails.putString("asset_account_id", prefs.getString("asset_account_id", ""));
            // The stored "id" serves as both the user id set above and the event name.
            analytics.logEvent(prefs.getString("id", ""), userDetails);
        }
    }

    public void updateUserAttributes(){
        SharedPreferences prefs = this.prefs;
        boolean logged_in = prefs.getBoolean("user_logged_in", false);
        if(logged_in) {
            FirebaseCrashlytics crashReporter = FirebaseCrashlytics.getInstance();
            crashReporter.setUserId(prefs.getString("id", ""));
            // Crashlytics also gets first_name and default_account_no, which the analytics event
            // lacks. The "Email" key is filled from user_login.
            crashReporter.setCustomKey("Email", prefs.getString("user_login", ""));
            crashReporter.setCustomKey("Name", prefs.getString("first_name", ""));
            crashReporter.setCustomKey("account_id", prefs.getString("account_id", ""));
            crashReporter.setCustomKey("asset_account_id", prefs.getString("asset_account_id", ""));
            crashReporter.setCustomKey("brand_id", prefs.getString("brand_id", ""));
            crashReporter.setCustomKey("default_account_no", prefs.getString("default_account_no", ""));
        }
    }

}
