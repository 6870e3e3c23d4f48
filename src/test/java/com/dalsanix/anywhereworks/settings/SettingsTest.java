/*
 * Robolectric tests drive the settings side of the app against one shared test server: the
 * notification-mode screen, the billing and terms web pages, the settings rows with logout, and an
 * admin's manage-people and invite flows. Each test first writes a signed-in, synced user into the
 * app's shared preferences through signedIn. It then either launches the app through
 * AppShell.Screen and taps views by id or text, or builds one activity directly and clicks its
 * views. Results are checked in three places: the requests the server recorded per path, the
 * preferences the app wrote, and the activity, toast or dialog now on top. The static token field
 * ties signedIn to the Authorization header checks, so signedIn must run before mainScreen in a
 * test.
 */
package com.dalsanix.anywhereworks.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity;
import com.dalsanix.anywhereworks.activity.SettingsActivity;
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity;
import com.dalsanix.anywhereworks.start.AppShell;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.chat.PreferenceStore;
import stubs.server.StandInServer;

/** Settings, the notification mode, the terms and the billing page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Written into the preferences as brand_id and expected verbatim as the brandId query
     * parameter of the billing URL.
     */
    private static final String BRAND = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    /**
     * One server object for the whole class, fetched once before any test. Its recorded requests
     * pile up across tests, so tests compare counts taken before and after an action rather than
     * absolute counts.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    private static SharedPreferences prefs() {
        // These are the preferences the app itself reads and writes, so tests can both seed state
        // and assert what the app stored.
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** The access token of the user signedIn signed in ("" for none). */
    private static String token;

    /**
     * A synced user as sign-in and sync leave one, with a fresh token the sign-in stand-in issued
     * (none for ""), which keeps its settings apart on the server.
     */
    private static void signedIn(String login, String role) {
        // An empty login yields an empty token and an empty id, which the refused-save test relies
        // on to have the server reject it. Any other login gets a freshly issued token, which
        // keeps each test's settings apart on the server.
        token = login.isEmpty() ? "" : server.signIn.issueTo(login);
        // Writes the flags a finished sign-in and sync leave, and blanks global_settings so
        // mainScreen can tell when the settings fetch has stored a mode. commit writes
        // synchronously, so the values are in place before the app starts.
        prefs().edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", login).putString("id", login.isEmpty() ? "" : server.signIn.user(login).id).putString("user_role", role)
                .putString("asset_account_id", "ACC100").putString("brand_id", BRAND)
                .putString("fullAuth_accessToken", token).putString("global_settings", "").commit();
    }

    /** Starts the app from its launcher and waits for the main screen's settings fetch to land. */
    private static AppShell.Screen mainScreen() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        // The launch must end on the main navigation screen; if the seeded preferences do not get
        // the user past sign-in, the test fails here rather than later.
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
        // Settles at most ten times and stops as soon as global_settings is non-empty. If the
        // fetch never lands, the loop still ends, and the caller's assertion on the mode fails
        // instead.
        for (int i = 0; i < 10 && prefs().getString("global_settings", "").isEmpty(); i++) {
            screen.settle();
        }
        return screen;
    }

    /** The colour of the solid placeholder a check image shows now. */
    private static int checkColour(Activity screen, int id) {
        // Assumes the image holds a drawable whose current state is a GradientDrawable. getCurrent
        // picks the state now shown, and the default colour of its solid fill tells which look is
        // shown.
        return ((GradientDrawable) ((ImageView) screen.findViewById(id)).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    private static <T> T last(List<T> list) {
        // Returns the most recent entry; on an empty list get(-1) throws, so callers use it only
        // after a request is expected.
        return list.get(list.size() - 1);
    }

    @Test
    public void aNotificationModeChangeReachesTheServerAndIsKept() {
        signedIn("google@example.com", "MEMBER");
        AppShell.Screen screen = mainScreen();
        // The token is freshly issued, so the server holds no changed mode for this user, and the
        // fetch stores ALL.
        assertEquals("ALL", prefs().getString("global_settings", ""));
        // Baseline taken before the change, so the later check can tell whether a new
        // /api/serverToken report was sent.
        int tracked = server.received("/api/serverToken").size();
        screen.command("tap nav_tab_more");
        screen.command("tap notificationTV");
        Activity modes = screen.top();
        assertTrue(modes instanceof NotificationPreferenceActivity);
        // The first row is selected, matching the stored ALL.
        assertTrue(modes.findViewById(R.id.list_item_relative_layout).isSelected());

        screen.command("tap list_item_relative_layout2");
        // the chosen mode's check is drawn apart from the others'
        assertTrue(checkColour(modes, R.id.list_item_app_compat_image_view3) != checkColour(modes, R.id.list_item_app_compat_image_view2));
        assertEquals(checkColour(modes, R.id.list_item_app_compat_image_view2), checkColour(modes, R.id.list_item_app_compat_image_view4));
        // Tapping Save sends the change. The checks below require the user's own token, the body
        // {"type":"FOCUS"}, the stored mode, a closed screen and the success toast.
        screen.command("tap list_item_lato_text_view7");
        StandInServer.Request sent = last(server.received("/api/settings/notification"));
        assertEquals("Bearer " + token, sent.headers.get("Authorization").get(0));
        assertEquals("{\"type\":\"FOCUS\"}", sent.body);
        assertEquals("FOCUS", prefs().getString("global_settings", ""));
        assertTrue(modes.isFinishing());
        assertEquals("Updated successfully", ShadowToast.getTextOfLatestToast());
        // the main screen reports when the mode changed
        assertTrue(server.received("/api/serverToken").size() > tracked);
        assertTrue(last(server.received("/api/serverToken")).body.contains("notificationUpdatedDate"));

        // kept: a fresh start reads the mode back from the server
        prefs().edit().putString("global_settings", "").commit();
        screen = mainScreen();
        assertEquals("FOCUS", prefs().getString("global_settings", ""));
        screen.command("tap nav_tab_more");
        screen.command("tap notificationTV");
        // The second row is selected again, so FOCUS maps back to the row it was chosen from.
        assertTrue(screen.top().findViewById(R.id.list_item_relative_layout2).isSelected());
    }

    @Test
    public void aRefusedOrOfflineSaveKeepsTheScreenAndTheMode() throws InterruptedException {
        signedIn("", "MEMBER");
        // Seeded by hand because this test builds the activity directly and skips mainScreen's
        // fetch.
        prefs().edit().putString("global_settings", "ALL").commit();
        // setup() runs create, start and resume, so the rows can be clicked at once.
        Activity modes = Robolectric.buildActivity(NotificationPreferenceActivity.class).setup().get();
        View save = modes.findViewById(R.id.list_item_lato_text_view7);
        // Picking a row other than the saved mode shows Save.
        modes.findViewById(R.id.list_item_relative_layout3).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        // going back to the saved mode hides Save again
        modes.findViewById(R.id.list_item_relative_layout).performClick();
        assertEquals(View.GONE, save.getVisibility());
        // Picks the third row again so Save is visible for the refused attempt.
        modes.findViewById(R.id.list_item_relative_layout3).performClick();

        // no access token: the server refuses (and refuses the one retry after a token refresh),
        // the screen stays and nothing is stored
        int sent = server.received("/api/settings/notification").size();
        save.performClick();
        // The request completes off the main thread, so each round both idles the main looper and
        // sleeps real time. There are up to 50 rounds of 100 ms, about five seconds, before the
        // toast is checked.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // sent + 2 counts the first request and the one retry; any further retry would break this.
        assertEquals(sent + 2, server.received("/api/settings/notification").size());
        assertFalse(modes.isFinishing());
        // A failed save writes nothing, so the stored mode is still ALL.
        assertEquals("ALL", prefs().getString("global_settings", ""));

        // offline: nothing is sent
        ConnectivityManager cm = (ConnectivityManager) modes.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        save.performClick();
        // Idling the main looper once is enough here; the count staying at sent + 2 shows that no
        // request went out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(sent + 2, server.received("/api/settings/notification").size());
    }

    @Test
    public void theBillingPageOpensForTheAccountAndBrand() {
        // OWNER user, for whom the billing row is tapped on the More tab.
        signedIn("user@example.com", "OWNER");
        AppShell.Screen screen = mainScreen();
        screen.command("tap nav_tab_more");
        screen.command("tap billingTV");
        Activity page = screen.top();
        assertEquals("WebviewActivity", page.getClass().getSimpleName());
        assertEquals("Billing", ((TextView) page.findViewById(R.id.web_view_title)).getText().toString());
        // The billing page hides the download button.
        assertEquals(View.GONE, page.findViewById(R.id.web_view_download).getVisibility());
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // Built from the server's base URL, the asset_account_id ACC100 and the BRAND seeded by
        // signedIn, e.g. baseUrl + "billing?uniquePin=ACC100&brandId=" + BRAND.
        assertEquals(server.baseUrl() + "billing?uniquePin=ACC100&brandId=" + BRAND, url);
    }

    @Test
    public void signInScreenOpensTheTermsFromTheServer() {
        // With user_logged_in false the launch stops at the sign-in screen, where the terms link
        // is tapped.
        prefs().edit().putBoolean("user_logged_in", false).commit();
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        screen.command("tap form_lato_text_view3");
        Activity terms = screen.top();
        assertTrue(terms instanceof TermsAndConditionActivity);
        // The terms page loads the server's terms/us path.
        assertEquals(server.baseUrl() + "terms/us", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        // Going back from the terms returns to the sign-in activity, which stayed beneath it.
        screen.command("tap terms_back_icon");
        assertEquals("BrandingLoginActivity", screen.top().getClass().getSimpleName());
    }

    @Test
    public void settingsShowAMembersRowsAndLogOut() {
        signedIn("google@example.com", "MEMBER");
        // Built directly, so started activities are not launched; nextStarted reads their intents
        // from the application instead.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // For a MEMBER the second and third setting groups are hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_group_linear_layout2).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_group_linear_layout3).getVisibility());
        settings.findViewById(R.id.settings_group_linear_layout5).performClick();
        assertEquals(TermsAndConditionActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.findViewById(R.id.settings_group_linear_layout4).performClick();
        assertEquals(NotificationPreferenceActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The first group asks to confirm logout. The dialog's positive button is clicked, then
        // the main looper is idled so the logout finishes before the checks.
        settings.findViewById(R.id.settings_group_linear_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BrandingLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The default true means a missing key fails the check; only an explicit false passes.
        assertFalse(prefs().getBoolean("user_logged_in", true));
    }

    @Test
    public void anAdminOpensTheTeamFromManagePeople() {
        signedIn("user@example.com", "ADMIN");
        AppShell.Screen screen = mainScreen();
        // Opens settings on top of the main screen, then taps rows by their visible text instead
        // of by id.
        screen.command("start SettingsActivity");
        screen.command("tap Manage people");
        screen.command("tap Team");
        assertEquals("ManageContactActivity", screen.top().getClass().getSimpleName());
    }

    private static Intent nextStarted() {
        // Each call removes one intent from the queue, so calls must follow the clicks in the same
        // order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anAdminInvitesTwoPeopleFromMore() throws Exception {
        signedIn("user@example.com", "ADMIN");
        AppShell.Screen screen = mainScreen();
        screen.command("tap nav_tab_more");
        // The invite row is visible for an ADMIN.
        assertEquals(View.VISIBLE, screen.view("inviteTV").getVisibility());
        screen.command("tap inviteTV");
        assertEquals("InvitePeopleByEmailActivity", screen.top().getClass().getSimpleName());
        screen.command("type name_edit_text Ada Lovelace");
        screen.command("type email_id_edit_text ada@example.org");
        screen.command("tap radio_options_title_text");
        // the second row repeats the first's ids: its empty fields are listed by handle, the first empty one @1
        screen.command("type @1 Alan Turing");
        screen.command("type @1 alan@example.org");
        // Baseline so the wait below ends on a new invite request, not an earlier one.
        int before = server.received("/api/invite").size();
        screen.command("tap item_detail_subtitle");
        // Waits on the server's record instead of a fixed time.
        screen.settleUntil(() -> server.received("/api/invite").size() > before);
        String sent = last(server.received("/api/invite")).body;
        // Both rows' addresses go out in a single request body.
        assertTrue(sent.contains("ada@example.org") && sent.contains("alan@example.org"));
        screen.settleUntil(() -> "InviteFlowResponseActivity".equals(screen.top().getClass().getSimpleName()));
        assertEquals("InviteFlowResponseActivity", screen.top().getClass().getSimpleName());
    }
}
