/*
 * Robolectric tests start a signed-in, synced user on NavigationActivity and check its tab pages,
 * its bottom navigation under different module settings, its reactions to local broadcasts, and
 * the requests its startup work sends to the shared server. start() takes the login and the
 * modules JSON. The user's ids come from the server's sign-in record for that login, and the
 * modules JSON decides which tabs appear. Broadcasts are sent through LocalBroadcastManager and
 * followed by settle(). Background results are awaited with settleUntil or a bounded settle loop.
 */
package com.dalsanix.anywhereworks.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.start.AppShell;
import com.dalsanix.voiceclientsdk.GoogleAnalyticsHelper;
import com.dalsanix.voiceclientsdk.util.ConstantsVoiceClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import app.adapter.FragmentTabAdapter2;
import app.chat.PreferenceStore;
import app.collab.CallManager;
import app.collab.EarlyAccessFragment;
import app.settings.SocketManager;
import stubs.server.Company;
import stubs.server.StandInServer;

/** A synced user lands on the main screen, switches tabs, and its local broadcasts act. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static StandInServer server;
    /**
     * Written by each start() call, and read afterwards to check the bearer header that the
     * settings request carries.
     */
    private static String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    private static <T> T last(java.util.List<T> list) {
        // Throws on an empty list. Callers only use it after the requests they look for have been
        // made.
        return list.get(list.size() - 1);
    }

    /** Signs a synced user in as sign-in and sync leave it, then starts the app from its launcher. */
    private static AppShell.Screen start(String login, String modulesJson) {
        // the token the sign-in stand-in issues to the user
        token = server.signIn.issueTo(login);
        // The id and asset account come from server.signIn.user(login), so each login maps to its
        // own user record. brand_id is the Company constant for every login. commit() stores all
        // of this before the sync and the launch read it.
        prefs().edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", modulesJson)
                .putString("user_login", login).putString("id", server.signIn.user(login).id)
                .putString("asset_account_id", server.signIn.user(login).accountId).putString("brand_id", Company.BRAND_ID)
                .putString("fullAuth_accessToken", token).commit();
        // the business lines and role the first sync stores (the branding sync logs out a user whose stored ones differ)
        new app.chat.AccountSyncManager(RuntimeEnvironment.getApplication()).syncAssetAccounts();
        AppShell.Screen screen = new AppShell.Screen(System.out);
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
        return screen;
    }

    private static SharedPreferences prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /**
     * Resolves the fragment for the pager's current item through FragmentTabAdapter2. The
     * assertion fails if that fragment is not resumed or has no view yet.
     */
    private static Fragment shownPage(Activity main) {
        CustomViewPager pager = main.findViewById(R.id.view_pager);
        Fragment page = ((FragmentTabAdapter2) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(page.isResumed() && page.getView() != null);
        return page;
    }

    private static void broadcast(AppShell.Screen screen, Intent intent) {
        // The receivers registered with LocalBroadcastManager are run while settle() lets the main
        // looper work through the pending tasks before the caller asserts.
        LocalBroadcastManager.getInstance(screen.top()).sendBroadcast(intent);
        screen.settle();
    }

    @Test
    public void everyTabShowsItsPage() {
        AppShell.Screen screen = start("fay@anywhere.co", "{\"ChatModule\":true,\"InboxModule\":true}");
        Activity main = screen.top();
        // The pages do not follow the tab ids' names. The first page is MessagesFragmentView,
        // nav_tab_messages shows ConnectFragmentNew, nav_tab_contact shows EarlyAccessFragment,
        // nav_tab_feed shows CallManager, and nav_tab_inbox returns to MessagesFragmentView.
        assertTrue(shownPage(main) instanceof MessagesFragmentView);
        screen.command("tap nav_tab_messages");
        assertTrue(shownPage(main) instanceof ConnectFragmentNew);
        screen.command("tap connect_contacts");
        // ContactsActivity is compared by simple name only. The "back" step returns to the main
        // screen before the tab taps continue.
        assertEquals("ContactsActivity", screen.top().getClass().getSimpleName());
        screen.command("back");
        screen.command("tap nav_tab_contact");
        assertTrue(shownPage(main) instanceof EarlyAccessFragment);
        screen.command("tap nav_tab_feed");
        assertTrue(shownPage(main) instanceof CallManager);
        screen.command("tap nav_tab_more");
        assertTrue(shownPage(main) instanceof MoreFragment);
        screen.command("tap nav_tab_inbox");
        assertTrue(shownPage(main) instanceof MessagesFragmentView);
    }

    @Test
    public void withoutTheInboxModuleAnOutsideUserGetsNoInboxOrFeedTab() {
        AppShell.Screen screen = start("user@example.com", "{\"ChatModule\":true,\"InboxModule\":false}");
        Activity main = screen.top();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // With InboxModule false and this login, the inbox tab has no view in the navigation, the
        // feed item exists but is hidden, and the first page shown is ConnectFragmentNew.
        assertNull(navigation.findViewById(R.id.nav_tab_inbox));
        assertFalse(navigation.getMenu().findItem(R.id.nav_tab_feed).isVisible());
        assertTrue(shownPage(main) instanceof ConnectFragmentNew);
        screen.command("tap nav_tab_more");
        assertTrue(shownPage(main) instanceof MoreFragment);
    }

    @Test
    public void chatBadgeAndCallBannerFollowTheirBroadcasts() {
        AppShell.Screen screen = start("fay@anywhere.co", "{\"ChatModule\":true,\"InboxModule\":true}");
        Activity main = screen.top();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // A "message_updated" broadcast reporting 2 recent chats shows the badge on the messages
        // tab, and tapping that tab hides it again.
        broadcast(screen, new Intent("message_updated").putExtra("recent_chat_list_size", 2));
        assertTrue(navigation.getBadge(R.id.nav_tab_messages).isVisible());
        screen.command("tap nav_tab_messages");
        assertFalse(navigation.getBadge(R.id.nav_tab_messages).isVisible());

        broadcast(screen, new Intent("ACTION_CALL_STATE_CHANGED")
                .putExtra("call_state", ConstantsVoiceClient.CallState.STARTED));
        assertEquals(View.VISIBLE, main.findViewById(R.id.call_banner).getVisibility());
        // The timer extra is in milliseconds. 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s,
        // shown as two-digit fields joined by " : " as "01 : 02 : 05".
        broadcast(screen, new Intent("ACTION_CALL_TIMER").putExtra("call_timer", 3_725_000L));
        assertEquals("01 : 02 : 05", ((TextView) main.findViewById(R.id.call_timer_text)).getText().toString());
        broadcast(screen, new Intent("ACTION_CALL_STATE_CHANGED")
                .putExtra("call_state", ConstantsVoiceClient.CallState.ENDED));
        // The ENDED state sets the banner to GONE rather than INVISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.call_banner).getVisibility());
    }

    @Test
    public void startupTasksFetchTheUsersTimeZoneAndReportTheUser() {
        AppShell.Screen screen = start("fay@anywhere.co", "{\"ChatModule\":true,\"InboxModule\":true}");
        // the time zone task waits on the serial AsyncTask executor behind the tabs' first loads
        for (int i = 0; i < 10 && prefs().getString("time_zone", "").isEmpty(); i++) {
            screen.settle();
        }
        // The stored time zone must equal the company's. The settings request must carry "Bearer "
        // followed by the token this test's start() stored.
        assertEquals(server.company.timezone(), prefs().getString("time_zone", ""));
        assertEquals("Bearer " + token, last(server.received("/api/settings/")).headers.get("Authorization").get(0));
        // The body of the latest /api/serverToken request must name this login's email and its
        // user id.
        String tracked = last(server.received("/api/serverToken")).body;
        assertTrue(tracked.contains("\"email\":\"fay@anywhere.co\"") && tracked.contains("\"userId\":\"u-1004\""));
    }

    @Test
    public void aStatusWithAnEndTimeIsPostedToTheFeed() {
        AppShell.Screen screen = start("fay@anywhere.co", "{\"ChatModule\":true,\"InboxModule\":true}");
        // The count of /api/activity requests is taken before the status is published. The
        // predicate skips that many, so only requests from this publish can satisfy it.
        int before = server.received("/api/activity").size();
        screen.command("tap inbox_status_text");
        screen.command("tap inbox_status_busy");
        screen.command("tap inbox_until_hour");
        screen.command("tap inbox_status_publish");
        // Only a POST whose body contains content starting "Busy Until " counts. Tapping
        // "inbox_until_hour" is what adds the end time to the status.
        java.util.function.BooleanSupplier posted = () -> server.received("/api/activity").stream().skip(before)
                .anyMatch(r -> r.method.equals("POST") && r.body.contains("\"content\":\"Busy Until "));
        screen.settleUntil(posted);
        // settleUntil may return without the condition being met, so the predicate is checked
        // again here and the test fails in that case.
        assertTrue(posted.getAsBoolean());
    }

    @Test
    public void aPublishedBusyStatusCarriesItsDescriptionAndItsAccountHitTheAccountId() throws Exception {
        // as in a new process: the analytics helper reads this test's app, not an earlier one's
        java.lang.reflect.Field analytics = GoogleAnalyticsHelper.class.getDeclaredField("mInstance");
        // The static mInstance field is cleared by reflection so the next getInstance builds a
        // helper around this test's application.
        analytics.setAccessible(true);
        analytics.set(null, null);
        AppShell.Screen screen = start("fay@anywhere.co", "{\"ChatModule\":true,\"InboxModule\":true}");
        // Waits until SocketManager.subscribed is set before counting, so the presence message
        // sent by the publish goes over the connection and is counted after the baseline.
        screen.settleUntil(() -> SocketManager.subscribed);
        int before = server.received("/ws/connection").size();
        screen.command("tap inbox_status_text");
        screen.command("tap inbox_status_busy");
        screen.command("tap inbox_status_publish");
        java.util.function.Supplier<java.util.Optional<StandInServer.Request>> presence = () -> server.received("/ws/connection")
                .stream().skip(before).filter(r -> r.body.contains("\"type\":\"presence\"")).findFirst();
        screen.settleUntil(() -> presence.get().isPresent());
        // The first presence message after the baseline is parsed as JSON, and its data.status
        // must have a non-empty "desc".
        JSONObject status = new JSONObject(presence.get().get().body).getJSONObject("data").getJSONObject("status");
        assertFalse(status.optString("desc").isEmpty());

        java.util.Map<String, String> hit = last(GoogleAnalyticsHelper.getInstance(RuntimeEnvironment.getApplication())
                .getAccountTracker().sentHits());
        // Compares fields of the last hit the account tracker recorded: "&cd2" must equal "&uid"
        // and differ from "&cd3".
        assertEquals("Inbound Status Change", hit.get("&ec"));
        assertNotEquals(hit.get("&cd3"), hit.get("&cd2"));
        assertEquals(hit.get("&cd2"), hit.get("&uid"));
    }

    @Test
    public void anUnverifiedAccountsOwnerIsWelcomedAndSentTheVerificationMail() {
        AppShell.Screen screen = start("vera@example.com", "{\"ChatModule\":true,\"InboxModule\":true}");
        // Waits for a dialog whose layout contains swont_text. Its text must name the login's
        // address.
        screen.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.swont_text) != null);
        assertTrue(((TextView) screen.find("swont_text")).getText().toString().contains("sent to vera@example.com"));
        int mails = server.signIn.mailbox.size();
        screen.command("tap confirm_key");
        // Waits until the sign-in helper's mailbox grows. The last entry's first element is the
        // recipient, which must be this login.
        screen.settleUntil(() -> server.signIn.mailbox.size() > mails);
        assertEquals("Verification email has been sent.", ((TextView) screen.find("confirm_key")).getText().toString());
        assertEquals("vera@example.com", last(server.signIn.mailbox)[0]);
    }

    @Test
    public void sessionExpiredSignsOutToTheSignInScreen() {
        AppShell.Screen screen = start("fay@anywhere.co", "{\"ChatModule\":true,\"InboxModule\":true}");
        broadcast(screen, new Intent("session_expired"));
        assertEquals("BrandingLoginActivity", screen.top().getClass().getSimpleName());
        // The default passed to getBoolean is true, so a removed key fails the check as well as a
        // stored true.
        assertFalse(prefs().getBoolean("user_logged_in", true));
    }
}
