/*
 * Robolectric tests that launch the app through AppShell.Screen as a signed-in, synced user and
 * hand it web links and share commands, then check which activity ends up on top and what the
 * server received. start() writes the preferences for user u-1001 of account ACC100 with a token
 * issued once per class, launches, and requires the navigation screen; open() sends a link under
 * WEB as an intent command and returns the top activity. Before each test any socket client is
 * closed and the SocketManager flags are reset. The share tests store a staff contact, send the
 * share, pick that contact in the share screen, and read the chat route's messages.
 */
package com.dalsanix.anywhereworks.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.activity.NativeShareActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.activity.WebviewActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.start.AppShell;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chat.PreferenceStore;
import app.chat.sync.ContactConverter;
import app.settings.SocketManager;
import stubs.server.ChatRoutes;
import stubs.server.StandInServer;
import stubs.server.VoiceRoutes;

/** Links from the web app open their screens; text shared from another app reaches a chat. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Base of every link; open() appends the path to it.
     */
    private static final String WEB = "https://app-a.example/";
    /**
     * start() stores its pin argument as asset_account_id while the links carry PIN, so starting
     * with another pin makes the links belong to a different account.
     */
    private static final String PIN = "ACC100";
    private static StandInServer server;
    /**
     * Issued once in startServer and written into the preferences by start() for each test.
     */
    private static String token;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        token = server.signIn.issueTo("user@example.com");
    }

    /** As in a new process: no socket left open for an earlier test's user. */
    @Before
    public void noSocketOfAnotherUser() {
        // Closes and then nulls the static client and clears both flags, so the next launch begins
        // with no socket.
        if (SocketManager.socketClient != null) {
            SocketManager.socketClient.close();
        }
        SocketManager.socketClient = null;
        SocketManager.connected = false;
        SocketManager.connecting = false;
    }

    private static SharedPreferences prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** A synced user of the pin started from the launcher (Uma, user@example.com). */
    private static AppShell.Screen start(String pin) {
        // commit() writes synchronously, so the launch reads these values.
        prefs().edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", "user@example.com").putString("id", "u-1001").putString("first_name", "Uma")
                .putString("account_id", "ACC100").putString("asset_account_id", pin).putString("brand_id", "brand-1")
                .putString("account_access", "[\"+15550100\"]")
                .putString("fullAuth_accessToken", token).commit();
        AppShell.Screen screen = new AppShell.Screen(System.out);
        // Fails at once unless the launch lands on NavigationActivity.
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        return screen;
    }

    private static Activity open(AppShell.Screen screen, String link) {
        // The link goes in as an intent command; the activity on top afterwards is the one the
        // link opened.
        screen.command("intent " + WEB + link);
        return screen.top();
    }

    @Test
    public void eachLinkFormOpensItsScreen() {
        AppShell.Screen screen = start(PIN);
        // Three message link forms, each ending with its interaction id, which the detail screen's
        // interaction must match.
        for (String link : new String[]{"web/messages/accountId/" + PIN + "/interactionId/int-1",
                "inbound/" + PIN + "/int-2", "web/messages/inbox/int-3"}) {
            Activity detail = open(screen, link);
            assertEquals(link, MessageDetailActivityNew.class, detail.getClass());
            Interaction shown = detail.getIntent().getBundleExtra("bundle_detail").getParcelable("message_detail_intent");
            assertTrue(link, link.endsWith(shown.getInteractionId()));
            // Back returns to the main screen before the next link is opened.
            screen.command("back");
        }
        // A contact link must cause exactly one contact lookup, counted against this baseline.
        int lookups = server.received("/api/contacts").size();
        Activity profile = open(screen, "web/contacts/cust-201");
        assertEquals(ViewProfileActivity.class, profile.getClass());
        assertEquals(lookups + 1, server.received("/api/contacts").size());
        screen.command("back");

        // Cara, who called twice: her e-mail and phone, and every call in her recent activity
        server.voice.ring(VoiceRoutes.VOICE_USER, "+14155550199");
        server.voice.ring(VoiceRoutes.VOICE_USER, "+14155550199");
        Activity cara = open(screen, "web/contacts/cust-3");
        RecyclerView calls = cara.findViewById(R.id.user_activity_list);
        // Waits until at least two rows are bound; the phone is then expected formatted as +1
        // 415-555-0199.
        screen.settleUntil(() -> calls.getChildCount() >= 2);
        assertTrue(calls.getChildCount() >= 2);
        assertEquals("cara@example.test", ((TextView) cara.findViewById(R.id.name_text)).getText().toString().trim());
        assertEquals("+1 415-555-0199", ((TextView) cara.findViewById(R.id.undo_image)).getText().toString().trim());
        screen.command("back");

        // The verify link must put contact_verification into the started screen's bundle_detail.
        Bundle verify = open(screen, "verify-contact?uniquepin=" + PIN + "&contactid=cust-2").getIntent().getBundleExtra("bundle_detail");
        assertTrue(verify.containsKey("contact_verification"));
        screen.command("back");

        Activity billing = open(screen, "web/billing");
        assertEquals(WebviewActivity.class, billing.getClass());
        // The billing URL must end with the pin and the brand id as query parameters.
        assertTrue(billing.getIntent().getStringExtra("web_view_url").endsWith("billing?uniquePin=" + PIN + "&brandId=brand-1"));
    }

    @Test
    public void aLinkBeforeSignInGoesToTheStart() {
        // No sign-in preferences are written here, so a contact link is expected to land on
        // BrandingLoginActivity.
        AppShell.Screen screen = new AppShell.Screen(System.out);
        screen.launch();
        assertEquals(BrandingLoginActivity.class, open(screen, "web/contacts/cust-1").getClass());
    }

    @Test
    public void linksOfAnotherAccountOrUnknownRecordsOpenTheMainScreen() {
        // The user's pin differs from PIN, so links to PIN's records are refused with a toast and
        // the main screen stays on top.
        AppShell.Screen screen = start("PIN-OTHER");
        assertEquals(NavigationActivity.class, open(screen, "web/messages/accountId/" + PIN + "/interactionId/int-1").getClass());
        assertTrue(ShadowToast.showedToast("You are not authorized to view this message"));
        assertEquals(NavigationActivity.class, open(screen, "web/contacts/cust-1").getClass());
        assertTrue(ShadowToast.showedToast("You are not authorized to view this contact"));
        // An unknown contact id gives the fetch-failure toast instead of the authorization one.
        assertEquals(NavigationActivity.class, open(screen, "web/contacts/cust-404").getClass());
        assertTrue(ShadowToast.showedToast("Unable to fetch updates"));
    }

    @Test
    public void aSharedTextReachesTheChosenChat() throws Exception {
        AppShell.Screen screen = start(PIN);
        // Message count in the u-1001 and u-ana chat before sharing; get(before) is then the first
        // new message.
        int before = ChatRoutes.of(server).messages("u-1001,u-ana").size();
        shareToAna(screen, "share Minutes of today's standup");
        JSONObject last = ChatRoutes.of(server).messages("u-1001,u-ana").get(before);
        assertEquals("Minutes of today's standup", last.getString("msg"));
    }

    @Test
    public void aSharedFileReachesTheChosenChat() throws Exception {
        AppShell.Screen screen = start(PIN);
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "agenda.txt");
        // A small text file in the app's cache directory is the file that gets shared.
        Files.write(notes.toPath(), "1. Budget".getBytes(StandardCharsets.UTF_8));
        int before = ChatRoutes.of(server).messages("u-1001,u-ana").size();
        int uploads = server.received("/api/files").size();
        shareToAna(screen, "sharefile " + notes.getPath());
        // the app explains why it needs the storage permission, then asks for it
        screen.command("tap android:button1");
        screen.command("allow");
        // The file must be uploaded once before its transfer message appears in the chat.
        assertEquals(uploads + 1, server.received("/api/files").size());
        JSONObject last = ChatRoutes.of(server).messages("u-1001,u-ana").get(before);
        assertEquals("file-transfer", last.getString("msgType"));
    }

    /** Hands the app a share, picks Ana among the chats it offers and sends. */
    private static void shareToAna(AppShell.Screen screen, String share) {
        // The u-ana staff contact is stored before the share, so the share screen can offer that
        // chat.
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(ContactConverter.parseContact(
                "{\"id\":\"u-ana\",\"firstName\":\"Ana\",\"login\":\"ana@example.com\",\"status\":\"active\"}",
                EntityJDO.ContactType.STAFF).getContactList());
        screen.command(share);
        // The share command must bring NativeShareActivity to the top before the contact is
        // tapped.
        assertEquals(NativeShareActivity.class, screen.top().getClass());
        screen.command("tap Ana");
        screen.command("tap share_send");
    }
}
