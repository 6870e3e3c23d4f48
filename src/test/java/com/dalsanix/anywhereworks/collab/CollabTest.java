package com.dalsanix.anywhereworks.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.ContactInfoActivity;
import com.dalsanix.anywhereworks.activity.EditCollabActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AwCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ApiRequests;
import app.chat.PreferenceStore;
import app.chat.sync.SyncDataParser;
import app.settings.SocketManager;
import stubs.server.CollabRoutes;
import stubs.server.StandInServer;

/** Collabs (create, add people, rename, leave) and the global search. */
@RunWith(RobolectricTestRunner.class)
public class CollabTest {
    /**
     * Set once in startServer; tests read from it the requests the app sent, filtered by path.
     */
    private static StandInServer server;
    /** Tokens the sign-in stand-in issued to Uma and Max. */
    private static String umaToken;
    /**
     * Max's token, used only when a test signs in as u-1002 to act as a plain member of a collab.
     */
    private static String maxToken;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server and both tokens are fetched once for the class; signIn later writes one of
        // these tokens into preferences for each test.
        server = StandInServer.shared();
        umaToken = server.signIn.issueTo("user@example.com");
        maxToken = server.signIn.issueTo("mfa@example.com");
    }

    /** Uma is signed in; sync has stored her team (she, Max, Gail, Cal) the way it does. */
    @Before
    public void signedInWithTeam() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Uma (u-1001) becomes the current user; her "id" preference is what collabInfo checks for
        // membership.
        signIn(umaToken, "u-1001", "user@example.com");
        JSONObject users = new JSONObject("{\"users\":["
                + user("u-1001", "Uma", "User") + "," + user("u-1002", "Max", "Factor") + ","
                + user("u-1003", "Gail", "Google") + "," + user("u-1005", "Cal", "Voice") + "]}");
        // Parsed as STAFF contacts of ACC100 and inserted, which is what lets
        // findEntityById("u-1002") return Max in the tests below.
        new ContactDao(app).insertContacts(new SyncDataParser().parseContacts(users, EntityJDO.ContactType.STAFF, "ACC100"));
        // what SocketManager.refresh loads once the main screen is up
        SocketManager.cachedEntities.putAll(new ContactDao(app).getNonCustomerMap());
    }

    /**
     * Creates a collab from Max's contact sheet, adds Gail, names it Launch, then expects one
     * request, three members in order, the chat opened on the new collab, and the search screen's
     * recent list showing it.
     */
    @Test
    public void contactSheetCreatesCollabWithTwoMembersThatShowsInTheChatList() {
        Bundle extras = new Bundle();
        extras.putParcelable("entity_jdo", new ContactDao(app).findEntityById("u-1002"));
        Activity info = open(new Intent(app, ContactInfoActivity.class).putExtra("bundle_detail", extras));
        // Tapping the title and settling lets the sheet's work run on the looper before its
        // create-collab action is invoked directly.
        info.findViewById(R.id.avatar_item_title).performClick();
        settle();
        // the sheet's "Create collab with Max"
        ContactInfoActivity.openCreateCollab((ContactInfoActivity) info);
        // The selection screen is built from the intent the sheet just started; next() consumes
        // it, so later calls see only newer intents.
        Activity create = open(next());
        View createButton = create.findViewById(R.id.collab_selection_create_button);
        assertEquals("Max comes picked", View.VISIBLE, createButton.getVisibility());
        tapRow(create, R.id.collab_selection_recycler_view, "Gail Google");
        createButton.performClick();
        settle();
        ((TextView) create.findViewById(R.id.collab_name_input)).setText("Launch");
        create.findViewById(R.id.create_button).performClick();
        // Waits until a started intent targets ChatActivity, dropping any other started intents
        // along the way.
        Intent chat = waitForActivity(ChatActivity.class);

        List<StandInServer.Request> posts = server.received("/api/customer/ACC100/posts");
        // Exactly one request reached the account's posts path, so a repeated submit would fail
        // here.
        assertEquals(1, posts.size());
        EntityJDO collab = chat.getParcelableExtra("entity");
        assertEquals("Launch", collab.getName());
        // The order is checked too: Uma (u-1001) first, then Max and Gail.
        assertEquals(Arrays.asList("u-1001", "u-1002", "u-1003"), CollabRoutes.members(collab.getID()));
        assertTrue(create.isFinishing());
        // the search screen's recent chats (the server's conversations) now list it
        Activity search = open(new Intent(app, SearchActivity.class));
        // A fresh search screen; the row appears only once its recent chats load, hence waitFor
        // rather than a single check.
        waitFor(() -> findRow(search, R.id.contactListSearchResults, "Launch") != null);
    }

    /**
     * Two collabs, one with Max and one with u-1003 only; Max's common-collabs list must show the
     * first and not the second, and tapping it opens its chat.
     */
    @Test
    public void contactSheetListsOnlyTheCollabsSharedWithTheContact() throws Exception {
        createOnServer("Shared with Max", "u-1002");
        createOnServer("Cara only", "u-1003");
        Bundle extras = new Bundle();
        extras.putParcelable("entity_jdo", new ContactDao(app).findEntityById("u-1002"));
        Activity info = open(new Intent(app, ContactInfoActivity.class).putExtra("bundle_detail", extras));
        info.findViewById(R.id.avatar_item_title).performClick();
        settle();
        // the sheet's "Common collabs"
        ((ContactInfoActivity) info).commonCollabBinding.commonCollabText.performClick();
        Activity common = open(next());
        waitFor(() -> findRow(common, R.id.conversation_list_recycler_view, "Shared with Max") != null);
        // findRow returns null when no shown row reads that text; checking after the first row
        // appeared means the list has already loaded.
        assertEquals(null, findRow(common, R.id.conversation_list_recycler_view, "Cara only"));
        tapRow(common, R.id.conversation_list_recycler_view, "Shared with Max");
        assertEquals("Shared with Max", ((EntityJDO) waitForActivity(ChatActivity.class).getParcelableExtra("entity")).getName());
    }

    /**
     * Adds Cal through the info screen, checks the server and the result intent, then reopens with
     * the updated entity and renames it.
     */
    @Test
    public void collabInfoAddsAPersonAndRenames() throws Exception {
        EntityJDO collab = createOnServer("Roadmap", "u-1002");
        Activity info = open(collabInfo(collab));
        assertEquals("Roadmap", ((TextView) info.findViewById(R.id.titleText)).getText().toString());
        info.findViewById(R.id.addPeopleLayout).performClick();
        settle();
        tapRow(info, R.id.collab_selection_recycler_view, "Cal Voice");
        info.findViewById(R.id.collab_selection_create_button).performClick();
        // Adding people finishes the info screen; waitFor covers the request completing in the
        // background.
        waitFor(info::isFinishing);
        assertEquals(Arrays.asList("u-1001", "u-1002", "u-1005"), CollabRoutes.members(collab.getID()));
        // The result intent carries the updated collab under the same bundle_detail and entity_jdo
        // keys that collabInfo builds, so it can be reopened directly below.
        EntityJDO updated = shadowOf(info).getResultIntent().getBundleExtra("bundle_detail").getParcelable("entity_jdo");
        assertTrue(updated.getLinkedContacts().contains("u-1005"));

        // rename from the info screen's edit button
        Activity again = open(collabInfo(updated));
        again.findViewById(R.id.editButton).performClick();
        Activity edit = open(next());
        ((TextView) edit.findViewById(R.id.compose_form_input)).setText("Roadmap 2");
        edit.findViewById(R.id.compose_form_name).performClick();
        waitFor(edit::isFinishing);
        // the PUT (the app fetches the collab again when the server tells it of the change)
        JSONObject sent = new JSONObject(server.received("/api/account/ACC100/stream/" + collab.getID()).stream()
                .filter(r -> r.method.equals("PUT")).reduce((a, b) -> b).get().body);
        // Only PUTs are kept and reduce((a, b) -> b) picks the last one; its body must carry the
        // new name and all three members, Uma, Max and Cal.
        assertEquals("Roadmap 2", sent.getString("name"));
        assertEquals(3, sent.getJSONArray("members").length());
    }

    /**
     * Saving without changing the name shows a toast and sends no request of any method for that
     * collab.
     */
    @Test
    public void editWithTheSameNameSendsNothing() throws Exception {
        EntityJDO collab = createOnServer("Ops", "u-1002");
        // The edit screen is opened directly, with the members given as a JSON array string under
        // MemberIDs.
        Intent intent = new Intent(app, EditCollabActivity.class).putExtra("entity_jdo", collab).putExtra("MemberIDs", "[\"u-1001\",\"u-1002\"]");
        Activity edit = open(intent);
        edit.findViewById(R.id.compose_form_name).performClick();
        settle();
        assertEquals("No changes to update", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("/api/account/ACC100/stream/" + collab.getID()).size());
    }

    @Test
    public void soleOwnerHasNoLeaveButAMemberLeaves() throws Exception {
        EntityJDO collab = createOnServer("Hiring", "u-1002");
        // the sole owner is offered no way out
        Activity info = open(collabInfo(collab));
        // Uma created this collab through createOnServer with one other member, and her info
        // screen must hide the leave option once loaded.
        waitFor(() -> info.findViewById(R.id.leaveIconLayout).getVisibility() == View.GONE);

        // Switching the preferences to Max makes collabInfo mark him part_of_collab, since it
        // reads the "id" preference.
        signIn(maxToken, "u-1002", "mfa@example.com");
        Activity bobs = open(collabInfo(collab));
        waitFor(() -> bobs.findViewById(R.id.leaveIconLayout).getVisibility() == View.VISIBLE);
        bobs.findViewById(R.id.leaveIconLayout).performClick();
        settle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button leaves the collab and finishes the screen;
        // afterwards only Uma remains on the server.
        waitFor(bobs::isFinishing);
        assertEquals(Arrays.asList("u-1001"), CollabRoutes.members(collab.getID()));
    }

    @Test
    public void searchFindsACollabByName() throws Exception {
        EntityJDO collab = createOnServer("Quarterly review", "u-1002");
        Activity search = open(new Intent(app, SearchActivity.class));
        ((TextView) search.findViewById(R.id.searchActivityEditText)).setText("quarter");
        settle();
        tapRow(search, R.id.contactListSearchResults, "Quarterly review");
        Intent chat = waitForActivity(ChatActivity.class);
        // Compared by ID, as the chat receives the collab as a parcel rather than the same object.
        assertEquals(collab.getID(), ((EntityJDO) chat.getParcelableExtra("entity")).getID());
    }

    // --- what sign-in and sync leave behind, and the collab the app itself created

    private void signIn(String token, String id, String login) {
        // commit() writes synchronously, so the values are stored before the next screen or DAO
        // reads them; the account ACC100 is the same for both users.
        new PreferenceStore(app).getPreferences().edit().putString("fullAuth_accessToken", token)
                .putString("account_id", "ACC100").putString("id", id).putString("user_login", login)
                .putBoolean("user_logged_in", true).commit();
    }

    private static String user(String id, String first, String last) {
        return "{\"id\":\"" + id + "\",\"accountId\":\"ACC100\",\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\",\"status\":\"ACTIVE\",\"login\":\"" + first.toLowerCase() + "@example.com\"}";
    }

    /** Creates a collab through the app's own request and stores it as the app does. */
    private EntityJDO createOnServer(String name, String member) throws Exception {
        // Posts as Uma with only the one given member in the body; the name is spliced in
        // unescaped.
        HttpHelper response = ApiRequests.postToUser(umaToken, "ACC100",
                "{\"name\":\"" + name + "\",\"public\":false,\"members\":[\"" + member + "\"]}");
        // The response's data object goes through the sync parser, which stores it as a synced
        // stream.
        AwCollection stored = new SyncDataParser().parseStream(app, new JSONObject(response.getResponseData()).getJSONObject("data"));
        // Reads the stored collab back by the first parsed stream's id, so the returned entity is
        // what the DAO holds; an empty stream list would throw here.
        return new StreamDao(app).getStreamByGroupId(stored.getStreamJDOList().get(0).getId());
    }

    /** The intent the chat screen's header builds for a collab. */
    private Intent collabInfo(EntityJDO collab) {
        Bundle extras = new Bundle();
        extras.putParcelable("entity_jdo", collab);
        // part_of_collab is true only when the signed-in id, or "" when none is stored, is among
        // the collab's linked contacts.
        extras.putBoolean("part_of_collab", collab.getLinkedContacts().contains(
                new PreferenceStore(app).getPreferences().getString("id", "")));
        return new Intent(app, CollabInfoActivity.class).putExtra("bundle_detail", extras);
    }

    // --- driving the screens

    private Activity open(Intent intent) {
        // The intent must name an explicit component; its class is loaded by name and built with
        // setup(), which takes the activity through create, start and resume before the looper is
        // settled.
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of surfacing as a checked exception.
            throw new AssertionError(e);
        }
    }

    private Intent next() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen; null fails the assert.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        return intent;
    }

    private Intent waitForActivity(Class<? extends Activity> cls) {
        // One-element array so the lambda can store what it finds.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains every started intent each round, keeping the last one for cls; the others are
            // discarded and no longer reach next().
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private StandInServer.Request last(String path) {
        List<StandInServer.Request> all = server.received(path);
        // Fails unless at least one request hit the path, then returns the newest.
        assertTrue("the app called " + path, all.size() > 0);
        return all.get(all.size() - 1);
    }

    /** Taps the row of a list whose text reads as given. */
    private void tapRow(Activity activity, int listId, String text) {
        // Waits for the row, then looks it up again because the lambda cannot hand it out.
        waitFor(() -> findRow(activity, listId, text) != null);
        View row = findRow(activity, listId, text);
        View clickable = row.findViewById(R.id.contact_row_layout);
        (clickable != null ? clickable : row).performClick();
        settle();
    }

    private static View findRow(Activity activity, int listId, String text) {
        // Walks every view under the window; only a shown RecyclerView with the given id is
        // searched.
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v.getId() == listId && v instanceof RecyclerView && v.isShown()) {
                RecyclerView list = (RecyclerView) v;
                // Only rows currently attached to the list are checked, so a row scrolled out of
                // view is not found.
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    for (View t : views(row)) {
                        // Text is trimmed, then compared exactly and case-sensitively; the first
                        // matching row wins.
                        if (t instanceof TextView && ((TextView) t).getText().toString().trim().equals(text)) {
                            return row;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first list of the root and all its descendants, root first.
     */
    private static List<View> views(View root) {
        List<View> out = new java.util.ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Five rounds of advancing the main looper 100 ms and sleeping 30 ms: 500 ms of looper time
     * and about 150 ms of wall time for background calls to post back.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 100 rounds, about 10 s of looper time; the condition is checked only after an
        // idle, so even a met condition costs one round.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("timed out");
    }

    private static void sleep() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the calling loops keep going.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the whole app through AppShell.Screen's text commands, from launch through the search
     * bar and the chat header to a collab's info screen, and checks its members.
     */
    @Test
    public void collabInfoFromTheChatHeaderListsItsMembers() throws Exception {
        // Written before launch for the app's start path to read; the stored module list marks
        // ChatModule and InboxModule true.
        new PreferenceStore(app).getPreferences().edit().putBoolean("sync_completed", true).putInt("logged_in_verison", 1097)
                .putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}").commit();
        createOnServer("Standup", "u-1003");
        com.dalsanix.anywhereworks.start.AppShell.Screen screen = new com.dalsanix.anywhereworks.start.AppShell.Screen(System.out);
        screen.launch();
        screen.command("tap done");
        screen.command("tap nav_tab_messages");
        screen.command("tap connect_search_bar");
        screen.command("type searchActivityEditText standup");
        screen.command("tap contact_list_name_text");
        assertTrue(screen.top() instanceof ChatActivity);
        screen.command("tap fragment_detail_app_compat_image_view2");
        assertTrue(screen.top() instanceof CollabInfoActivity);
        // Two people: Uma and Gail, the one member given to createOnServer.
        assertEquals("2 People", ((TextView) screen.view("peopleCountText")).getText().toString());
        // Members load after the screen opens, so the test waits for Gail's row before checking
        // both.
        screen.settleUntil(() -> findRow(screen.top(), R.id.membersList, "Gail Google") != null);
        assertNotNull(findRow(screen.top(), R.id.membersList, "Gail Google"));
        assertNotNull(findRow(screen.top(), R.id.membersList, "Uma User"));
    }
}
