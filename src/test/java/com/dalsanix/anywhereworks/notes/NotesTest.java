/*
 * Robolectric tests open MessageDetailActivityNew on a hand-built Interaction. They exercise
 * adding notes, with a mention and with an attached file, and setting, notifying and completing
 * reminders. The checks look at the server's notes records, the local note database, toasts and
 * notifications. openInteraction writes a signed-in session and inserts two staff contacts, parsed
 * by SyncDataParser, into ContactDao so mentions have names to match. It then launches the app and
 * starts the detail for one interaction. Two tests build a second detail activity with a
 * Robolectric ActivityController so they can choose the current pager page while loads are still
 * pending, and then destroy it.
 */
package com.dalsanix.anywhereworks.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.AddNotesActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.dalsanix.anywhereworks.start.AppShell;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.EntityJDO;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chat.PreferenceStore;
import app.chat.sync.SyncDataParser;
import app.collab.MessageDetailFragment;
import app.interaction.InteractionRepo;
import stubs.server.StandInServer;

/** Notes on an interaction (mentions, attachments) and reminders on it. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Set once for the class. Tests read server.notes for stored notes and reminders and
     * server.signIn for the access token.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    private static SharedPreferences prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /**
     * Each test passes its own interaction id, so its notes and reminders are kept apart from
     * other tests' entries on the server and in the local database. customerId is what a
     * reminder's contextId is checked against, and subTitle is the text its notification shows.
     */
    private static Interaction interaction(String id) {
        Interaction i = new Interaction();
        i.setInteractionId(id);
        i.setAccountId("ACC100");
        i.setAccountNumber("acct-number-1");
        i.setMessageKey("key-" + id);
        i.setCustomerId("customer-1");
        i.setCustomerName("Carol Customer");
        i.setTitle("Missed call");
        i.setSubTitle("Please call me back");
        i.setRead(true);
        // Both times are set one hour back (3,600,000 ms before now).
        i.setTime(System.currentTimeMillis() - 3_600_000L);
        i.setAnsweredTime(System.currentTimeMillis() - 3_600_000L);
        i.setCallerId("+15550100");
        i.setLabelId("label-1");
        return i;
    }

    /** A synced user on the main screen, then the interaction opened as the inbox opens it. */
    private static AppShell.Screen openInteraction(Interaction i) {
        // The same stored session as the other screen tests, plus first and last name and
        // account_id. commit() stores it before the launch below reads it.
        prefs().edit().putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", "user@example.com").putString("id", "u-1001")
                .putString("first_name", "Uma").putString("last_name", "User")
                .putString("asset_account_id", "ACC100").putString("account_id", "ACC100")
                .putString("fullAuth_accessToken", server.signIn.issueTo("user@example.com")).commit();
        JSONObject users;
        try {
            // Two ACTIVE staff users on account ACC100, the signed-in user and user u-1002, stored
            // as STAFF contacts, so typing part of a name after "@" in a note can match u-1002.
            users = new JSONObject("{\"users\":[" + user("u-1001", "Uma", "User") + "," + user("u-1002", "Max", "Factor") + "]}");
            new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(
                    new SyncDataParser().parseContacts(users, EntityJDO.ContactType.STAFF, "ACC100"));
        } catch (Exception e) {
            // Checked exceptions from parsing and inserting are rethrown as AssertionError, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
        AppShell.Screen screen = new AppShell.Screen(System.out);
        // The main activity is launched first and used to start the detail, so going back from the
        // detail leads to the main screen.
        Activity main = screen.launch();
        Intent intent = new Intent(main, MessageDetailActivityNew.class);
        Bundle bundle = new Bundle();
        ArrayList<Interaction> list = new ArrayList<>();
        list.add(i);
        bundle.putParcelableArrayList("interaction_list", list);
        bundle.putInt("current_interaction_position", 0);
        bundle.putSerializable("inbox_type", InteractionRepo.RepoType.INBOX);
        intent.putExtra("bundle_detail", bundle);
        main.startActivity(intent);
        // Lets the detail activity come up before the assertion that it is on top.
        screen.settle();
        assertEquals(MessageDetailActivityNew.class, screen.top().getClass());
        return screen;
    }

    private static String user(String id, String first, String last) {
        return "{\"id\":\"" + id + "\",\"accountId\":\"ACC100\",\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\",\"status\":\"ACTIVE\",\"login\":\"" + first.toLowerCase() + "@example.com\"}";
    }

    private static List<InteractionNote> storedNotes(String interactionId) {
        List<InteractionNote> out = new ArrayList<>();
        // Each element getNotes returns is cast to InteractionNote, so any other element type
        // throws ClassCastException. An interaction with no notes yields an empty list.
        for (Object n : new InteractionNoteDatabase(RuntimeEnvironment.getApplication()).getNotes(interactionId)) {
            out.add((InteractionNote) n);
        }
        return out;
    }

    @Test
    public void aNoteWithAMentionReachesTheServerAndIsStoredOnTheInteraction() {
        AppShell.Screen screen = openInteraction(interaction("int-note-1"));
        screen.command("tap detail_add_note");
        assertEquals(AddNotesActivity.class, screen.top().getClass());
        screen.command("type notes_edit_text_et Call back @Ma");
        // the mention list offers the matching staff; picking one puts the name in the text
        ListView mentions = (ListView) screen.view("mentions_list_lv");
        assertEquals(View.VISIBLE, screen.view("mentions_layout").getVisibility());
        // Clicks the first entry the mention adapter offers. The text then holds the full name
        // followed by a space.
        mentions.performItemClick(mentions.getAdapter().getView(0, null, mentions), 0, 0);
        screen.settle();
        assertEquals("Call back @Max Factor ", ((TextView) screen.view("notes_edit_text_et")).getText().toString());
        int before = server.received("/services/fullhistory/v3/doPersistClientNote").size();
        screen.command("tap send_bt");
        assertEquals(before + 1, server.received("/services/fullhistory/v3/doPersistClientNote").size());
        Map<String, Object> kept = server.notes.notes("int-note-1").get(0);
        // The server keeps the mention as "<@id|name>" in the text and lists the id under
        // "mentions". The local database stores the same encoded text.
        assertEquals("Call back <@u-1002|Max Factor>", kept.get("text"));
        assertEquals(List.of("u-1002"), kept.get("mentions"));
        assertEquals("Call back <@u-1002|Max Factor>", storedNotes("int-note-1").get(0).getText());
        assertEquals("Added notes Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MessageDetailActivityNew.class, screen.top().getClass());
        // back on the detail, its notes list the new one
        ListView notes = (ListView) screen.view("messagesNotesListView");
        // The detail's notes list fills after the return from the note screen, so this waits until
        // its adapter exists and holds exactly the new note.
        screen.settleUntil(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 1);
        assertTrue(notes.isShown());
        assertEquals(1, notes.getAdapter().getCount());
    }

    @Test
    public void anEmptyNoteIsNotSent() {
        AppShell.Screen screen = openInteraction(interaction("int-note-2"));
        screen.command("tap detail_add_note");
        int before = server.received("/services/fullhistory/v3/doPersistClientNote").size();
        // Types only spaces. Sending must add no request, keep the note screen open and store
        // nothing.
        screen.command("type notes_edit_text_et    ");
        screen.command("tap send_bt");
        assertEquals(before, server.received("/services/fullhistory/v3/doPersistClientNote").size());
        assertEquals(AddNotesActivity.class, screen.top().getClass());
        assertTrue(storedNotes("int-note-2").isEmpty());
        // closed as a person leaves it: a note screen left open would hear a later test's uploads
        screen.command("back");
        assertEquals(MessageDetailActivityNew.class, screen.top().getClass());
    }

    @Test
    public void aReminderIsSetOnTheInteraction() throws Exception {
        AppShell.Screen screen = openInteraction(interaction("int-remind-1"));
        // The ids seen before are removed from those after the save, which leaves only the
        // reminder this save created, and it must be exactly one.
        List<String> before = server.notes.reminderIds();
        screen.command("tap detail_reminder_action");
        screen.command("tap detail_reminder_save");
        assertEquals("Reminder set Successfully", ShadowToast.getTextOfLatestToast());
        // the id the server gave is kept on the interaction: its reminder is read back and can be removed
        assertEquals("Remove", ((TextView) screen.view("detail_reminder_action")).getText().toString());
        List<String> after = server.notes.reminderIds();
        after.removeAll(before);
        assertEquals(1, after.size());
        Map<String, Object> reminder = server.notes.reminder(after.get(0));
        assertEquals("customer-1", reminder.get("contextId"));
        // The reminder time must be more than 50 minutes (50 × 60,000 ms) after now.
        assertTrue((Long) reminder.get("time") > System.currentTimeMillis() + 50 * 60_000L);
    }

    @Test
    public void aReminderThatComesBackAfterItsPageWasLeftIsNotShownOnTheNextPage() {
        AppShell.Screen screen = openInteraction(interaction("int-remind-3"));
        List<String> before = server.notes.reminderIds();
        screen.command("tap detail_reminder_action");
        screen.command("tap detail_reminder_save");
        List<String> after = server.notes.reminderIds();
        after.removeAll(before);
        Interaction first = interaction("int-remind-3");
        // The first interaction is rebuilt with reminderInfo naming the reminder just created, and
        // a second interaction with none is appended.
        first.setReminderInfo("[{\"actionCustomProperty\":{\"ReminderId\":[\"" + after.get(0) + "\"]}}]");
        Intent intent = new Intent(screen.top().getIntent());
        ArrayList<Interaction> list = intent.getBundleExtra("bundle_detail").getParcelableArrayList("interaction_list");
        list.set(0, first);
        list.add(interaction("int-remind-4"));
        // Only create() runs before the page change, so page 1 is current before start and resume
        // begin loading the first page's reminder.
        ActivityController<MessageDetailActivityNew> detail = Robolectric.buildActivity(MessageDetailActivityNew.class, intent).create();
        // the second page, which has no reminder, is chosen before the first page's reminder comes back
        ((ViewPager2) detail.get().findViewById(R.id.detail_view_pager)).setCurrentItem(1, false);
        detail.start().resume().visible();
        screen.settle();
        // Page 1 must still show no reminder after settle() lets the first page's reminder come
        // back. The activity is destroyed afterwards so it does not stay open into later tests.
        assertEquals("No reminder", ((TextView) detail.get().findViewById(R.id.detail_reminder_text)).getText().toString());
        assertEquals("Set reminder", ((TextView) detail.get().findViewById(R.id.detail_reminder_action)).getText().toString());
        detail.pause().stop().destroy();
    }

    @Test
    public void aDueReminderPostsItsNotificationWhichOpensTheChatWhereItIsCompleted() throws Exception {
        AppShell.Screen screen = openInteraction(interaction("int-remind-2"));
        // The interaction's customer is stored as a CUSTOMER contact with id customer-1, so the
        // notification's chat has a contact to open.
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(new SyncDataParser().parseContacts(
                new JSONObject("{\"users\":[" + user("customer-1", "Carol", "Customer") + "]}"), EntityJDO.ContactType.CUSTOMER, "ACC100"));
        List<String> before = server.notes.reminderIds();
        screen.command("tap detail_reminder_action");
        screen.command("tap detail_reminder_save");
        List<String> after = server.notes.reminderIds();
        after.removeAll(before);
        String id = after.get(0);

        // the backend's push when it is due: the notification shows the interaction's text
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications already posted, so the reminder's notification is the one at
        // index `shown`.
        int shown = shadowOf(nm).getAllNotifications().size();
        // Delivers the server's push payload for this reminder id as the app would receive it,
        // which must post exactly one notification.
        screen.command("push data=" + server.notes.reminderPush(id));
        assertEquals(shown + 1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(shown);
        assertEquals("Please call me back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // tapping it opens the customer's chat with the reminder, which is completed there
        Intent[] open = shadowOf(n.contentIntent).getSavedIntents();
        screen.top().startActivity(open[open.length - 1]);
        screen.settle();
        assertEquals(ChatActivity.class, screen.top().getClass());
        screen.command("tap mark_complete_button");
        assertEquals("Reminder Completed", ShadowToast.getTextOfLatestToast());
        assertEquals("COMPLETE", server.notes.reminder(id).get("status"));

        // its CANCEL action takes it away
        n.actions[0].actionIntent.send();
        screen.settle();
        assertEquals(shown, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aNoteWithAnAttachedFileIsUploadedAndSaved() throws Exception {
        // These permissions are granted before the detail opens, so the gallery tap starts the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppShell.Screen screen = openInteraction(interaction("int-note-3"));
        screen.command("tap detail_add_note");
        screen.command("tap attachment_iv");
        screen.command("tap menu_item_gallery_tv");
        // the system's picker hands back one file
        ShadowActivity.IntentForResult pick = shadowOf(screen.top()).getNextStartedActivityForResult();
        File file = File.createTempFile("scan", ".png");
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(screen.top()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        screen.settle();
        screen.command("type notes_edit_text_et See the scan");
        screen.command("tap send_bt");
        Map<String, Object> kept = server.notes.notes("int-note-3").get(0);
        assertEquals("See the scan", kept.get("text"));
        // The first attachment stored with the note must carry the temporary file's name.
        assertEquals(file.getName(), ((Map<?, ?>) ((List<?>) kept.get("attachments")).get(0)).get("fileName"));
        assertEquals("Added notes Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageLeftBeforeItsInfoLoadsIsNotFilledAfterwards() {
        Interaction second = interaction("int-left-2");
        second.setAgentNotes("Wants a callback");
        AppShell.Screen screen = openInteraction(interaction("int-left-1"));
        Intent intent = new Intent(screen.top().getIntent());
        intent.getBundleExtra("bundle_detail").getParcelableArrayList("interaction_list").add(second);
        // setup() brings the detail fully up with both interactions. After settle(), the first
        // fragment is taken as the first page.
        ActivityController<MessageDetailActivityNew> detail = Robolectric.buildActivity(MessageDetailActivityNew.class, intent).setup();
        screen.settle();
        Fragment firstPage = detail.get().getSupportFragmentManager().getFragments().get(0);
        // the second page is shown, and the screen closed before its info comes back
        ((ViewPager2) detail.get().findViewById(R.id.detail_view_pager)).setCurrentItem(1, false);
        MessageDetailFragment page = null;
        // Runs one main-looper task at a time until a MessageDetailFragment other than the first
        // page has a view. Stepping singly keeps that page's info load from finishing before the
        // activity is destroyed.
        while (page == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (Fragment f : detail.get().getSupportFragmentManager().getFragments()) {
                if (f != firstPage && f instanceof MessageDetailFragment && f.getView() != null) {
                    page = (MessageDetailFragment) f;
                }
            }
        }
        detail.pause().stop().destroy();
        screen.settle();
        // After the destroy and settle(), the page's interaction infos must still be empty.
        assertTrue(page.getInteractionInfos().isEmpty());
    }
}
