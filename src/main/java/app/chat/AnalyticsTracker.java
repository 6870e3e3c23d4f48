/*
 * Sends each Google Analytics event and screen view twice: once on a tracker keyed by the user id
 * and once on a tracker keyed by the account id. getInstance builds the single instance, which
 * holds both trackers and the package-named SharedPreferences file. The two hit builders re-read
 * the preferences on every hit, so values stored after login show on the next hit.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import config.ApiEndpoints;
import config.BrandResolver;

public final class AnalyticsTracker {
    /**
     * volatile is needed so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile AnalyticsTracker instance;
    Context context;
    SharedPreferences prefs;
    private final Tracker primaryTracker;
    private final Tracker secondaryTracker;

    private Tracker primaryTrackerCache;
    private Tracker secondaryTrackerCache;

    /**
     * Creates one tracker per tracking id from ApiEndpoints; the primary one gets hits under the
     * user id and the secondary one under the account id.
     */
    private AnalyticsTracker(Context context) {
        this.context = context;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if (primaryTrackerCache == null) {
            primaryTrackerCache = analytics.newTracker(ApiEndpoints.USER_TRACKING_ID);
        }
        primaryTracker = primaryTrackerCache;

        if (secondaryTrackerCache == null) {
            secondaryTrackerCache = analytics.newTracker(ApiEndpoints.ACCOUNT_TRACKING_ID);
        }
        secondaryTracker = secondaryTrackerCache;
    }

    /**
     * Only the first call builds the instance, under the class lock, and the singleton keeps the
     * context given then; contexts passed later are ignored.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                }
            }
        }
        return instance;
    }

    private void sendEventHit(Tracker tracker, String uid, String category, String action, String label) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();



        // cd1 is the brand resolved from the stored brand_id, falling back to the brand_id
        // resource. cd5 and cd9 share one test on the login and the account id, both lowercased
        // and trimmed: Client and Customer unless a fixed suffix or a fixed id matches, else Admin
        // and Internal. With nothing stored, both strings are empty, so the hit reports Client and
        // Customer.
        tracker.send(event.set("&cd1", BrandResolver.resolveBrand(prefs.getString("brand_id", context.getString(R.string.brand_id)))).
                set("&cd2", prefs.getString("asset_account_id", "")).
                set("&cd3", prefs.getString("id", "")).
                set("&cd4", "1.0.0.20260114_1097").
                set("&cd5", !prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") &&
                        !prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Client" : "Admin").
                set("&cd6", "Mobile_Android").
                set("&cd9", !prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") &&
                        !prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Customer" : "Internal").
                set("&t", "event").
                set("&dt", context.getString(R.string.app_name) + " Android").
                set("&uid", uid).
                setCategory(category).setAction(action).setLabel(label).
                build());
    }

    /**
     * Uses the same dimensions as sendEventHit, with hit type pageview and the screen name as page
     * path; setScreenName stays on the tracker, so its later hits carry this screen too.
     */
    private void sendScreenHit(Tracker tracker, String uid, String screenName) {
        tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder screen = new HitBuilders.ScreenViewBuilder();



        tracker.send(screen.set("&cd1", BrandResolver.resolveBrand(prefs.getString("brand_id", context.getString(R.string.brand_id)))).
                        set("&cd2", prefs.getString("asset_account_id", "")).
                        set("&cd3", prefs.getString("id", "")).
                        set("&cd4", "1.0.0.20260114_1097").
                        set("&cd5", !prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") &&
                        !prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Client" : "Admin").
                        set("&cd6", "Mobile_Android").
                        set("&cd9", !prefs.getString("user_login", "").toLowerCase().trim().endsWith("company.example") &&
                        !prefs.getString("asset_account_id", "").toLowerCase().trim().equals("sen42") ? "Customer" : "Internal").
                        set("&t", "pageview").
                        set("&dt", context.getString(R.string.app_name) + " Android").
                        set("&uid", uid).
                        set("&dp", screenName)
                .build());
    }

    /**
     * Sends to primaryTracker with the stored user id, then to secondaryTracker with the stored
     * account id; an id that is not stored is sent as empty.
     */
    public final void sendEvent(String category, String action, String label) {
        SharedPreferences prefs;
        prefs = this.prefs;
        String uid = prefs.getString("id", "");
        sendEventHit(primaryTracker, uid, category, action, label);
        uid = prefs.getString("asset_account_id", "");
        sendEventHit(secondaryTracker, uid, category, action, label);
    }

    public final void sendScreenView(String screenName) {
        SharedPreferences prefs;
        prefs = this.prefs;
        String uid = prefs.getString("id", "");
        sendScreenHit(primaryTracker, uid, screenName);
        uid = prefs.getString("asset_account_id", "");
        sendScreenHit(secondaryTracker, uid, screenName);
    }

}
