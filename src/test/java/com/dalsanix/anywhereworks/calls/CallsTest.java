/*
 * Drives the whole app under Robolectric against one StandInServer shared by every test, checking
 * both what the screens show and which requests reached the server's paths. start() commits the
 * preferences and business-line row that a finished sync would leave, launches once so the voice
 * client registers the line, then launches again and taps done. Incoming calls are made in two
 * steps: the server's voice routes ring and return a call sid, then a push carrying that sid,
 * caller and callee is delivered to the app. Each test begins with newProcess, so WorkManager
 * starts fresh while server and token carry over.
 */
package com.dalsanix.anywhereworks.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.SetupDoneActivity;
import com.dalsanix.anywhereworks.start.AppShell;
import com.dalsanix.voiceclientsdk.CallActivity;
import com.dalsanix.voiceclientsdk.IncomingCallActivity;
import com.dalsanix.voiceclientsdk.VoiceClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.chat.InAppReviewHelper;
import app.chat.PreferenceStore;
import stubs.server.StandInServer;
import stubs.server.VoiceRoutes;

/** Calls through the voice SDK, from the start, against the stand-in's voice server. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Issued once in startServer and reused by every test that calls start().
     */
    private static String token;
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Because the same server serves all tests, received() lists also hold requests from
        // earlier tests, so tests that count requests first record the current size.
        server = StandInServer.shared();
        // As sign-in leaves it for calls@example.com, the user who holds the business line.
        token = server.signIn.issueTo("calls@example.com");
    }

    /** The voice user, synced with a verified own number, started from the launcher (which registers the voice client). */
    private static AppShell.Screen start() {
        String userId = VoiceRoutes.VOICE_USER;
        // Called before any preference is written, so the app and its WorkManager are ready when
        // the launch reads them.
        Application app = newProcess();
        // Granted through the shadow, so permission checks for placing calls and using the
        // microphone pass without a dialog.
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE", "android.permission.RECORD_AUDIO");
        // commit writes synchronously, so the launch that follows reads these values and not older
        // ones.
        prefs().edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", "calls@example.com").putString("id", userId)
                .putString("asset_account_id", "ACC100").putString("account_id", "ACC100")
                .putString("brand_id", "brand-1").putString("firebase_token", "fcm-" + userId)
                .putString("fullAuth_accessToken", token).putString("default_account_no", "5550100")
                .putString("account_access", "[\"5550100\"]").commit();
        // The own number goes into a second preferences file named after the package, separate
        // from the store prefs() returns.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("phone_number", "+14155550199").commit();
        // and its business line as the sync stores it, so the launch's access check finds nothing changed
        com.dalsanix.anywhereworks.object.AssetAccount line = new com.dalsanix.anywhereworks.object.AssetAccount();
        line.setAssetAccountId("asset-1");
        new com.dalsanix.anywhereworks.repository.AssetAccountRepository(app).insert(java.util.List.of(line));
        AppShell.Screen first = new AppShell.Screen(System.out);
        assertEquals(NavigationActivity.class, first.launch().getClass());
        // The main screen offers calls once the voice client holds the business line (after the
        // first sync on a device): the launch registers it, and the app is opened again.
        first.settleUntil(() -> !businessLine().isEmpty());
        assertEquals(VoiceRoutes.BUSINESS_LINE, businessLine());
        AppShell.Screen screen = new AppShell.Screen(System.out);
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
        return screen;
    }

    /**
     * A device runs one app per process; here each test gets a new one, so WorkManager (whose
     * workers ring and open the call screen) starts over with it.
     */
    private static Application newProcess() {
        // Robolectric builds a new Application for each test, and WorkManager is then set up again
        // for that instance.
        Application app = RuntimeEnvironment.getApplication();
        AppShell.newWorkManager(app);
        return app;
    }

    private static String businessLine() {
        try {
            // Any exception counts as no line yet, which keeps the settle condition in start()
            // false instead of throwing.
            String number = VoiceClient.client().getDefaultBusinessNumber(RuntimeEnvironment.getApplication());
            return number == null ? "" : number;
        } catch (Exception notYet) {
            return "";
        }
    }

    private static SharedPreferences prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /**
     * Flattens a view tree into text: a TextView gives its text, a ViewGroup joins its children's
     * texts with one space after each, and any other view gives "". A layout holding TextViews "A"
     * and "B" gives "A B ".
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
    }

    /** Recents' newest row (Calls tab, its Recents), once it shows the call type icon expected: its text. */
    private static String newestCall(AppShell.Screen screen, int typeIcon) {
        // Goes to Recents every time, so the helper works whichever screen is on top when it is
        // called.
        screen.command("tap nav_tab_contact");
        screen.command("tap contacts_button");
        RecyclerView list = (RecyclerView) screen.view("callLogRecycler");
        // Waits until row 0 carries the expected icon, not merely until some row exists, so a row
        // left by an earlier call cannot end the wait; the shadow gives the resource id the
        // drawable was created from.
        screen.settleUntil(() -> list.getChildCount() > 0 && shadowOf(((ImageView) list.getChildAt(0)
                .findViewById(R.id.callTypeImageView)).getDrawable()).getCreatedFromResId() == typeIcon);
        // If settleUntil returns without its condition holding, this assertion is where the test
        // fails.
        assertEquals(typeIcon, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.callTypeImageView)).getDrawable()).getCreatedFromResId());
        return texts(list.getChildAt(0));
    }

    @Test
    public void callHistoryShowsTheServersLogs() {
        // Both calls are on the server before the app starts, so the list's first fetch already
        // includes them.
        server.voice.ring(VoiceRoutes.VOICE_USER, "+14155550124");
        server.voice.ring(VoiceRoutes.VOICE_USER, "+14155550123");
        AppShell.Screen screen = start();
        screen.command("tap nav_tab_contact");
        screen.command("tap contacts_button");
        RecyclerView list = (RecyclerView) screen.view("callLogRecycler");
        screen.settleUntil(() -> list.getChildCount() >= 2);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Dana Reyes"));
        assertTrue(shown, shown.contains("Omar Haddad"));
        // Confirms that the rows came from the call-log request and not from data already on the
        // device.
        assertFalse(server.received("/voice/callLogs").isEmpty());
    }

    @Test
    public void afterAFreshSignInTheCallsTabIsTheDialPadOfTheBusinessLine() {
        // No start() here, so nothing is seeded and the launch lands on the sign-in form.
        newProcess();
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        screen.command("type form_lato_edit_text calls@example.com");
        screen.command("type form_lato_edit_text2 Passw0rd1");
        screen.command("tap form_button");
        screen.settleUntil(() -> screen.top() instanceof SetupDoneActivity);
        screen.command("tap buttonDone");
        screen.command("tap tour_skip");
        screen.command("tap done");
        assertEquals(NavigationActivity.class, screen.top().getClass());
        screen.command("tap nav_tab_contact");
        String shown = texts(screen.top().getWindow().getDecorView());
        // The Calls tab shows the business line, formatted with dashes, instead of the
        // early-access prompt.
        assertTrue(shown, shown.contains("415-555-0100"));
        assertFalse(shown, shown.contains("Request early access"));
        screen.view("number_input");
    }

    @Test
    public void anOutgoingCallFromTheDialPadReachesTheVoiceServer() {
        AppShell.Screen screen = start();
        // Counted first, since earlier tests on the shared server may already have placed outbound
        // calls.
        int before = server.received("/voice/call/outbound").size();
        screen.command("tap nav_tab_contact");
        // a number that is no customer's
        screen.command("type number_input 2125550142");
        screen.command("tap call_button");
        screen.settleUntil(() -> server.received("/voice/call/outbound").size() > before);
        assertEquals(before + 1, server.received("/voice/call/outbound").size());
        String body = server.received("/voice/call/outbound").get(before).body;
        // The request body holds both the dialled digits and the business line in international
        // form.
        assertTrue(body, body.contains("2125550142") && body.contains("+14155550100"));
        // Recents shows it as an outgoing call to the number, which has no name (back closes the call dialog first)
        screen.command("back");
        String shown = newestCall(screen, R.drawable.call_outgoing);
        assertTrue(shown, shown.contains("+1 212-555-0142"));
    }

    @Test
    public void anIncomingCallShowsTheCallerAndIsDeclined() {
        AppShell.Screen screen = start();
        // The push must carry the sid that ring returned, so that the app and the server refer to
        // the same call.
        String sid = server.voice.ring(VoiceRoutes.VOICE_USER, "+14155550123");
        screen.command("push twi_message_type=twilio.voice.call twi_call_sid=" + sid
                + " twi_from=+14155550123 twi_to=client:" + VoiceRoutes.VOICE_USER);
        screen.settleUntil(() -> screen.top() instanceof IncomingCallActivity);
        assertEquals(IncomingCallActivity.class, screen.top().getClass());
        assertEquals("Dana Reyes", ((TextView) screen.view("user_name_tv")).getText().toString().trim());

        screen.command("tap decline_call");
        screen.settleUntil(() -> !(screen.top() instanceof IncomingCallActivity));
        assertEquals(NavigationActivity.class, screen.top().getClass());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // After the decline, no notification may keep a full-screen intent, which is what a
        // still-ringing call would have.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            assertTrue("still ringing", n.fullScreenIntent == null);
        }
        // the declined call is a missed one in Recents
        String shown = newestCall(screen, R.drawable.call_missedicon);
        assertTrue(shown, shown.contains("Dana Reyes") && shown.contains("Missed call"));
    }

    @Test
    public void anAnsweredCallIsMutedAndHungUpAndTheLineIsFreeAgain() {
        AppShell.Screen screen = start();
        String sid = server.voice.ring(VoiceRoutes.VOICE_USER, "+14155550123");
        screen.command("push twi_message_type=twilio.voice.call twi_call_sid=" + sid
                + " twi_from=+14155550123 twi_to=client:" + VoiceRoutes.VOICE_USER);
        screen.settleUntil(() -> screen.top() instanceof IncomingCallActivity);
        screen.command("tap accept_call");
        screen.settleUntil(() -> screen.top() instanceof CallActivity);
        assertEquals(CallActivity.class, screen.top().getClass());
        assertEquals("Dana Reyes", ((TextView) screen.view("user_name_tv")).getText().toString().trim());

        screen.command("tap mic_tv");
        // Tapping the mic control once mutes the call, shown by the mic-off icon.
        assertEquals(R.drawable.ic_mic_off, shadowOf(((ImageView) screen.view("mic_tv")).getDrawable()).getCreatedFromResId());
        // the call lasts a second
        try {
            // Real time must pass so that Recents shows a duration of at least one second; the
            // pattern below accepts "1 sec" or "12 secs" but not "0 secs".
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        screen.command("tap disconnect_iv");
        screen.settleUntil(() -> !(screen.top() instanceof CallActivity));
        assertEquals(NavigationActivity.class, screen.top().getClass());
        // Recents shows the answered incoming call with its duration
        String shown = newestCall(screen, R.drawable.call_incoming);
        assertTrue(shown, shown.contains("Dana Reyes") && shown.matches("(?s).*\\b[1-9][0-9]* secs?\\b.*"));

        // The call service has ended with the call, so the next call rings; answered and hung up,
        // it is the only call the voice server hears of (the first call is left alone).
        int statuses = server.received("/voice/call/status").size();
        String next = server.voice.ring(VoiceRoutes.VOICE_USER, "+14155550124");
        screen.command("push twi_message_type=twilio.voice.call twi_call_sid=" + next
                + " twi_from=+14155550124 twi_to=client:" + VoiceRoutes.VOICE_USER);
        screen.settleUntil(() -> screen.top() instanceof IncomingCallActivity);
        assertEquals(IncomingCallActivity.class, screen.top().getClass());
        screen.command("tap accept_call");
        screen.settleUntil(() -> screen.top() instanceof CallActivity);
        screen.command("tap disconnect_iv");
        // Waits for both the screen to close and the server to mark the new call "ended", since
        // either can come first.
        screen.settleUntil(() -> !(screen.top() instanceof CallActivity) && "ended".equals(server.voice.calls.get(next)));
        assertFalse(screen.top() instanceof CallActivity);
        assertEquals("ended", server.voice.calls.get(next));
        List<StandInServer.Request> heard = server.received("/voice/call/status");
        // The first status sent for the new call must be in-progress, e.g. a body containing the
        // new sid followed by ","status":"in-progress.
        assertTrue(heard.get(statuses).body, heard.get(statuses).body.contains(next + "\",\"status\":\"in-progress"));
        // Every later status request names the new sid, so nothing more is reported for the first
        // call.
        for (StandInServer.Request r : heard.subList(statuses, heard.size())) {
            assertTrue(r.body, r.body.contains(next));
        }
    }

    @Test
    public void eachScreenGetsAReviewHelperOfItsOwn() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        // Two separate activities must get two distinct helpers from get(), not one shared
        // instance.
        assertNotSame(InAppReviewHelper.Companion.get(first), InAppReviewHelper.Companion.get(second));
    }
}
