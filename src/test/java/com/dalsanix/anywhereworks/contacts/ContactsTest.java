/*
 * Robolectric tests that drive the contact screens: the directory and its search, the picker
 * across recreation, adding a customer, email and member invites, sharing an interaction with a
 * teammate, the team tab's invite row, and the device contacts list. Before each test the
 * preferences are marked signed in for account ACC100, with a token issued by the server object,
 * and SyncDataParser stores two customers and two staff, so each test starts from the same synced
 * contacts. open() builds an activity through setup() and then settle() runs the main looper in
 * short steps, so background loads and posted UI updates finish before views are read. texts() and
 * withText() walk the view tree to assert on shown text or to click by it. The server records
 * requests across tests, so several tests take a count before acting and compare against it.
 */
package com.dalsanix.anywhereworks.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.ContactChooserActivity;
import com.dalsanix.anywhereworks.activity.ContactListActivity;
import com.dalsanix.anywhereworks.activity.DirectoryActivity;
import com.dalsanix.anywhereworks.activity.InviteFlowResponseActivity;
import com.dalsanix.anywhereworks.activity.InviteMemberActivity;
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;
import com.dalsanix.anywhereworks.activity.LocalContactsActivity;
import com.dalsanix.anywhereworks.activity.ManageContactActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.dalsanix.anywhereworks.start.AppShell;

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
import java.util.ArrayList;
import java.util.List;

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.sync.SyncDataParser;
import app.settings.SocketManager;
import stubs.server.StandInServer;

/** The contact lists and their search, a new contact, invites, the device's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Set once per class in startServer; each test reads its recorded requests through it, and
     * signIn issues tokens from it.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Must be set before any @Before runs, because signIn needs it to issue the access token.
        server = StandInServer.shared();
    }

    @Before
    public void signedInWithSyncedContacts() {
        // Runs before every test, so each one sees the same two customers and two staff.
        signIn();
        // What the first sync stores: the account's customers and its team.
        SyncDataParser.saveContacts("[" + customer("c1", "Alice", "Moss", "+12015550101") + ","
                + customer("c2", "Bruno", "Vale", "+12015550102") + "]",
                EntityJDO.ContactType.CUSTOMER, RuntimeEnvironment.getApplication(), false);
        // Staff are saved under ContactType.STAFF; the team search, the share chooser and the
        // team-list test rely on these two, for example the chooser lists s1 by first and last
        // name.
        SyncDataParser.saveContacts("[" + staff("s1", "Carla", "Reyes", "carla@team.example") + ","
                + staff("s2", "Dmitri", "Orlov", "dmitri@team.example") + "]",
                EntityJDO.ContactType.STAFF, RuntimeEnvironment.getApplication(), false);
    }

    static void signIn() {
        // commit() writes synchronously, so the signed-in flag, account, brand and token are
        // stored before any activity reads them.
        new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putBoolean("user_logged_in", true).putString("account_id", "ACC100").putString("brand_id", "brand1")
                .putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com")).putString("user_login", "me@team.example").commit();
    }

    static String customer(String id, String first, String last, String phone) {
        // Values are joined into the JSON unescaped, so arguments must not contain quotes or
        // backslashes; the single phone method's id is the customer id plus "m", for example c1
        // gives c1m.
        return "{\"id\":\"" + id + "\",\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\",\"status\":\"ACTIVE\",\"accountID\":\"ACC100\",\"contactMethods\":[{\"id\":\"" + id
                + "m\",\"type\":\"phone\",\"value\":\"" + phone + "\",\"status\":\"ACTIVE\"}]}";
    }

    static String staff(String id, String first, String last, String login) {
        // Same shape as customer() but with a login field and no contact methods.
        return "{\"id\":\"" + id + "\",\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\",\"status\":\"ACTIVE\",\"accountID\":\"ACC100\",\"login\":\"" + login + "\"}";
    }

    static void settle() {
        // Thirty rounds of 100 ms of looper time plus a 20 ms real sleep: about 3 s of looper time
        // and at least 600 ms of wall time; the sleep lets background threads post results that
        // the next idle step then runs. An interrupt ends the wait early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Every visible text under a view. */
    static String texts(View v) {
        // Result is the text of each visible TextView in depth-first order, each followed by '|',
        // for example two labels give "A|B|".
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree, so hidden rows
        // never reach the text.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    static View view(Activity a, String idName) {
        // The id is resolved from its resource name at run time; a missing name gives 0,
        // findViewById then returns null, and the assertion fails with the name.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.findViewById(id);
        assertNotNull("no view " + idName, v);
        return v;
    }

    static TextView withText(View v, String text) {
        // Depth-first search for the first TextView whose whole text equals text. Unlike texts()
        // it also looks inside invisible views. It returns null when nothing matches, which the
        // team-list test uses to check that the invite row is absent.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // The ViewGroup check in the loop condition ends the loop at once for leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setClass changes the caller's intent in place; setup() runs create, start, resume and
        // visible before settle() lets loads begun there finish.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        settle();
        return c;
    }

    @Test
    public void directoryListsSyncedContactsAndSearchFiltersThem() {
        // MoreFragment opens the directory with no extras.
        DirectoryActivity directory = open(DirectoryActivity.class, new Intent()).get();
        // The customers tab shows first.
        String customers = texts(view(directory, "list"));
        // Customers are shown as first and last name joined by a space.
        assertTrue(customers, customers.contains("Alice Moss") && customers.contains("Bruno Vale"));

        // The search entry is clicked open, then text is typed; settle() lets the filter apply
        // before the list is read again.
        view(directory, "directory_search").performClick();
        ((TextView) view(directory, "directory_search_text")).setText("bru");
        settle();
        String filtered = texts(view(directory, "list"));
        // The lowercase query "bru" matches only the second customer's first name.
        assertTrue(filtered, filtered.contains("Bruno"));
        assertFalse(filtered, filtered.contains("Alice"));
    }

    @Test
    public void aTeamIsFoundWhenTheSearchIsTypedWithACapital() {
        // What the first sync stores for a public team.
        StreamJDO team = new StreamJDO();
        team.setId("stream-frontdesk");
        team.setAcctId("ACC100");
        team.setName("Front desk");
        team.setMembers(List.of("s1", "s2"));
        team.setStatus("ACTIVE");
        team.setIsPublic("true");
        // The team is saved directly through StreamDao, with the two staff ids from @Before as
        // members.
        new StreamDao(RuntimeEnvironment.getApplication()).saveStreams(List.of(team));
        // The directory's team tab, then its search.
        DirectoryActivity directory = open(DirectoryActivity.class, new Intent().putExtra("tab", 1)).get();
        view(directory, "directory_search").performClick();
        ((TextView) view(directory, "directory_search_text")).setText("Front");
        settle();
        // Team results are read from the team fragment's own view rather than the shared list id.
        String teams = texts(directory.getMTeamFragment().getView());
        assertTrue(teams, teams.contains("Front desk"));
    }

    @Test
    public void theContactListsShowAgainAfterARotation() {
        // The chat share sheet opens the picker with its selection, none yet.
        Bundle picked = new Bundle();
        // An empty selected-user list under the key placed inside the bundle_detail extra.
        picked.putParcelableArrayList("selected_user_list", new ArrayList<EntityJDO>());
        ActivityController<ContactListActivity> picker = open(ContactListActivity.class, new Intent().putExtra("bundle_detail", picked));
        String listed = texts(view(picker.get(), "contactsRecyclerView"));
        assertFalse(listed.isEmpty());
        // recreate() destroys the activity and builds a new one, as on a configuration change; the
        // text must match exactly, so the same rows must appear in the same order.
        picker.recreate();
        settle();
        assertEquals(listed, texts(view(picker.get(), "contactsRecyclerView")));

        // The directory, searched before and after the turn.
        ActivityController<DirectoryActivity> directory = open(DirectoryActivity.class, new Intent());
        view(directory.get(), "directory_search").performClick();
        ((TextView) view(directory.get(), "directory_search_text")).setText("bru");
        settle();
        // After recreation the search is opened and typed again on the new instance, since the old
        // views belong to the destroyed activity.
        directory.recreate();
        settle();
        view(directory.get(), "directory_search").performClick();
        ((TextView) view(directory.get(), "directory_search_text")).setText("bru");
        settle();
        String filtered = texts(view(directory.get(), "list"));
        assertTrue(filtered, filtered.contains("Bruno") && !filtered.contains("Alice"));
    }

    @Test
    public void newContactReachesTheServerAndTheList() {
        // SettingsActivity opens the contacts with the "Contacts" header.
        ActivityController<ManageContactActivity> manage =
                open(ManageContactActivity.class, new Intent().putExtra("header", "Contacts"));
        // The right toolbar icon starts the add screen for a result; the captured intent opens
        // AddNewContactActivity and later delivers its result back.
        view(manage.get(), "image_text_right_icon").performClick();
        Intent addIntent = shadowOf(manage.get()).getNextStartedActivityForResult().intent;
        assertEquals(AddNewContactActivity.class.getName(), addIntent.getComponent().getClassName());

        AddNewContactActivity add = open(AddNewContactActivity.class, addIntent).get();
        // The new customer joins the company's; its name sorts after theirs (SyncTest reads the Customers tab's first rows).
        ((TextView) view(add, "toolbar_panel_label")).setText("Rosa Park");
        ((TextView) view(add, "et_email_name_exp")).setText("rosa@customer.example");
        ((TextView) view(add, "in_phone")).setText("2015550177");
        // The title text acts as the save action.
        view(add, "toolbar_panel_title_text").performClick();
        settle();

        List<StandInServer.Request> sent = server.received("/api/customer/create/ACC100/customer");
        assertEquals(1, sent.size());
        // The ten-digit number is sent with +1 in front: 2015550177 becomes +12015550177.
        assertTrue(sent.get(0).body, sent.get(0).body.contains("\"firstName\":\"Rosa\"") && sent.get(0).body.contains("+12015550177"));
        assertEquals("contact added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // Robolectric does not pass results between activities by itself, so the add screen's
        // result code and intent are handed to the manage screen here.
        shadowOf(manage.get()).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        settle();
        assertTrue(texts(manage.get().getWindow().getDecorView()).contains("Rosa"));
        // The entity in the result intent carries the id under which the contact was stored
        // locally.
        EntityJDO stored = new ContactDao(RuntimeEnvironment.getApplication()).findEntityById(
                ((EntityJDO) shadowOf(add).getResultIntent().getParcelableExtra("entity")).getID());
        assertEquals("Rosa", stored.getFirstName());
    }

    @Test
    public void aContactWhosePhoneIsKnownIsRefused() {
        // Baseline count, since the server keeps requests from earlier tests.
        int before = server.received("/api/customer/create/ACC100/customer").size();
        // The same name and phone are submitted twice; both attempts reach the server, and the
        // toast left after the second reports the duplicate.
        for (int i = 0; i < 2; i++) {
            AddNewContactActivity add = open(AddNewContactActivity.class, new Intent().putExtra("contact", "contact")).get();
            ((TextView) view(add, "toolbar_panel_label")).setText("Vera Gold");
            ((TextView) view(add, "in_phone")).setText("2015550188");
            view(add, "toolbar_panel_title_text").performClick();
            settle();
        }
        assertEquals(before + 2, server.received("/api/customer/create/ACC100/customer").size());
        assertEquals("contact already exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInviteWithABadEmailIsRefusedAndAGoodOneIsSent() {
        // MoreFragment opens the invite screen with no extras.
        InvitePeopleByEmailActivity invite = open(InvitePeopleByEmailActivity.class, new Intent()).get();
        TextView email = (TextView) view(invite, "email_id_edit_text");
        ((TextView) view(invite, "name_edit_text")).setText("Gus Hale");
        // The value has no '@': the field gets an error, and the test checks that no invite
        // request is sent.
        email.setText("gus.example");
        // The button is found by its label anywhere in the window's decor view.
        withText(invite.getWindow().getDecorView(), "Invite").performClick();
        settle();
        assertEquals("Please Enter a Valid Email", email.getError().toString());
        assertTrue(server.received("/api/invite").isEmpty());

        email.setText("gus@team.example");
        withText(invite.getWindow().getDecorView(), "Invite").performClick();
        settle();
        // The screen's first option (checked, hidden) sends through the full-auth invite.
        List<StandInServer.Request> sent = server.received("/api/invite");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).body, sent.get(0).body.contains("\"email\":\"gus@team.example\""));
        // Only after a successful send does the next started activity become the invite response
        // screen.
        assertEquals(InviteFlowResponseActivity.class.getName(),
                shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInteractionIsSharedToAPickedTeamMate() {
        // The splash has started the socket manager by the time an interaction can be shared.
        SocketManager.getInstance(RuntimeEnvironment.getApplication());
        // Conversation id for staff member s1 as ChatHelper computes it; the count taken before
        // sharing lets the test require exactly one new message.
        String conversation = ChatHelper.conversationIdFor("", "s1");
        ChatMessageDao messages = new ChatMessageDao(RuntimeEnvironment.getApplication());
        int before = messages.getMessagesByConversation(conversation).size();
        // ShareOptionSheet hands the chooser the interaction to share.
        Interaction interaction = new Interaction();
        interaction.setInteractionId("int1");
        interaction.setAccountId("ACC100");
        ContactChooserActivity chooser = open(ContactChooserActivity.class,
                new Intent().putExtra("interacton_intent", interaction)).get();
        View list = view(chooser, "item_list");
        // Clicking a row selects it and shows its name in selected_text; clicking the title text
        // then sends the share.
        withText(list, "Carla Reyes").performClick();
        assertEquals("Carla Reyes", ((TextView) view(chooser, "selected_text")).getText().toString());
        view(chooser, "title_text").performClick();
        settle();
        assertEquals("Shared interaction successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
        List<ChatMessageJDO> sent = messages.getMessagesByConversation(conversation);
        assertEquals(before + 1, sent.size());
        // The newest message in that conversation carries the interaction id in its meta JSON.
        assertTrue(sent.get(sent.size() - 1).getMessageMeta(), sent.get(sent.size() - 1).getMessageMeta().contains("\"interactionId\":\"int1\""));
    }

    @Test
    public void aMemberInviteReachesTheServerAndAKnownOneIsReported() {
        // ContactsListFragment's invite entry opens the screen with no extras.
        int before = server.received("/api/accounts/ACC100/add/member").size();
        // Two invites of the same address: both reach the server, each screen finishes, and the
        // last toast reports the address as already a member.
        for (int i = 0; i < 2; i++) {
            InviteMemberActivity invite = open(InviteMemberActivity.class, new Intent()).get();
            ((TextView) view(invite, "name_input")).setText("Jon Bay");
            ((TextView) view(invite, "email_input")).setText("jon@team.example");
            view(invite, "btn_invite").performClick();
            settle();
            assertTrue(invite.isFinishing());
        }
        List<StandInServer.Request> sent = server.received("/api/accounts/ACC100/add/member");
        assertEquals(before + 2, sent.size());
        // Index before is the first request made by this test.
        assertTrue(sent.get(before).body, sent.get(before).body.contains("jon@team.example"));
        assertEquals("jon@team.example is already a member", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTeamListOffersAnAdminTheInviteRow() {
        // From the launcher: the chat tab's contacts button opens the contacts, whose My Team tab
        // shows the invite row only to an admin or owner.
        for (boolean admin : new boolean[]{false, true}) {
            // Preferences for synced user s1 with the chat module on; only the admin flag changes
            // between passes, and each pass launches a fresh AppShell screen.
            new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences().edit()
                    .putBoolean("sync_completed", true).putInt("logged_in_verison", 1097).putString("id", "s1")
                    .putString("modules_json", "{\"ChatModule\":true}").putBoolean("is_branding_admin", admin).commit();
            AppShell.Screen screen = new AppShell.Screen(System.out);
            screen.launch();
            screen.command("tap done");
            screen.command("tap connect_contacts");
            View inviteRow = withText(screen.view("people_list_rv"), "Invite people");
            // The row with the invite label exists only in the admin pass.
            assertEquals(admin, inviteRow != null);
            if (admin) {
                assertTrue(texts(screen.view("people_list_rv")).contains("Dmitri Orlov"));
                ((View) inviteRow.getParent()).performClick();
                screen.settle();
                assertEquals(InviteMemberActivity.class, screen.top().getClass());
            }
        }
    }

    @Test
    public void deviceContactsAreListedAndSearched() {
        // The permission is granted and the provider registered before the screen opens, so its
        // first query already reaches DeviceContacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        LocalContactsActivity local = open(LocalContactsActivity.class, new Intent()).get();
        String all = texts(view(local, "contactsList"));
        // The provider's spaced number +1 201 555 0199 is expected on screen as +12015550199.
        assertTrue(all, all.contains("Hanna Ito") && all.contains("+12015550199") && all.contains("Ivo Lund"));

        ((TextView) view(local, "searchFilter")).setText("ivo");
        settle();
        String found = texts(view(local, "contactsList"));
        assertTrue(found, found.contains("Ivo Lund"));
        assertFalse(found, found.contains("Hanna Ito"));
    }

    /** The device's contacts, as its contacts provider answers the three queries the screen makes. */
    public static final class DeviceContacts extends ContentProvider {
        /**
         * Each row holds id, display name, phone and email; a null email gives that person no
         * email row, so the second person's email query returns an empty cursor.
         */
        private static final String[][] PEOPLE = {{"1", "Hanna Ito", "+1 201 555 0199", "hanna@home.example"},
                {"2", "Ivo Lund", "+1 201 555 0198", null}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone and email queries are told apart by URI path; any other URI gets the contact
            // list.
            String path = uri.getPath();
            if (path.startsWith("/data/phones") || path.startsWith("/data/emails")) {
                boolean phones = path.startsWith("/data/phones");
                MatrixCursor c = new MatrixCursor(new String[]{phones ? ContactsContract.CommonDataKinds.Phone.NUMBER
                        : ContactsContract.CommonDataKinds.Email.DATA});
                for (String[] p : PEOPLE) {
                    // args[0] is compared with the contact id, so a phone or email query must pass
                    // the id as its first selection argument.
                    if (p[0].equals(args[0]) && p[phones ? 2 : 3] != null) {
                        c.addRow(new Object[]{p[phones ? 2 : 3]});
                    }
                }
                return c;
            }
            // Every person is reported with HAS_PHONE_NUMBER 1, whatever the phone column holds.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] p : PEOPLE) {
                c.addRow(new Object[]{p[0], p[1], 1});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
