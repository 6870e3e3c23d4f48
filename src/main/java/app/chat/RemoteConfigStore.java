/*
 * Pulls values from Firebase Remote Config and copies them into two preference stores. The
 * package-named app preferences get feature flags, brand options and the update version; encrypted
 * preferences get API keys and the OAuth client credentials that AuthSession reads. The
 * constructor sets up both stores, their editors and the remote config client, and
 * fetchAndActivate starts a fetch whose completion goes to ActionCallback. The static
 * applyRemoteConfig reads every value and runs the apply steps in a fixed order; each step writes
 * only when its key is present, so a missing key leaves earlier stored values in place.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.AndroidCredentialsConfigJDO;
import com.dalsanix.anywhereworks.object.AppConfigJDO;
import com.dalsanix.anywhereworks.object.SmsBlockJDO;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ActionCallback;
import config.ApiEndpoints;

public final class RemoteConfigStore {
    /**
     * The editors are created once in the constructor and reused for every write; each put is
     * followed by apply, which saves in the background.
     */
    SharedPreferences.Editor secretPrefsEditor;
    SharedPreferences appPrefs;
    FirebaseRemoteConfig remoteConfig;
    SharedPreferences secretPrefs;
    SharedPreferences.Editor appPrefsEditor;

    public RemoteConfigStore(Context context) {
        appPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        appPrefsEditor = appPrefs.edit();
        secretPrefs = new EncryptedPrefsProvider(context).getEncryptedPrefs();
        secretPrefsEditor = secretPrefs.edit();

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // A five-second minimum fetch interval lets repeated fetches get fresh values once five
        // seconds have passed, rather than the cached ones.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(5L)
                .build();

        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
        remoteConfig.ensureInitialized();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
    }

    /**
     * Starts a fetch-and-activate whose outcome ActionCallback handles asynchronously, built with
     * this store and the value 10, so no values are applied by the time this method returns.
     */
    public final void fetchAndActivate() {
        Task<Boolean> task = remoteConfig.fetchAndActivate();
        ((Task) task).addOnCompleteListener(new ActionCallback(this, 10));
    }

    /**
     * Applies the fetched values in order: credentials, app flags, referral flag, forced-update
     * version, SMS options. Referral and SMS parse errors are rethrown as RuntimeException and
     * reach the outer catch, which reports them. A bad referral array therefore also skips the
     * update-version and SMS steps, while bad update JSON is caught locally and the SMS step still
     * runs.
     */
    public static void applyRemoteConfig(RemoteConfigStore remoteConfig) {
        try {

            Map<String, FirebaseRemoteConfigValue> stringfMap = remoteConfig.remoteConfig.getAll();

            remoteConfig.applyCredentials(stringfMap);
            remoteConfig.applyAppConfig(stringfMap);
            remoteConfig.applyReferralConfig(stringfMap);

            try {
                int u_config_versionCode;
                if (stringfMap.get("WellReceived_IAU") != null) {

                    // The value must be a JSON object with a numeric Version: {"Version": 42}
                    // stores 42 as force_update_version, while a missing Version throws
                    // JSONException and nothing is stored.
                    String app_version_config = stringfMap.get("WellReceived_IAU").asString();
                    JSONObject appConfig = new JSONObject(app_version_config);
                    u_config_versionCode = appConfig.getInt("Version");
                    remoteConfig.appPrefsEditor.putInt("force_update_version",
                            u_config_versionCode).apply();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            remoteConfig.applySmsBlockConfig(stringfMap);

        } catch (Exception e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        }
    }


    /**
     * Maps the wellreceived JSON onto AppConfigJDO with Jackson and copies each flag into app
     * preferences. The server client ID goes to encrypted preferences instead, for the one-tap
     * login in AuthSession. Parsing happens before any write, so malformed JSON is reported and
     * leaves every stored flag as it was.
     */
    private void applyAppConfig(Map<String, FirebaseRemoteConfigValue> stringfMap) {
        SharedPreferences.Editor editor = appPrefsEditor;
        try {
            if (stringfMap.get("wellreceived") != null) {

                AppConfigJDO appConfigJDO = new ObjectMapper().readValue(stringfMap.get("wellreceived").asString(), AppConfigJDO.class);
                editor.putBoolean("is_inbox_enabled", appConfigJDO.getInboxEnabled()).apply();
                editor.putBoolean("is_chat_enabled", appConfigJDO.getChatEnabled()).apply();
                editor.putBoolean("is_phone_enabled", appConfigJDO.getPhoneEnabled()).apply();
                editor.putBoolean("is_more_enabled", appConfigJDO.getMoreEnabled()).apply();
                editor.putBoolean("is_update_enabled", appConfigJDO.getUpdateEnabled()).apply();
                editor.putBoolean("is_customer_enabled", appConfigJDO.getCustomerEnabled()).apply();
                editor.putBoolean("is_reminder_enabled", appConfigJDO.getReminderEnabled()).apply();
                editor.putBoolean("is_sentry_enabled", appConfigJDO.getSentryEnabled()).apply();
                editor.putBoolean("is_forward_sms_enabled", appConfigJDO.getForwardSmsEnabled()).apply();
                editor.putBoolean("is_invite_people_enabled", appConfigJDO.getInvitePeopleEnabled()).apply();
                editor.putBoolean("is_smart_look_enabled", appConfigJDO.getSmartLookEnabled()).apply();
                editor.putInt("call_recorder_expiry_days", appConfigJDO.getCall_recording_duration()).apply();
                editor.putBoolean("is_publish_status_event_enabled", appConfigJDO.getPublishStatusEventEnabled()).apply();
                editor.putBoolean("credential_manager_fallback_enabled", appConfigJDO.getCredentialManagerFallBackFlowEnabled())
                        .apply();
                editor.putBoolean("is_call_transcript_enabled_in_rc",
                        appConfigJDO.getCallTranscriptEnabled()).apply();
                // Stored under the exact key spelling that AuthSession.authenticate reads.
                secretPrefsEditor.putString("sever_client_id", appConfigJDO.getServerClientID()).apply();
                stringfMap.get("wellreceived").asString();

            }

        } catch (IOException e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Sets is_refer_a_friend_enabled for the stored brand_id from the RAF_Brands array. The first
     * entry that matches the brand with RAF_enabled true writes true and stops, and each entry
     * checked before it writes false. Example: [{A, true}, {B, false}] with brand B writes false
     * twice; with brand A it writes true once. An empty array writes nothing, and an entry lacking
     * brandId or RAF_enabled throws.
     */
    private void applyReferralConfig(Map<String, FirebaseRemoteConfigValue> stringfMap) {
        SharedPreferences.Editor editor = appPrefsEditor;
        try {
            if (stringfMap.get("RAF_Brands") != null) {

                String referralConfig = stringfMap.get("RAF_Brands").asString();
                JSONArray referralArray = new JSONArray(referralConfig);
                for (int i = 0; i < referralArray.length(); i++) {
                    JSONObject referralObject = referralArray.getJSONObject(i);
                    if (referralObject.getString("brandId").equals(appPrefs.getString("brand_id", ""))
                            && referralObject.getBoolean("RAF_enabled")) {
                        editor.putBoolean("is_refer_a_friend_enabled", true).apply();
                        break;
                    } else {
                        editor.putBoolean("is_refer_a_friend_enabled", false).apply();
                    }
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Looks up the stored brand_id as a key of the SMS_Outbound_Option object. When present, that
     * brand's object is mapped onto SmsBlockJDO, and the blocked flag, register link and
     * description are saved in one apply. A brand not listed leaves the previous values untouched,
     * and parse errors are rethrown unchecked to applyRemoteConfig's catch.
     */
    private void applySmsBlockConfig(Map<String, FirebaseRemoteConfigValue> stringfMap) {
        SharedPreferences sharedPreferences = appPrefs;
        try {
            if (stringfMap.get("SMS_Outbound_Option") != null) {
                String brandIdJSONDecode = stringfMap.get("SMS_Outbound_Option").asString();
                JSONObject jsonObject = new JSONObject(brandIdJSONDecode);
                if (jsonObject.has(sharedPreferences.getString("brand_id", ""))) {
                    JSONObject brandObject = jsonObject.getJSONObject(sharedPreferences.getString("brand_id", ""));

                    try {

                        SmsBlockJDO smsBlockJDO = new ObjectMapper().readValue(brandObject.toString(), SmsBlockJDO.class);
                        appPrefsEditor.putBoolean("is_sms_blocked_for_this_brand", smsBlockJDO.getSmsBlocked())
                                .putString("register_link", smsBlockJDO.getRegisterLink())
                                .putString("register_phone_description", smsBlockJDO.getDescription())
                                .apply();

                        smsBlockJDO.getDescription();

                    } catch (JsonProcessingException e) {
                        throw new RuntimeException(e);
                    }

                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Copies the AndroidCredentials JSON into encrypted preferences, including the auth domain,
     * client ID and secret that AuthSession uses to build its OAuth clients. Parsing comes first,
     * so a malformed value is reported before anything is written.
     */
    private void applyCredentials(Map<String, FirebaseRemoteConfigValue> stringfMap) {

        SharedPreferences.Editor editor = secretPrefsEditor;

        try {

            // CHECK ENVIORNMENT
            boolean isProduction = false;
            if (ApiEndpoints.environment == ApiEndpoints.AppConstantKeys.LIVE) {
                isProduction = true;
            }
            FirebaseRemoteConfigValue remoteConfig = stringfMap.get("AndroidCredentials");
            if (remoteConfig != null) {
                ObjectMapper objectMapper = new ObjectMapper();
                AndroidCredentialsConfigJDO androidCredentialsConfigJDO = objectMapper.readValue(remoteConfig.asString(), AndroidCredentialsConfigJDO.class);
                editor.putString("GOOGLE_MAP_API_KEY", androidCredentialsConfigJDO.getGOOGLE_MAP_API_KEY()).apply();
                editor.putString("SENTRY_DNS", androidCredentialsConfigJDO.getSENTRY_DNS()).apply();
                editor.putString("UXCAM_KEY", androidCredentialsConfigJDO.getUXCAM_KEY()).apply();
                editor.putString("WEBSOCKET_API_KEY", androidCredentialsConfigJDO.getWEBSOCKET_API_KEY()).apply();
                editor.putString("ANYWHERE_WORKS_API_KEY", androidCredentialsConfigJDO.getANYWHERE_WORKS_API_KEY()).apply();
                editor.putString("ADAPTIVEYOU_API_KEY", androidCredentialsConfigJDO.getADAPTIVEYOU_API_KEY()).apply();
                editor.putString("FULL_HISTORY_API_KEY", androidCredentialsConfigJDO.getFULL_HISTORY_API_KEY()).apply();
                editor.putString("FULL_AUTH_DOMAIN", androidCredentialsConfigJDO.getFULL_AUTH_DOMAIN()).apply();
                editor.putString("FULL_AUTH_CLIENT_ID", androidCredentialsConfigJDO.getFULL_AUTH_CLIENT_ID()).apply();
                editor.putString("FULL_AUTH_CLIENT_SECRET", androidCredentialsConfigJDO.getFULL_AUTH_CLIENT_SECRET()).apply();

                // The nested service account object is turned back into a JSON string with the
                // same ObjectMapper so it fits in a string preference.
                String serviceAnayticsJSON = objectMapper.writeValueAsString(androidCredentialsConfigJDO.getSERVICE_ACCOUNT());
                editor.putString("SERVICE_ACCOUNT", serviceAnayticsJSON).apply();
                String ga_secret_key = secretPrefs.getString("SERVICE_ACCOUNT", "null");

            }


        } catch (IOException e) {
            SentryReporter.ErrorReporter.report(e);
            e.printStackTrace();
        }
    }


}
