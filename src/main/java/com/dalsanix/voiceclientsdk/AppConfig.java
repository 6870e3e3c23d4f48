/*
 * Keeps the voice client's setup and user state in shared preferences, with getters that fall back
 * to an empty string or false when a key is absent. setAppInitDetails saves the init values, marks
 * setup done and, when the network is up, starts validateUser. validateUser checks caller ids and
 * fetches a Twilio access token on a background thread, stores the token and registers it with
 * Twilio Voice over FCM. Its result is saved, broadcast locally as ACTION_USER_VAL_COMPLETED and
 * passed to an optional callback. updateFcmToken and unRegisterFCMToken first refresh the Twilio
 * token in the background, then unregister the old FCM token on the main thread; an update also
 * saves and registers the new one.
 */
package com.dalsanix.voiceclientsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.voiceclientsdk.api.SynclioAPI;
import com.dalsanix.voiceclientsdk.helpers.Logger;
import com.dalsanix.voiceclientsdk.helpers.CommonHelper;
import com.dalsanix.voiceclientsdk.helpers.SentryHelper;
import com.dalsanix.voiceclientsdk.http.HttpHelper;
import com.dalsanix.voiceclientsdk.jdos.VoiceClientInitJDO;
import com.dalsanix.voiceclientsdk.preference.VoiceClientPreferenceManager;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.UnregistrationListener;
import com.twilio.voice.Voice;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous AsyncTask subclasses below are inner classes, so they keep this object and
 * mContext reachable until they finish; this annotation silences the lint warning about that.
 */
@SuppressLint("StaticFieldLeak")
public class AppConfig {
    private static final String TAG = "AppConfig";
    /**
     * Used for Sentry reports, the network check and the local broadcast after validation.
     */
    Context mContext;
    /**
     * Every read and write of a key goes through this manager, so getters and setters must use the
     * same literal key strings.
     */
    VoiceClientPreferenceManager mPreferenceManager;


    public AppConfig(Context pContext) {
        this.mContext = pContext;
        this.mPreferenceManager = new VoiceClientPreferenceManager(pContext);
    }

    void clearAllConfig() {
        mPreferenceManager.clearAllPreferences();
    }

    public String getAccountId() {
        return mPreferenceManager.getSharedPreferences().getString("account_id", "");
    }

    public String getAppName() {
        return mPreferenceManager.getSharedPreferences().getString("app_name", "");
    }

    public String getAssetAccountId() {
        return mPreferenceManager.getSharedPreferences().getString("asset_account_id", "");
    }

    public String getBrandId() {
        return mPreferenceManager.getSharedPreferences().getString("brand_id", "");
    }

    /**
     * Holds the caller_ids JSON array text written by validateUser, or "" before any successful
     * validation.
     */
    public String getBusinessNumbers() {
        return mPreferenceManager.getSharedPreferences().getString("assigned_business_numbers", "");
    }

    public String getFirebaseToken() {
        return mPreferenceManager.getSharedPreferences().getString("firebase_token", "");
    }

    public String getNotificationQueue() {
        return mPreferenceManager.getSharedPreferences().getString("notification_queue", "");
    }

    public String getSynclioDialedSid() {
        return mPreferenceManager.getSharedPreferences().getString("synclio_dialed_sid", "");
    }

    /**
     * The key "synclio_accesstoken" has no public setter; validateUser writes it directly through
     * the preference manager.
     */
    public String getTwilioAccessToken() {
        return mPreferenceManager.getSharedPreferences().getString("synclio_accesstoken", "");
    }

    public String getUserEmail() {
        return mPreferenceManager.getSharedPreferences().getString("user_email", "");
    }

    public String getUserId() {
        return mPreferenceManager.getSharedPreferences().getString("user_id", "");
    }

    public boolean isSetupDone() {
        return mPreferenceManager.getSharedPreferences().getBoolean("is_setup_done", false);
    }

    /**
     * Becomes true when any validateUser run completes, whatever its outcome; isValidUser holds
     * the outcome itself.
     */
    public boolean isUserValidated() {
        return mPreferenceManager.getSharedPreferences().getBoolean("is_user_validated", false);
    }

    public boolean isValidUser() {
        return mPreferenceManager.getSharedPreferences().getBoolean("is_valid_synclio_user", false);
    }

    /**
     * Registers the FCM token with Twilio Voice. Errors go to Sentry and the log, success is only
     * logged, and nothing is stored. It is called from a background thread in validateUser and
     * from onPostExecute in updateFcmToken.
     */
    void registerWithTwilio(String pTwilioAccessToken, String pFCMToken) {
        Voice.register(pTwilioAccessToken, Voice.RegistrationChannel.FCM, pFCMToken, new RegistrationListener() {
            @Override
            public void onError(@NonNull RegistrationException registrationException, String accessToken, String fcmToken) {
                SentryHelper.captureException(mContext, registrationException);
                Logger.info(TAG, "Error : " + registrationException.getMessage());
            }

            @Override
            public void onRegistered(@NonNull String accessToken, @NonNull String fcmToken) {
                Logger.info(TAG, "onRegistration Successful");
            }
        });
    }

    /**
     * Values are saved and setup is marked done before any network work, so isSetupDone is true
     * even offline. Offline, validateUser is not started and pCallBack is never invoked.
     */
    public void setAppInitDetails(VoiceClientInitJDO pInitJDO, String pAccessToken, UserValidationCompleteCallBack pCallBack) {
        HashMap<String, Object> prefValues = new HashMap<>();
        prefValues.put("user_id", pInitJDO.getUserId());
        prefValues.put("user_email", pInitJDO.getUserEmail());
        prefValues.put("app_name", pInitJDO.getAppName());
        prefValues.put("brand_id", pInitJDO.getBrandId());
        prefValues.put("account_id", pInitJDO.getAccountId());
        prefValues.put("asset_account_id", pInitJDO.getAssetAccountId());
        prefValues.put("firebase_token", pInitJDO.getFirebaseToken());
        mPreferenceManager.saveSharedPreferences(prefValues);
        Logger.info(TAG, "AppConfig Stored Preferences - Setup Done");
        setIsSetupDone(true);
        // pAccessToken is the credential passed to the SynclioAPI calls; it is not saved to
        // preferences here.
        if (new CommonHelper().isNetworkAvailable(mContext)) {
            validateUser(pCallBack, pAccessToken);
        }
    }

    public void setBusinessNumber(String pAssignedBusinessNumbers) {
        mPreferenceManager.saveSingleSharedPreference("assigned_business_numbers", pAssignedBusinessNumbers);
    }

    public void setFirebaseToken(String firebaseToken) {
        mPreferenceManager.saveSingleSharedPreference("firebase_token", firebaseToken);
    }

    void setIsSetupDone(boolean pIsSetupDone) {
        mPreferenceManager.saveSingleSharedPreference("is_setup_done", pIsSetupDone);
    }

    void setIsUserValidated(boolean pVal) {
        mPreferenceManager.saveSingleSharedPreference("is_user_validated", pVal);
    }

    void setIsValidUser(boolean pValue) {
        mPreferenceManager.saveSingleSharedPreference("is_valid_synclio_user", pValue);
    }

    public void setNotificationQueue(String pNotificationQueue) {
        mPreferenceManager.saveSingleSharedPreference("notification_queue", pNotificationQueue);
    }

    public void setSynclioDialedSid(String pCallSid) {
        mPreferenceManager.saveSingleSharedPreference("synclio_dialed_sid", pCallSid);
    }

    /**
     * pToken authenticates the token refresh request. The FCM token unregistered is the stored
     * one, not pToken. If the refresh fails, the stored Twilio token is used instead.
     */
    void unRegisterFCMToken(String pToken) {
        new AsyncTask<Void, Void, Void>() {
            // These instance initializers run when the task is constructed on the calling thread,
            // so they capture the stored values before executeOnExecutor starts.
            String mCurrentTwilioToken = getTwilioAccessToken();
            String mFireBaseToken = getFirebaseToken();
            String mBrandId = getBrandId();

            @Override
            protected Void doInBackground(Void... voids) {
                Logger.info(TAG, ": Refreshing Twilio Token Before Un Registering");
                JSONObject params = new JSONObject();
                try {
                    // Request body sent to the token endpoint, for example
                    // {"device":"android","brand_id":"<stored id>"}.
                    params.put("device", "android");
                    params.put("brand_id", mBrandId);
                    HttpHelper httpHelper = new SynclioAPI().getTwilioAccessToken(pToken, params.toString());
                    // Only a 200 response whose JSON has success true replaces the token. Any
                    // other status leaves mCurrentTwilioToken at its stored value, and the
                    // refreshed token is not written back to preferences.
                    if (httpHelper.getResponseStatusCode() == 200) {
                        JSONObject twilioTokenJson = new JSONObject(httpHelper.getResponseData());
                        if (twilioTokenJson.getBoolean("success")) {
                            mCurrentTwilioToken = twilioTokenJson.getString("access_token");
                        }
                    }
                } catch (JSONException exp) {
                    SentryHelper.captureException(mContext, exp);
                    exp.printStackTrace();
                } catch (IOException e) {
                    SentryHelper.captureException(mContext, e);
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Logger.info(TAG, "Un Registering TwilioToken and FCM Token");
                // onPostExecute runs on the main thread after doInBackground returns.
                unRegisterWithTwilio(mCurrentTwilioToken, mFireBaseToken);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void unRegisterWithTwilio(String pTwilioAccessToken, String pFCMToken) {
        // The outcome of the unregistration is only logged; no preference changes in either case.
        Voice.unregister(pTwilioAccessToken, Voice.RegistrationChannel.FCM, pFCMToken, new UnregistrationListener() {
            @Override
            public void onError(@NonNull RegistrationException e, @Nullable String accessToken, @Nullable String fcmToken) {
                Logger.info(TAG, "Old Fcm Token Unregister Error " + e.getMessage());
            }

            @Override
            public void onUnregistered(@NonNull String accessToken, @Nullable String fcmToken) {
                Logger.info(TAG, "Old Fcm Token Unregistered ");
            }
        });

    }

    /**
     * Refreshes the Twilio token with pToken, then unregisters the old FCM token before saving and
     * registering pNewFcmToken. The old FCM token was captured at construction, so it is still the
     * one unregistered even though the new value is saved immediately afterwards.
     */
    void updateFcmToken(String pToken, String pNewFcmToken) {
        new AsyncTask<Void, Void, Void>() {
            String mCurrentTwilioToken = getTwilioAccessToken();
            String mCurrentFireBaseToken = getFirebaseToken();
            String mBrandId = getBrandId();

            @Override
            protected Void doInBackground(Void... voids) {
                Logger.info(TAG, ": Refreshing Twilio Token Before Updating");
                JSONObject params = new JSONObject();
                try {
                    params.put("device", "android");
                    params.put("brand_id", getBrandId());
                    HttpHelper httpHelper = new SynclioAPI().getTwilioAccessToken(pToken, params.toString());
                    if (httpHelper.getResponseStatusCode() == 200) {
                        JSONObject twilioTokenJson = new JSONObject(httpHelper.getResponseData());
                        if (twilioTokenJson.getBoolean("success")) {
                            mCurrentTwilioToken = twilioTokenJson.getString("access_token");
                        }
                    }
                } catch (JSONException exp) {
                    SentryHelper.captureException(mContext, exp);
                    exp.printStackTrace();
                } catch (IOException e) {
                    SentryHelper.captureException(mContext, e);
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Logger.info(TAG, "Un Registering TwilioToken and FCM Token");
                unRegisterWithTwilio(mCurrentTwilioToken, mCurrentFireBaseToken);
                // The new FCM token must be stored before registration so that later reads of
                // getFirebaseToken return it; the refreshed Twilio token is used for registration
                // but not stored.
                setFirebaseToken(pNewFcmToken);
                Logger.info(TAG, "Updating TwilioToken and FCM Token");
                registerWithTwilio(mCurrentTwilioToken, pNewFcmToken);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Result is true only when validateSynclioNumbers returns 200 with success true and a
     * non-empty caller_ids array, and the token request then returns 200 with success true. A 401
     * from either request keeps the previously stored is_valid_synclio_user, so a 401 with a
     * stored true yields true. Any other status, success false, an empty array or an exception
     * yields false.
     */
    void validateUser(UserValidationCompleteCallBack pCallBack, String pAccessToken) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                SynclioAPI synclioAPI = new SynclioAPI();
                boolean isValidSynclioUser = false;
                try {
                    HttpHelper httpHelper = synclioAPI.validateSynclioNumbers(pAccessToken);
                    if (httpHelper.getResponseStatusCode() == 200) {
                        JSONObject callerIds = new JSONObject(httpHelper.getResponseData());
                        if (callerIds.getBoolean("success")) {
                            JSONArray callerIdsArray = callerIds.getJSONArray("caller_ids");
                            // With an empty array the business numbers are left unchanged and the
                            // result stays false.
                            if (callerIdsArray.length() > 0) {
                                setBusinessNumber(callerIdsArray.toString());
                                JSONObject byocConfig = new JSONObject();
                                byocConfig.put("device", "android");
                                byocConfig.put("brand_id", getBrandId());
                                HttpHelper twilioAccessTokenResponse = synclioAPI.getTwilioAccessToken(pAccessToken, byocConfig.toString());
                                if (twilioAccessTokenResponse.getResponseStatusCode() == 200) {
                                    JSONObject twilioTokenJson = new JSONObject(twilioAccessTokenResponse.getResponseData());
                                    if (twilioTokenJson.getBoolean("success")) {
                                        // The token is saved first because registerWithTwilio on
                                        // the next line reads it back through
                                        // getTwilioAccessToken.
                                        mPreferenceManager.saveSingleSharedPreference("synclio_accesstoken", twilioTokenJson.getString("access_token"));
                                        // Registration completes asynchronously; the user counts
                                        // as valid without waiting for Twilio's registration
                                        // result.
                                        registerWithTwilio(getTwilioAccessToken(), getFirebaseToken());
                                        isValidSynclioUser = true;
                                    }
                                } else if (twilioAccessTokenResponse.getResponseStatusCode() == 401) {
                                    isValidSynclioUser = mPreferenceManager.getSharedPreferences().getBoolean("is_valid_synclio_user", false);
                                }
                            }
                        }
                    } else if (httpHelper.getResponseStatusCode() == 401) {
                        isValidSynclioUser = mPreferenceManager.getSharedPreferences().getBoolean("is_valid_synclio_user", false);
                    }
                } catch (JSONException exp) {
                    SentryHelper.captureException(mContext, exp);
                    exp.printStackTrace();
                } catch (IOException e) {
                    SentryHelper.captureException(mContext, e);
                    e.printStackTrace();
                }
                return isValidSynclioUser;
            }

            @Override
            protected void onPostExecute(Boolean pIsValid) {
                super.onPostExecute(pIsValid);
                // The validated flag is set on every completion, including false results and runs
                // that failed with an exception.
                setIsUserValidated(true);
                setIsValidUser(pIsValid);
                // Receivers in this app process get the outcome in the boolean extra
                // "is_valid_voice_user".
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ACTION_USER_VAL_COMPLETED").putExtra("is_valid_voice_user", pIsValid));
                // The callback is optional; the broadcast above is sent either way.
                if (pCallBack != null) {
                    pCallBack.onValidationCompleted(pIsValid);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Called on the main thread from onPostExecute with the same value that was saved and
     * broadcast.
     */
    public interface UserValidationCompleteCallBack {
        void onValidationCompleted(boolean isValidSynclioUser);
    }
}
