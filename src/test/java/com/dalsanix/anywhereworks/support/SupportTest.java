/*
 * Runs the help-and-support feedback, the early-access request and the support chat end to end,
 * driving screens through AppShell and reading back what the shared server's SupportRoutes
 * recorded. Each test first writes a signed-in user into the preferences with signedIn. The
 * feedback and early-access tests start with an empty token so the first request is refused, then
 * swap in a token from a live password grant and retry on the same screen. Asynchronous results
 * are awaited with settleUntil, which settles the screen a bounded number of times. The chat test
 * also clears the chat singletons first and resolves the support contact before opening the chat.
 */
package com.dalsanix.anywhereworks.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.FeedbackActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.start.AppShell;
import com.nordevio.chat_support_sdk.activities.SupportChatActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.ChatSupportContactFetcher;
import app.chat.PreferenceStore;
import app.chat3.ChatSupportManager;
import chat.websocket.ChatWebSocketClient;
import stubs.server.StandInServer;
import stubs.server.SupportRoutes;

/** Feedback from help and support, and the support chat with an agent. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * Written into the signed-in preferences as brand_id.
     */
    private static final String BRAND = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    private static StandInServer server;
    private static SupportRoutes support;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // The support routes on the shared server. Their recorded lists and queries (feedback,
        // earlyAccess, messages, events) are what the assertions read.
        support = SupportRoutes.of(server);
    }

    /**
     * Fetched anew on each call rather than cached, because each test runs with its own
     * application.
     */
    private static SharedPreferences prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** An access token of user@example.com from the sign-in stand-in's password grant. */
    private static String accessToken() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "auth/live/o/oauth2/v1/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("client_id=aw-android&client_secret=aw-android-secret&grant_type=password"
                    + "&username=user%40example.com&password=Passw0rd1").getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here when the grant is refused with an error
        // status, so a failed sign-in stops the test early.
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try {
                return new JSONObject(body).getString("access_token");
            } catch (org.json.JSONException e) {
                // A reply that is not JSON, or has no access_token, is rethrown with the whole
                // body as the message, so the failing test shows what the server said.
                throw new IOException(body, e);
            }
        }
    }

    /** A synced user as sign-in and sync leave one. */
    private static void signedIn(String token) {
        // The token is stored as given; an empty one leaves the user signed in but lets the server
        // refuse authenticated calls. The modules JSON turns on the chat and inbox modules.
        prefs().edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", "user@example.com").putString("id", "u-1001").putString("user_role", "MEMBER")
                .putString("first_name", "Uma").putString("last_name", "User")
                .putString("asset_account_id", "ACC100").putString("brand_id", BRAND)
                .putString("fullAuth_accessToken", token).commit();
    }

    /** From the launcher to the help and support screen (More, then Help and support). */
    private static AppShell.Screen helpAndSupport() {
        AppShell.Screen screen = new AppShell.Screen(System.out);
        // Because signedIn was called first, the launch must land on NavigationActivity. The taps
        // then go through the view with id done, the More tab and the help entry.
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
        screen.command("tap nav_tab_more");
        screen.command("tap helpTV");
        assertEquals("HelpAndSupportActivity", screen.top().getClass().getSimpleName());
        return screen;
    }

    private static void settleUntil(AppShell.Screen screen, BooleanSupplier done) {
        // Checks the condition before each round and settles at most 20 times, so it may settle
        // zero times. The final assertion fails the test rather than letting it pass when the
        // condition never holds.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            screen.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, which fails the test if the server
     * recorded nothing.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        signedIn("");
        AppShell.Screen screen = helpAndSupport();
        screen.command("tap footer");
        Activity feedback = screen.top();
        assertEquals(FeedbackActivity.class, feedback.getClass());
        // The count before submitting lets the refused attempt be shown to add nothing.
        int sent = support.feedback.size();

        // blank text stays on the device
        ((TextView) screen.view("id_feedback_text")).setText("   ");
        screen.command("tap id_submit");
        assertEquals("Enter some text", ShadowToast.getTextOfLatestToast());

        // a token the server doesn't know: refused, the screen stays
        screen.command("type id_feedback_text Search in the inbox is great");
        screen.command("tap id_submit");
        // The refusal comes back asynchronously, so the test waits for the error toast. The screen
        // must not finish, and the server's feedback list must not grow.
        settleUntil(screen, () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertEquals(sent, support.feedback.size());

        // Replaces the token with a valid one. The typed text is still in the field, so tapping
        // submit again resends it.
        prefs().edit().putString("fullAuth_accessToken", accessToken()).commit();
        screen.command("tap id_submit");
        // Finishing the feedback screen is the success signal. The stored entry must carry the
        // text, the SUGGESTION category and the account id from the preferences.
        settleUntil(screen, feedback::isFinishing);
        assertEquals("Feedback sent successfully", ShadowToast.getTextOfLatestToast());
        JSONObject kept = last(support.feedback);
        assertEquals("Search in the inbox is great", kept.getString("feedbackText"));
        assertEquals("SUGGESTION", kept.getString("category"));
        assertEquals("ACC100", kept.getString("accountId"));
        // The IN_APP_FEEDBACK event for user u-1001 is awaited separately, since it may be
        // recorded after the screen has finished.
        settleUntil(screen, () -> support.events("u-1001").contains("IN_APP_FEEDBACK"));
    }

    @Test
    public void earlyAccessIsRequestedOnce() throws Exception {
        signedIn("");
        AppShell.Screen screen = new AppShell.Screen(System.out);
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
        // The count before the refused tap. The later check expects exactly one more entry, so a
        // refused request must not be recorded.
        int sent = support.earlyAccess.size();
        // refused: the button stays for another try
        screen.command("tap btn_early_access");
        settleUntil(screen, () -> "Error occurred Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.view("btn_early_access").getVisibility());

        prefs().edit().putString("fullAuth_accessToken", accessToken()).commit();
        screen.command("tap btn_early_access");
        // On success the sent notice appears and the button is gone. The request names the user's
        // email and account and includes the app version text in its body.
        settleUntil(screen, () -> screen.view("txt_early_access_sent").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.view("btn_early_access").getVisibility());
        assertEquals(sent + 1, support.earlyAccess.size());
        JSONObject about = last(support.earlyAccess).getJSONObject("searchRelationships");
        assertEquals("user@example.com", about.getString("email"));
        assertEquals("ACC100", about.getString("accountsID"));
        assertTrue(last(support.earlyAccess).toString().contains("Application version  - <b>1.0.0.20260114"));
    }

    /** The texts of the chat's rows, top to bottom. */
    private static List<String> rows(AppShell.Screen screen) {
        // Collects into one list in child order, starting from the chat's RecyclerView.
        List<String> texts = new ArrayList<>();
        collect(screen.view("chat_rv"), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Only visible TextViews are kept. A ViewGroup is still searched when it is hidden itself,
        // so it is the visibility of each TextView that decides.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static long frames(String type) {
        // Counts the socket frames whose body holds the type field written with no spaces, as
        // "type":"X". A frame with other spacing would not be counted.
        return server.received("/support-chat/socket").stream().filter(f -> f.body.contains("\"type\":\"" + type + "\"")).count();
    }

    /**
     * The support chat's client and manager are one per process and keep the context they were
     * made with; Robolectric gives each test a new application in the same process, so the test
     * starts them afresh as a new process would.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        // Sets the static instance field of both singletons to null, so the next use builds them
        // again with the current test's application.
        for (Class<?> c : new Class<?>[] {ChatWebSocketClient.class, ChatSupportManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void aSupportMessageIsSentAndTheAgentsTypingAndReplyShow() throws Exception {
        freshProcess();
        signedIn(accessToken());
        // the step sign-in runs: the brand's support team becomes the user's support contact
        new ChatSupportContactFetcher(RuntimeEnvironment.getApplication()).fetchChatSupportContact();
        for (int i = 0; i < 50 && prefs().getString("support_recent_user", "").isEmpty(); i++) {
            Thread.sleep(100);
        }
        AppShell.Screen screen = helpAndSupport();
        assertEquals("Team AnywhereWorks", ((TextView) screen.view("list_item_name_text")).getText().toString());
        // The number of subscriptions before the chat opens, so the wait below needs a new one
        // made by the opened chat.
        int subscribed = server.received("/support-chat/subscribe").size();
        screen.command("tap list_item_panel");
        assertEquals(SupportChatActivity.class, screen.top().getClass());
        settleUntil(screen, () -> server.received("/support-chat/subscribe").size() > subscribed);

        screen.command("type message_edt Hello, I need help");
        screen.command("tap send_bt");
        // the agent is routed in and the message kept; the visitor's typing went out and stopped
        settleUntil(screen, () -> rows(screen).contains("You are chatting with Alex"));
        assertTrue(rows(screen).contains("Hello, I need help"));
        assertEquals("Hello, I need help", last(support.messages("u-1001")).getString("message"));
        assertEquals("Alex", ((TextView) screen.view("toolbar_heading_tv")).getText().toString());
        // The TYPING_START frames so far. Typing more must send a new one, and the server must
        // then see the visitor's typing stopped.
        long started = frames("TYPING_START");
        screen.command("type message_edt Are you");
        settleUntil(screen, () -> frames("TYPING_START") > started && !support.visitorTyping("u-1001"));

        // Pushes an agent typing signal, which must show the typing indicator. The agent's reply
        // must then add a row and hide that indicator again.
        support.agentTyping("u-1001", true);
        settleUntil(screen, () -> screen.view("typing_layout").getVisibility() == View.VISIBLE);
        support.agentSays("u-1001", "Hi Uma, how can I help?");
        settleUntil(screen, () -> rows(screen).contains("Hi Uma, how can I help?"));
        assertEquals(View.GONE, screen.view("typing_layout").getVisibility());
        // the open screen reads the reply
        settleUntil(screen, () -> "CHAT_READ".equals(last(support.messages("u-1001")).optString("deliveryStatus")));
    }
}
