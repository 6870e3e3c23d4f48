package com.dalsanix.anywhereworks.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;


import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.RoleDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.start.AppShell;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.AuthSession;
import app.chat.PreferenceStore;
import stubs.server.StandInServer;
import stubs.server.SyncRoutes;

/** The first sync from the start, its retry, the replay of failed requests and the background sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Started once in startServer and never reset, so the routes added through SyncRoutes stay in
     * place for later tests.
     */
    private static StandInServer server;
    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /** What sign-in leaves behind: a signed-in user of the server's company, sync not done yet. */
    @Before
    public void signedIn() {
        // A fresh application for each test, so the database, WorkManager and the auth retry count
        // below are rebuilt against it.
        app = RuntimeEnvironment.getApplication();
        // A device runs one app per process; here each test gets a new one, so the singletons
        // that would hold the last test's app (Room, WorkManager, the token-failure count) start over.
        AWRoomDatabase.Companion.setInstance(null);
        AppShell.newWorkManager(app);
        AuthSession.retryCount = 0;
        prefs = new PreferenceStore(app).getPreferences();
        // commit() writes synchronously, unlike apply(), so every value is stored before launch
        // starts the app.
        prefs.edit().putBoolean("user_logged_in", true).putInt("logged_in_verison", 1097)
                .putString("account_id", "ACC100").putString("asset_account_id", "ACC100").putString("id", "u-1001")
                .putString("brand_id", "brand-1").putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .commit();
    }

    /**
     * Starts the app and returns once the splash and sync screens have handed over, so the callers
     * can assert on whatever screen follows.
     */
    private AppShell.Screen launch() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        // the splash routes once its sync check has had the server's answer
        screen.settleUntil(() -> !(screen.top() instanceof SplashActivity) && !(screen.top() instanceof SyncActivity));
        return screen;
    }

    @Test
    public void firstSyncFillsTheTablesThenSetupAndTourLeadToTheMainScreen() throws Exception {
        // The token the server issues for this user is the one the app sends, so the server
        // accepts every step of the first sync.
        prefs.edit().putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com")).commit();
        int devices = server.received("/api/devices").size();
        AppShell.Screen screen = launch();

        assertEquals("SetupDoneActivity", screen.top().getClass().getSimpleName());
        assertTrue(prefs.getBoolean("sync_completed", false));
        assertEquals("Northwind Dental", prefs.getString("account_name", ""));
        ContactDao contacts = new ContactDao(app);
        assertEquals("Max", contacts.getContactById("u-1002").getFirstName());
        assertNotNull(contacts.getContactById("guest-1"));
        assertNotNull(contacts.getContactById("bot-1"));
        // The interactions' customers are fetched by id.
        assertEquals("Grace", contacts.getContactById("cust-1").getFirstName());
        // The company-wide collab is shown as Everyone; the signed-in user administers the company.
        assertEquals("Everyone", new StreamDao(app).getStreamByGroupId("ACC100_all").getName());
        assertEquals("Front desk", new StreamDao(app).getStreamByGroupId("stream-frontdesk").getName());
        assertTrue(new RoleDao(app).isAdminOrOwner("u-1001", "ACC100"));
        InteractionDao interactions = new InteractionDao(app);
        assertEquals("Grace Hopper", interactions.getInteractionById("int-1").getTitle());
        assertNotNull(interactions.getInteractionById("int-3"));
        // Room answers off the main thread only.
        AssetAccount line = Executors.newSingleThreadExecutor()
                .submit(() -> AWRoomDatabase.Companion.getDatabase(app).assetAccountDao().getAssetAccountsList().get(0)).get();
        assertEquals("+15550100", line.getAccountNo());
        assertEquals(devices + 1, server.received("/api/devices").size());

        // A call entered meanwhile (taken the day before, so the inbox lists it below today's calls
        // for the tests that follow on this server) reaches the device through the branding sync.
        SyncRoutes.addInteraction("ACC100", "int-4", "inbox", "cust-2", "Asked for opening hours", System.currentTimeMillis() - 86_400_000L);
        screen.command("tap buttonDone");
        assertEquals("TourActivity", screen.top().getClass().getSimpleName());
        screen.command("tap tour_skip");
        assertEquals("NavigationActivity", screen.top().getClass().getSimpleName());
        // The main screen's background sync runs after the tour, so the test waits until int-4 is
        // stored before checking its title.
        screen.settleUntil(() -> interactions.getInteractionById("int-4") != null);
        assertEquals("Alan Kay", interactions.getInteractionById("int-4").getTitle());
    }

    @Test
    public void aFailedStepOffersRetryAndTheFailedRegistrationIsReplayedLater() {
        // A token the server has not issued yet, so the first request of the sync is refused.
        prefs.edit().putString("fullAuth_accessToken", "tok-late").commit();
        AppShell.Screen screen = launch();

        // The server does not know the token yet: the first step fails and nothing is marked done.
        assertEquals("SyncActivity", screen.top().getClass().getSimpleName());
        assertEquals(View.VISIBLE, screen.view("sync_retry_button").getVisibility());
        assertFalse(prefs.getBoolean("sync_completed", false));
        // Counted after the failed attempt. The checks below measure only what the retry and the
        // main screen send.
        int records = server.received("/api/record").size();
        // The refused request is kept in this preference as text for later replay.
        assertTrue(prefs.getString("http_failed_requests", "").contains("/api/record"));

        // Issuing the same token now makes the server accept the app's existing token when the
        // retry runs.
        server.signIn.issueTo("user@example.com", "tok-late");
        screen.command("tap sync_retry_button");
        screen.settleUntil(() -> !(screen.top() instanceof SyncActivity));
        assertEquals("SetupDoneActivity", screen.top().getClass().getSimpleName());
        assertNotNull(new ContactDao(app).getContactById("u-1003"));

        // The main screen replays the registration the splash screen could not send.
        screen.command("tap continue_button");
        assertEquals("NavigationActivity", screen.top().getClass().getSimpleName());
        // The wait ends once at least two more record requests have arrived, and the assert then
        // rules out a third one.
        screen.settleUntil(() -> server.received("/api/record").size() > records + 1);
        assertEquals(records + 2, server.received("/api/record").size());
        // The trailing quote makes the check match the path as a whole string value, so the
        // replayed registration must be gone from the list.
        assertFalse(prefs.getString("http_failed_requests", "").contains("/api/record\""));
    }

    @Test
    public void backgroundSyncPicksUpWhatChangedSinceTheLastSync() throws Exception {
        long lastSync = System.currentTimeMillis();
        prefs.edit().putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com")).putBoolean("sync_completed", true)
                .putLong("aw_last_sync_time", lastSync).commit();
        // The short pause puts the server-side rename later on the clock than lastSync, so a fetch
        // of changes since lastSync includes it.
        Thread.sleep(5);
        SyncRoutes.renameUser("u-1003", "Gabby");

        AppShell.Screen screen = launch();

        assertEquals("NavigationActivity", screen.top().getClass().getSimpleName());
        ContactDao contacts = new ContactDao(app);
        // The stored sync time moves past lastSync only once the background sync has finished, so
        // this wait comes before the contact checks.
        screen.settleUntil(() -> prefs.getLong("aw_last_sync_time", 0) > lastSync);
        assertEquals("Gabby", contacts.getContactById("u-1003").getFirstName());
        // Only what changed is asked for.
        assertNull(contacts.getContactById("u-1002"));
        assertTrue(prefs.getLong("aw_last_sync_time", 0) > lastSync);
    }

    @Test
    public void syncedCollabIsFoundBySearchAndSyncedCustomersListInTheCustomersTab() {
        prefs.edit().putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com")).commit();
        AppShell.Screen screen = launch();
        // These taps close the setup-done and tour screens to reach the tabs.
        screen.command("tap continue_button");
        screen.command("tap done");
        screen.command("tap nav_tab_messages");
        screen.command("tap connect_search_bar");
        screen.command("type searchActivityEditText front");
        screen.settleUntil(() -> holds(screen.view("contactListSearchResults"), "Front desk"));
        assertTrue(holds(screen.view("contactListSearchResults"), "Front desk"));
        screen.command("back");
        screen.command("tap nav_tab_more");
        screen.command("tap directoryTV");
        // the first tab, Customers
        screen.settleUntil(() -> holds(screen.view("list"), "Grace Hopper"));
        assertTrue(holds(screen.view("list"), "Grace Hopper"));
        assertTrue(holds(screen.view("list"), "Alan Kay"));
    }

    /**
     * Searches the view and all its descendants depth first for a TextView whose trimmed text
     * equals the given text exactly. For example, " Front desk " matches, but "Front desk (2)"
     * does not. A view that is not a ViewGroup ends the loop at once, and a null view gives false.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (holds(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
