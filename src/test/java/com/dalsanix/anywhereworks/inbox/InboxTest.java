/*
 * Robolectric tests drive the inbox through AppShell.Screen commands against the shared
 * StandInServer. They check both what the screens show and which requests the server recorded.
 * Every test calls start(), which writes a signed-in, synced session into the preferences, runs
 * the account sync and launches NavigationActivity, so each test begins on the inbox list. Helpers
 * read a list's rows by flattening each row's text, open a row into the detail activity, and drive
 * the move dialog, the popup menu and the share sheet through Robolectric shadows. Server effects
 * are asserted as a count taken before an action and that count plus one afterwards, so requests
 * made earlier do not affect the result.
 */
package com.dalsanix.anywhereworks.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import android.widget.ListView;
import android.widget.PopupMenu;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.start.AppShell;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import stubs.server.StandInServer;

/** The inbox lists the server's interactions, opens, moves, searches, forwards and shares them. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    /**
     * Set once for the class in startServer. Each test reads the server's request log through it,
     * and start() gets the access token from its sign-in helper.
     */
    private static StandInServer server;

    /**
     * Runs before any test, so server is already set when start() calls server.signIn.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    /** A synced inbox user (Uma, user@example.com, with a token the sign-in stand-in issued) started from the launcher. */
    private static AppShell.Screen start() {
        // commit() writes synchronously, so the session flags and ids are stored before the
        // account sync and the launch below read the preferences. The access token is one the
        // server itself issued for this login.
        prefs().edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", "user@example.com").putString("id", "u-1001")
                .putString("asset_account_id", "ACC100").putString("brand_id", "brand-1")
                .putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com")).commit();
        // the business lines and role the first sync stores (the branding sync logs out a user whose stored ones differ)
        new app.chat.AccountSyncManager(RuntimeEnvironment.getApplication()).syncAssetAccounts();
        // Screen logs to System.out. The assertion fails the test early if the stored session did
        // not land the launcher on NavigationActivity.
        AppShell.Screen screen = new AppShell.Screen(System.out);
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
        return screen;
    }

    /**
     * Builds a new PreferenceStore on the Robolectric application on each call, so the tests write
     * and read one shared preferences store.
     */
    private static SharedPreferences prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /** The texts shown in a list's rows, in order. */
    private static List<String> rows(RecyclerView list) {
        // getChildCount counts only the row views currently laid out, not every adapter item. A
        // row scrolled out of view is missing from the result, which is why the voicemail test
        // scrolls before looking for its row.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        return out;
    }

    /**
     * Recurses depth-first. A TextView gives its text, a ViewGroup joins its children's results
     * with a space after each, and any other view gives an empty string. For example, a row
     * holding TextViews "A" and "B" yields "A B ", with a trailing space, so callers match with
     * contains() rather than equals().
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * The cast throws ClassCastException if the id name refers to a view that is not a
     * RecyclerView.
     */
    private static RecyclerView list(AppShell.Screen screen, String idName) {
        return (RecyclerView) screen.view(idName);
    }

    /** The index of the row showing the text, or -1. */
    private static int rowWith(RecyclerView list, String text) {
        // Returns the first visible row whose flattened text contains the given text. The index
        // counts among laid-out children, which matches the adapter position only while the list
        // is scrolled to its top.
        List<String> shown = rows(list);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The assertion message includes every visible row, so a failure shows what was listed
     * instead. The click goes to the R.id.row child rather than to the row view itself. settle()
     * lets the new activity come up before the check that the detail is on top.
     */
    private static void openRow(AppShell.Screen screen, RecyclerView list, String text) {
        int row = rowWith(list, text);
        assertTrue(text + " not in " + rows(list), row >= 0);
        list.getChildAt(row).findViewById(R.id.row).performClick();
        screen.settle();
        assertEquals(MessageDetailActivityNew.class, screen.top().getClass());
    }

    /** Opens the detail's "Move to" and picks a folder. */
    private static void moveTo(AppShell.Screen screen, String folder) {
        // Acts on the most recently shown alert dialog, which is the one the "detail_move" tap
        // opened. Items are matched with equals(), so the folder must equal the list item exactly.
        // A folder with no matching item clicks nothing, and the caller's later assertions catch
        // that.
        screen.command("tap detail_move");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (folder.equals(items.getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        // Lets the move's request and the screen change finish before the caller checks the top
        // activity and the request counts.
        screen.settle();
    }

    private static String text(AppShell.Screen screen, String idName) {
        return ((TextView) screen.view(idName)).getText().toString();
    }

    @Test
    public void inboxListsTheServersInteractionsAndOpensOne() {
        AppShell.Screen screen = start();
        RecyclerView list = list(screen, "inbox_recycler_view");
        // The first assertion requires a row index above 0, and the second requires index 0, which
        // fixes the order of these two rows in the server's list.
        assertTrue(rows(list).toString(), rowWith(list, "Grace Hopper") > 0);
        assertEquals(0, rowWith(list, "Alan Kay"));
        // Counts only multiBrand requests whose body names "int-2", so fetches for other
        // interactions do not change the comparison. Opening the row must add exactly one such
        // request.
        long fetched = server.received("/api/interactions/multiBrand").stream().filter(r -> r.body.contains("\"int-2\"")).count();
        openRow(screen, list, "Alan Kay");
        assertEquals("Alan Kay", text(screen, "detail_title"));
        assertEquals(fetched + 1, server.received("/api/interactions/multiBrand").stream().filter(r -> r.body.contains("\"int-2\"")).count());
    }

    @Test
    public void aVoicemailPlaysItsTimeAdvancesAndItsNotificationIsPosted() {
        AppShell.Screen screen = start();
        // Position 3 is scrolled into view so the voicemail row is laid out. The list is looked up
        // again after settle() before openRow searches it.
        list(screen, "inbox_recycler_view").scrollToPosition(3);
        screen.settle();
        openRow(screen, list(screen, "inbox_recycler_view"), "Left a voicemail");
        screen.command("tap play_button");
        // The total time is fixed at "0:30". The current time is read before a 3000 ms wait and
        // must differ after it, which shows playback advanced rather than checking an exact
        // position.
        assertEquals("0:30", ((TextView) screen.find("total_time_text")).getText().toString());
        String at = ((TextView) screen.find("current_time_text")).getText().toString();
        screen.command("wait 3000");
        assertNotEquals(at, ((TextView) screen.find("current_time_text")).getText().toString());
        assertEquals("Audio", screen.notification("1").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void anInteractionMovesToTheArchiveAndBack() {
        AppShell.Screen screen = start();
        // The move to Archive from the inbox is seen as one more request to /api/labels/1. The
        // later move back to Inbox from the archive is seen on /api/labels/2.
        int archived = server.received("/api/labels/1").size();
        openRow(screen, list(screen, "inbox_recycler_view"), "Grace Hopper");
        moveTo(screen, "Archive");
        // After a move from the inbox, the detail closes and NavigationActivity is back on top,
        // where the moved row is no longer listed.
        assertEquals(NavigationActivity.class, screen.top().getClass());
        assertEquals(archived + 1, server.received("/api/labels/1").size());
        assertEquals(-1, rowWith(list(screen, "inbox_recycler_view"), "Grace Hopper"));

        screen.command("tap inbox_open_archive");
        assertEquals(ArchiveOrTrashActivity.class, screen.top().getClass());
        int restored = server.received("/api/labels/2").size();
        openRow(screen, list(screen, "recycler_view"), "Grace Hopper");
        moveTo(screen, "Inbox");
        // After a move made from the archive, the top activity is still ArchiveOrTrashActivity.
        // Going back shows the inbox list with the row restored.
        assertEquals(ArchiveOrTrashActivity.class, screen.top().getClass());
        assertEquals(restored + 1, server.received("/api/labels/2").size());
        screen.command("back");
        assertTrue(rowWith(list(screen, "inbox_recycler_view"), "Grace Hopper") >= 0);
    }

    @Test
    public void searchFindsByTextAndSaysWhenNothingMatches() {
        AppShell.Screen screen = start();
        screen.command("tap inbox_search");
        assertEquals(InboundSearchActivity.class, screen.top().getClass());
        screen.command("type inbound_search_input Hopper");
        screen.command("tap inbound_search_action");
        RecyclerView results = list(screen, "inbound_search_results");
        // The same results RecyclerView instance is checked after both searches. A search with no
        // match leaves zero adapter items and fills inbound_search_empty with the query in quotes.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(0, rowWith(results, "Grace Hopper"));
        screen.command("type inbound_search_input nobody");
        screen.command("tap inbound_search_action");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals("No messages found for \"nobody\"", text(screen, "inbound_search_empty"));
    }

    @Test
    public void aForwardByEmailWithAMessageReachesTheServer() {
        AppShell.Screen screen = start();
        openRow(screen, list(screen, "inbox_recycler_view"), "Grace Hopper");
        showShareSheet(screen);
        tapInSheet(screen, R.id.forward_email_layout);
        assertEquals(ForwardViaEmailActivity.class, screen.top().getClass());
        // The count is taken once the forward screen is up. The first send leaves out the message
        // text and must add no request, and only the second send with a message adds one.
        int sent = server.received("/api/uniquePin/post").size();
        screen.command("type email_input boss@example.com");
        screen.command("type subject Call from Grace");
        screen.command("tap send_button");
        assertEquals("a forward needs a message", sent, server.received("/api/uniquePin/post").size());
        screen.command("type message_input Please call her back");
        screen.command("tap send_button");
        assertEquals(sent + 1, server.received("/api/uniquePin/post").size());
        // The posted body names "int-1", the interaction that was opened, and the app returns to
        // the detail afterwards.
        assertTrue(last(server.received("/api/uniquePin/post")).body.contains("\"int-1\""));
        assertEquals(MessageDetailActivityNew.class, screen.top().getClass());
    }

    @Test
    public void sharingWithARecentStaffMemberSendsThemAChatMessage() throws Exception {
        // A recent contact of type CONTACT and user type STAFF is serialized with Jackson into
        // "all_recent_list" before start(), so the share sheet has an entry in its user_1_layout
        // slot.
        EntityJDO staff = new EntityJDO();
        staff.setID("staff-9");
        staff.setFirstName("Sam");
        staff.setName("Sam Reed");
        staff.setType(EntityJDO.EntityType.CONTACT);
        staff.setUserType(EntityJDO.ContactType.STAFF);
        prefs().edit().putString("all_recent_list", new ObjectMapper().writeValueAsString(List.of(staff))).commit();
        AppShell.Screen screen = start();
        openRow(screen, list(screen, "inbox_recycler_view"), "Grace Hopper");
        showShareSheet(screen);
        tapInSheet(screen, R.id.user_1_layout);
        // Reads the local ChatMessageDao, not the server. The conversation id is derived from the
        // signed-in user's id and the staff id. Exactly one message must be stored, naming the
        // staff member and carrying "int-1" in its meta.
        List<ChatMessageJDO> sent = new ChatMessageDao(screen.top())
                .getMessagesByConversation(ChatHelper.conversationIdFor("u-1001", "staff-9"));
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getMessage().contains("Sam"));
        assertTrue(sent.get(0).getMessageMeta().contains("int-1"));
    }

    /** The share sheet is a dialog of its own, outside the screen's views. */
    private static void tapInSheet(AppShell.Screen screen, int id) {
        // Takes the latest dialog, so this only works while the share sheet is the most recently
        // shown dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        screen.settle();
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list. Callers first assert that the count
        // grew, so the list is never empty here.
        return list.get(list.size() - 1);
    }

    /** The detail's menu, "Details": the share sheet. */
    private static void showShareSheet(AppShell.Screen screen) {
        screen.command("tap detail_menu");
        // The "detail_menu" tap shows a PopupMenu. Its item listener is called directly with the
        // item whose id is 4.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(4));
        screen.settle();
    }

    @Test
    public void markedUnreadInTheDetailReachesTheServerAndTheUnreadFilterListsIt() {
        AppShell.Screen screen = start();
        openRow(screen, list(screen, "inbox_recycler_view"), "Alan Kay");
        // Toggling read state on the opened interaction must add one update request naming
        // "int-2".
        int updates = server.received("/api/interactions/update").size();
        screen.command("tap detail_read_toggle");
        assertEquals(updates + 1, server.received("/api/interactions/update").size());
        assertTrue(last(server.received("/api/interactions/update")).body.contains("\"int-2\""));
        screen.command("back");
        screen.command("tap inbox_filter");
        screen.command("tap inbox_filter_unread");
        RecyclerView unread = list(screen, "inbox_recycler_view");
        assertTrue(rows(unread).toString(), rowWith(unread, "Alan Kay") >= 0);
        // The unread count label must show the same number as the rows the unread filter lists.
        assertEquals(String.valueOf(unread.getAdapter().getItemCount()), text(screen, "inbox_unread_count"));
        // the filter is kept for the process: back to All for the other tests
        screen.command("tap inbox_filter_all");
    }

    @Test
    public void trashFromTheDetailMovesTheInteractionToTrashAndBack() {
        AppShell.Screen screen = start();
        // A trash from the detail is seen on /api/labels/4, and the later restore from the trash
        // list on /api/labels/3. The "Trash" tap follows "detail_trash" before the request count
        // is checked.
        int trashed = server.received("/api/labels/4").size();
        openRow(screen, list(screen, "inbox_recycler_view"), "Grace Hopper");
        screen.command("tap detail_trash");
        screen.command("tap Trash");
        assertEquals(trashed + 1, server.received("/api/labels/4").size());
        assertEquals(NavigationActivity.class, screen.top().getClass());
        assertEquals(-1, rowWith(list(screen, "inbox_recycler_view"), "Grace Hopper"));
        screen.command("tap inbox_open_trash");
        int restored = server.received("/api/labels/3").size();
        openRow(screen, list(screen, "recycler_view"), "Grace Hopper");
        moveTo(screen, "Inbox");
        assertEquals(restored + 1, server.received("/api/labels/3").size());
    }
}
