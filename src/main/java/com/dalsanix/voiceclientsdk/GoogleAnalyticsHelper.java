package com.dalsanix.voiceclientsdk;

import android.content.Context;
import android.content.SharedPreferences;

import config.BrandResolver;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * This helper wraps the Google Analytics in order to track events and screens.
 **/
public class GoogleAnalyticsHelper {

    /**
     * One shared instance for the process. It keeps the context passed to the first getInstance
     * call.
     */
    private static volatile GoogleAnalyticsHelper mInstance = null;

    private final GoogleAnalytics mAnalytics;

    private Tracker mAccountAnalyticsTracker;

    private Tracker mUserAnalyticsTracker;

    Context mContext;
    SharedPreferences mPreference;
    private AppConfig mAppConfig;

    /**
     * Constructor, should never be called from outside the class.
     */
    private GoogleAnalyticsHelper(Context context) {
        mContext = context;
        mAppConfig = new AppConfig(mContext);
        mAnalytics = GoogleAnalytics.getInstance(mContext);
        // Both trackers are created eagerly, so trackEvent and trackScreen can read the fields
        // directly without null checks.
        getAccountTracker();
        getUserTracker();
    }


    /**
     * Singleton method to shared instance
     */
    public static GoogleAnalyticsHelper getInstance(Context context) {
        // The instance is created on the first call; later calls ignore their context argument.
        if (mInstance == null) {
            synchronized (GoogleAnalyticsHelper.class) {
                if (mInstance == null) {
                    mInstance = new GoogleAnalyticsHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Method to set values to track Event
     *
     * @param tracker  - parent tracker i.e. for either account or user
     * @param uid      - uid for either account or user
     * @param category - category
     * @param action   - action
     * @param label    - label
     */
    private void setValueToTrackEvent(Tracker tracker, String uid, String category, String action, String label) {
        String userType = "Admin";
        // "Client" only when the email does not end with "company.example" and the account id is
        // not "sen42". Both checks are case-insensitive and ignore surrounding spaces.
        if (!mAppConfig.getUserEmail().toLowerCase().trim().endsWith("company.example")
                && !mAppConfig.getAssetAccountId().toLowerCase().trim().equals("sen42")) {
            userType = "Client";
        }

        // cd9 follows cd5: Client maps to Customer, anything else to Internal. The title is the
        // brand name plus " Android".
        tracker.send(new HitBuilders.EventBuilder()
                .set("&cd1", BrandResolver.resolveBrand(mAppConfig.getBrandId()))
                .set("&cd2", mAppConfig.getAssetAccountId())
                .set("&cd3", mAppConfig.getUserId())
                .set("&cd5", userType)
                .set("&cd6", "Mobile_Android")
                .set("&cd9", "Client".equals(userType) ? "Customer" : "Internal")
                .set("&t", "event")
                .set("&dt", BrandResolver.resolveBrand(mAppConfig.getBrandId()) +" Android")
                .set("&uid", uid)
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

    }

    /**
     * Method to set values to track Screen
     *
     * @param tracker    - parent tracker i.e. for either account or user
     * @param uid        - uid for either account or user
     * @param screenName - screenName
     */
    private void setValueToTrackScreen(Tracker tracker, String uid, String screenName) {
        // The screen name is set on the tracker itself, so it stays attached to later hits sent
        // through that tracker.
        tracker.setScreenName(screenName);
        String userType = "Admin";
        // This rule is repeated from setValueToTrackEvent; both places must change together.
        if (!mAppConfig.getUserEmail().toLowerCase().trim().endsWith("company.example")
                && !mAppConfig.getAssetAccountId().toLowerCase().trim().equals("sen42")) {
            userType = "Client";
        }
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .set("&cd1", BrandResolver.resolveBrand(mAppConfig.getBrandId()))
                .set("&cd2", mAppConfig.getAssetAccountId())
                .set("&cd3", mAppConfig.getUserId())
                .set("&cd5", userType)
                .set("&cd6", "Mobile_Android")
                .set("&cd9", "Client".equals(userType) ? "Customer" : "Internal")
                .set("&t", "pageview")
                .set("&dt", BrandResolver.resolveBrand(mAppConfig.getBrandId())+" Android")
                .set("&uid", uid)
                .set("&dp", screenName)
                .build());
    }

    /**
     * Method to get tracker for Account
     *
     * @return - account tracker
     */
    public Tracker getAccountTracker() {
        if (mAccountAnalyticsTracker == null) {
            mAccountAnalyticsTracker = mAnalytics.newTracker(ConstantsVoiceClient.ACCOUNT_TRACKER);
        }
        return mAccountAnalyticsTracker;
    }

    /**
     * Method to get tracker for User
     *
     * @return - user tracker
     */
    public Tracker getUserTracker() {
        if (mUserAnalyticsTracker == null) {
            mUserAnalyticsTracker = mAnalytics.newTracker(ConstantsVoiceClient.USER_TRACKER);
        }
        return mUserAnalyticsTracker;
    }

    /**
     * Method to track Event on both account and user google analytic portal
     *
     * @param category - category
     * @param action   - action
     * @param label    - label
     */
    public void trackEvent(String category, String action, String label) {
        // Each event is sent twice, once per tracker: the user hit carries the user id as uid and
        // the account hit the asset account id.
        setValueToTrackEvent(mUserAnalyticsTracker, mAppConfig.getUserId(), category, action, label);
        setValueToTrackEvent(mAccountAnalyticsTracker, mAppConfig.getAssetAccountId(), category, action, label);
    }

    /**
     * Method to track Screen on both account and user google analytic portal
     *
     * @param screenName - screenName
     */
    public void trackScreen(String screenName) {
        setValueToTrackScreen(mUserAnalyticsTracker, mAppConfig.getUserId(), screenName);
        // As in trackEvent, the account tracker gets the asset account id as uid.
        setValueToTrackScreen(mAccountAnalyticsTracker, mAppConfig.getAssetAccountId(), screenName);
    }
}
