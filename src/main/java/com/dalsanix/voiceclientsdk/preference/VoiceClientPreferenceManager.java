/*
 * Wraps one private SharedPreferences file, named by PREFERENCE, that stores SDK settings under
 * the key constants below. Values arrive as Objects, and storePreferenceInEditor picks the typed
 * put call from the runtime type. saveSharedPreferences writes a whole map through one editor and
 * one commit; saveSingleSharedPreference writes one value the same way. The SharedPreferences
 * instance is looked up from the stored Context on every call rather than kept.
 */
package com.dalsanix.voiceclientsdk.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class VoiceClientPreferenceManager {

    /**
     * This name is passed to getSharedPreferences. Changing it means values stored under the old
     * name can no longer be read through this class.
     */
    public static final String PREFERENCE = "voice_client_preference";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_ID = "user_id";
    public static final String TOOLBAR_TITLE = "toolbar_title";
    public static final String TOOLBAR_COLOR = "toolbar_color";
    public static final String FIREBASE_TOKEN = "firebase_token";
    public static final String ACCOUNT_ID = "account_id";
    public static final String APPLICATION_ID = "application_id";
    public static final String APP_NAME = "app_name";
    public static final String BRAND_ID = "brand_id";
    public static final String ASSET_ACCOUNT_ID = "asset_account_id";
    public static final String TWILIO_ACCESSTOKEN = "synclio_accesstoken";
    public static final String SYNCLIO_DIALED_SID = "synclio_dialed_sid";
    public static final String IS_VALID_VOICE_USER = "is_valid_synclio_user";
    public static final String IS_SETUP_DONE = "is_setup_done";
    public static final String IS_USER_VALIDATED = "is_user_validated";
    public static final String NOTIFICATION_QUEUE = "notification_queue";
    public static final String WAITING_FOR_CALL = "waiting_for_call";
    public static final String ASSIGNED_BUSINESS_NUMBERS = "assigned_business_numbers";
    public static final String IS_ON_CALL = "is_on_call";

    private Context context;
    private String TAG = "VoiceClientPreferenceManager";

    public VoiceClientPreferenceManager(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * All entries go into the same editor, so the single commit at the end writes them together.
     * An empty map writes nothing new.
     */
    public void saveSharedPreferences(Map<String, Object> keyValueMap) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        for (String key : keyValueMap.keySet()) {
            storePreferenceInEditor(editor, key, keyValueMap.get(key));
        }

        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public void saveSingleSharedPreference(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        storePreferenceInEditor(editor, key, value);
        editor.commit();
    }

    /**
     * Removes every key in this preference file, not only the keys listed above.
     */
    public void clearAllPreferences() {
        getSharedPreferences().edit().clear().commit();
    }

    /**
     * Null values and values of any other type, such as Double, are skipped with no error, so the
     * key keeps its previous value.
     */
    private void storePreferenceInEditor(SharedPreferences.Editor editor, String key, Object value) {
        if (value != null) {
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                // Any Set is passed on as a Set<String>, so its elements are expected to be
                // Strings.
                editor.putStringSet(key, (Set<String>) value);
            }
        }
    }
}
