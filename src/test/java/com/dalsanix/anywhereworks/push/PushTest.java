/*
 * Robolectric tests that feed push payloads to the app with AppShell.Screen's push command and
 * check the notifications it posts. They also check what tapping or replying to a notification
 * does and which requests reach the shared StandInServer. Before each test, signedInAndSynced
 * writes the signed-in state and stores two staff contacts through SyncDataParser, while chat and
 * user build the JSON. Tests that count server requests read the count first and expect it plus
 * one, because the server is shared. only, started and waitFor check for exactly one notification,
 * poll for a started activity and poll a condition.
 */
package com.dalsanix.anywhereworks.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.dalsanix.anywhereworks.AWFirebaseMessagingService;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.start.AppShell;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.ChatHelper;
import app.chat.DeviceApi;
import app.chat.PreferenceStore;
import app.chat.sync.SyncDataParser;
import stubs.server.ChatRoutes;
import stubs.server.StandInServer;

/** Push messages raise notifications; tapping one opens its screen, replying reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static StandInServer server;
    /**
     * Issued once for the class and written into preferences before every test.
     */
    private static String token;
    private Application app;
    private AppShell.Screen screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        token = server.signIn.issueTo("user@example.com");
    }

    /** Uma (user@example.com) is signed in and synced; sync has stored her and Ana. */
    @Before
    public void signedInAndSynced() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The token's expiry is set far in the future, and sync_completed is true so pushes are
        // handled; pushBeforeTheFirstSyncIsDropped turns that flag off.
        new PreferenceStore(app).getPreferences().edit().putBoolean("user_logged_in", true)
                .putBoolean("sync_completed", true).putInt("logged_in_verison", 1097)
                .putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("fullAuth_accessToken", token).putLong("access_token_expires_at", Long.MAX_VALUE / 2)
                .putString("account_id", "ACC100").putString("id", "u-1001").putString("user_login", "user@example.com")
                .commit();
        // The sender u-ana must be stored, because the notification title checked below is that
        // contact's first name.
        JSONObject users = new JSONObject("{\"users\":[" + user("u-1001", "Uma") + "," + user("u-ana", "Ana") + "]}");
        new ContactDao(app).insertContacts(new SyncDataParser().parseContacts(users, EntityJDO.ContactType.STAFF, "ACC100"));
        // A new Screen for each test, so the notification list it reports starts from this test's
        // pushes.
        screen = new AppShell.Screen(System.out);
    }

    @Test
    public void chatPushPostsANotificationThatOpensTheChat() throws Exception {
        screen.command("push data=" + chat("m-1", "hello"));
        // Fails unless exactly one notification was posted.
        StatusBarNotification posted = only();
        assertEquals("Ana", String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("hello", String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));

        // the tap: the content intent opens the main screen, which opens the chat
        posted.getNotification().contentIntent.send();
        // Robolectric records the activity the content intent started, and it must be the main
        // screen.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), main.getComponent().getClassName());
        // setup() runs the lifecycle up to resume, which is where the main screen forwards to the
        // chat.
        Robolectric.buildActivity(NavigationActivity.class, main).setup();
        // started polls, because the chat is opened after the main screen resumes, not at once.
        EntityJDO entity = started(ChatActivity.class).getParcelableExtra("entity");
        assertEquals("u-ana", entity.getID());
    }

    @Test
    public void replyFromTheNotificationReachesTheServer() throws Exception {
        String path = "/api/account/ACC100/chat/user/u-ana/message";
        // The count is taken first because earlier tests may already have sent to this path.
        int before = server.received(path).size();
        screen.command("push data=" + chat("m-2", "lunch?"));
        // Replies through the notification's id, as a user would inline.
        screen.command("reply " + only().getId() + " on my way");
        waitFor(() -> server.received(path).size() == before + 1);
        List<JSONObject> conversation = ChatRoutes.of(server).messages("u-1001,u-ana");
        assertEquals("on my way", conversation.get(conversation.size() - 1).getString("msg"));
        // The notification is gone once the reply is sent.
        assertEquals(0, screen.notifications().length);
    }

    @Test
    public void pushBeforeTheFirstSyncIsDropped() {
        // With sync not completed, the push must post nothing.
        new PreferenceStore(app).getPreferences().edit().putBoolean("sync_completed", false).commit();
        screen.command("push data=" + chat("m-3", "early"));
        assertEquals(0, screen.notifications().length);
    }

    @Test
    public void inboundPushNotifiesTheMessageAndClearsItsHistory() {
        // asset_account_id and global_settings ALL are set for the inbound push to be notified.
        new PreferenceStore(app).getPreferences().edit().putString("asset_account_id", "ACC100")
                .putString("global_settings", "ALL").commit();
        int before = server.received("/api/history/clear").size();
        screen.command("push data={\"type\":\"inbound\",\"meta\":{\"type\":\"messages\","
                + "\"interactionId\":\"int-1\",\"notificationTitle\":\"Ann\"}}");
        Notification posted = only().getNotification();
        // The notificationTitle from the payload shows as the notification's text.
        assertEquals("Ann", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
        List<StandInServer.Request> cleared = server.received("/api/history/clear");
        assertEquals(before + 1, cleared.size());
        // The clear request for this push names the interaction int-1.
        assertTrue(cleared.get(cleared.size() - 1).body.contains("int-1"));
    }

    @Test
    public void aNewTokenIsRegisteredForTheInboxAndTheChat() {
        String device = "/api/devices/" + ChatHelper.getDeviceId(app);
        // Registers a first token the way the first sync does, so the new token below is an update
        // to an existing record.
        DeviceApi.registerPushToken(app, "first-token", "new");   // as the first sync registers the device
        int records = server.received("/api/record").size();
        int updates = server.received(device).size();
        // Creates the messaging service and hands it a new token directly, as the platform would.
        Robolectric.buildService(AWFirebaseMessagingService.class).create().get().onNewToken("next-token");
        List<StandInServer.Request> record = server.received("/api/record");
        // Exactly one new /api/record request and one device update are expected, each carrying
        // the new token.
        assertEquals(records + 1, record.size());
        assertTrue(record.get(record.size() - 1).body.contains("\"fcmDeviceToken\":\"next-token\""));
        List<StandInServer.Request> update = server.received(device);
        assertEquals(updates + 1, update.size());
        assertTrue(update.get(update.size() - 1).body.contains("\"pushToken\":\"next-token\""));
        // The new token is also stored locally under firebase_token.
        assertEquals("next-token", new PreferenceStore(app).getPreferences().getString("firebase_token", ""));
    }

    private StatusBarNotification only() {
        StatusBarNotification[] posted = screen.notifications();
        assertEquals(1, posted.length);
        return posted[0];
    }

    /** A chat push as the server sends it: Ana writes to Uma. */
    private static String chat(String msgId, String text) {
        // Builds a chat push from u-ana in conversation u-1001,u-ana; msgId keeps each test's
        // message distinct.
        return "{\"type\":\"chat\",\"sender\":\"u-ana\",\"msgId\":\"" + msgId + "\",\"msgType\":\"chat\",\"chatType\":\"user\","
                + "\"convId\":\"u-1001,u-ana\",\"msg\":{\"content\":\"" + text + "\"}}";
    }

    private static String user(String id, String first) {
        return "{\"id\":\"" + id + "\",\"accountId\":\"ACC100\",\"firstName\":\"" + first + "\",\"lastName\":\"\""
                + ",\"status\":\"ACTIVE\",\"login\":\"" + first.toLowerCase() + "@example.com\"}";
    }

    /**
     * Each round idles the main looper 100 ms and takes one started intent, discarding any that do
     * not match; after 100 rounds with 50 ms real sleeps (about 5 s) it throws.
     */
    private Intent started(Class<?> activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(activity.getSimpleName() + " was not started");
    }

    /**
     * Checks before settling, so a condition that is already true returns at once; after 20 false
     * checks the test fails with "timed out".
     */
    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 20; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            screen.settle();
        }
        fail("timed out");
    }
}
