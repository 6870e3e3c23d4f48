package com.dalsanix.anywhereworks.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.start.AppShell;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.PreferenceStore;
import app.chat.share.ReminderFragmentBottomSheet;
import app.chat.sync.ContactConverter;
import app.chat.sync.SyncDataParser;
import app.collab.ReminderDialog;
import app.settings.SocketManager;
import stubs.server.ChatRoutes;
import stubs.server.StandInServer;

/** Team chat with a colleague over the stand-in's websocket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static StandInServer server;
    private static String token;
    private AppShell.Screen screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // the token the sign-in stand-in issued to Uma (user@example.com)
        token = server.signIn.issueTo("user@example.com");
    }

    /** Uma is signed in (a fresh token) and synced, as in a new process (no socket left open for an earlier test's user); sync stored the team (Uma, Max). */
    @Before
    public void signedInAndSynced() throws Exception {
        // A device runs one app per process; here each test gets a new one: the earlier test's
        // background work (syncs with its user's token, whose refusal logs the user out) ends, and
        // WorkManager starts over with this app.
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).cancelAllWork();
        AppShell.newWorkManager(RuntimeEnvironment.getApplication());
        // the manager now reads this process's store, where no one is signed in yet: a socket
        // closed while signed in reconnects at once, and that socket would come up after the reset
        AppShell.noSocketLeftOpen(RuntimeEnvironment.getApplication());
        new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
                .putInt("logged_in_verison", 1097).putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", "user@example.com").putString("id", "u-1001").putString("first_name", "Uma")
                .putString("account_id", "ACC100").putString("fullAuth_accessToken", token)
                .putLong("last_refreshed_time", System.currentTimeMillis())
                .putLong("access_token_expires_at", System.currentTimeMillis() + 86_400_000L).commit();
        JSONObject users = new JSONObject("{\"users\":[" + user("u-1001", "Uma", "User") + "," + user("u-1002", "Max", "Factor") + "]}");
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(
                new SyncDataParser().parseContacts(users, EntityJDO.ContactType.STAFF, "ACC100"));
        screen = new AppShell.Screen(System.out);
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
    }

    /** The later test classes get the process's own WorkManager back, as they had it before this one. */
    @After
    public void workManagerOfTheProcess() {
        WorkManagerImpl.setDelegate(null);
    }

    private static String user(String id, String first, String last) {
        return "{\"id\":\"" + id + "\",\"accountId\":\"ACC100\",\"firstName\":\"" + first + "\",\"lastName\":\"" + last
                + "\",\"status\":\"ACTIVE\",\"login\":\"" + first.toLowerCase() + "@example.com\"}";
    }

    /** From the chat tab's search, as a person does: the chat with Max. */
    private ChatActivity openChatWithMax() {
        return openChatWith("max");
    }

    private ChatActivity openChatWith(String name) {
        screen.command("tap nav_tab_messages");
        screen.command("tap connect_search_bar");
        screen.command("type searchActivityEditText " + name);
        screen.command("tap contact_list_name_text");
        assertTrue(screen.top() instanceof ChatActivity);
        // the chat is live once its socket is subscribed
        waitFor(() -> SocketManager.subscribed);
        return (ChatActivity) screen.top();
    }

    @Test
    public void typedMessageReachesTheServerAndShowsAsSent() throws Exception {
        ChatActivity chat = openChatWithMax();
        String id = send("Hello Max");
        assertEquals("Hello Max", conversation().get(conversation().size() - 1).getString("msg"));
        // the server's ack marks it sent, in the store and on its row
        waitFor(() -> "sent".equals(stored(id)));
        View row = waitForRow(chat, "Hello Max");
        assertEquals(2131231795, shadowOf(((ImageView) row.findViewById(R.id.read_status_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void messagePushedOverTheSocketShowsInTheOpenChat() throws Exception {
        ChatActivity chat = openChatWithMax();
        ChatRoutes.of(server).say("u-1002", "u-1001", "Lunch at noon?");
        waitForRow(chat, "Lunch at noon?");
    }

    @Test
    public void pickedFileUploadsAndReachesTheChat() throws Exception {
        ChatActivity chat = openChatWithMax();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File file = new File(chat.getCacheDir(), "scan.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        int before = conversation().size();
        screen.command("tap chat_screen_image_5");
        // the system's file picker hands back the file
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        screen.command("type chat_screen_input_2 The scan from today");
        screen.command("tap chat_screen_image_6");
        // the caption goes as a message of its own, then the picture once it is up, with its thumbnail
        waitFor(() -> conversation().size() == before + 2);
        assertEquals("The scan from today", conversation().get(before).getString("msg"));
        JSONObject sent = conversation().get(before + 1);
        assertEquals("file-transfer", sent.getString("msgType"));
        assertTrue(sent.getJSONObject("msgMeta").toString().contains("scan.png"));
        assertTrue(sent.getJSONObject("msgMeta").toString().contains("\"thumbnail\""));
        // and the open chat shows the picture
        waitFor(() -> findRow(chat, R.id.file_thumb, null) != null);
    }

    @Test
    public void theUploadNoticeOpensTheChatOfTheLatestUpload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(new SyncDataParser().parseContacts(
                new JSONObject("{\"users\":[" + user("u-1004", "Fay", "Feed") + "]}"), EntityJDO.ContactType.STAFF, "ACC100"));
        sendPicture(openChatWith("fay"));
        screen.command("back");
        sendPicture(openChatWithMax());
        screen.command("open 10102");
        assertEquals("Max Factor", ((TextView) screen.find("toolbar_heading_tv")).getText().toString());
    }

    @Test
    public void fileOfNoKnownTypeSentInTheChatEndsWithItsFailureNotice() throws Exception {
        ChatActivity chat = openChatWithMax();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File file = new File(chat.getCacheDir(), "minutes");
        java.nio.file.Files.write(file.toPath(), "Minutes of the call".getBytes());
        screen.command("tap chat_screen_image_5");
        screen.command("pick " + file.getPath());
        screen.command("tap chat_screen_image_6");
        waitFor(() -> java.util.Arrays.stream(screen.notifications()).anyMatch(n -> n.getId() == 10102
                && "Unsupported File".equals(String.valueOf(n.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))));
    }

    /** Picks a picture, sends it and waits for its upload notice. */
    private void sendPicture(ChatActivity chat) throws Exception {
        File file = new File(chat.getCacheDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        int uploads = server.received("/api/files").size();
        screen.command("tap chat_screen_image_5");
        screen.command("pick " + file.getPath());
        screen.command("tap chat_screen_image_6");
        waitFor(() -> server.received("/api/files").size() > uploads
                && java.util.Arrays.stream(screen.notifications()).anyMatch(n -> n.getId() == 10102));
    }

    @Test
    public void reminderSetOnAMessageReachesTheServer() throws Exception {
        ChatActivity chat = openChatWithMax();
        String id = send("Call the bank");
        View row = waitForRow(chat, "Call the bank");
        int reminders = server.notes.reminderIds().size();
        assertTrue(row.findViewById(R.id.chat_message_tv).performLongClick());
        screen.settle();
        pickAction("Remind me");
        ReminderDialog dialog = (ReminderDialog) chat.getSupportFragmentManager().findFragmentByTag("");
        long earliest = System.currentTimeMillis() + 3_500_000L;
        dialog.getView().findViewById(R.id.reminder_one_hour).performClick();
        dialog.getView().findViewById(R.id.reminder_set).performClick();
        waitFor(() -> server.notes.reminderIds().size() == reminders + 1);
        java.util.Map<String, Object> kept = server.notes.reminder(server.notes.reminderIds().get(reminders));
        assertTrue((Long) kept.get("time") >= earliest);
        assertEquals("PENDING", kept.get("status"));
        assertEquals(id, ((java.util.Map<?, ?>) ((java.util.Map<?, ?>) kept.get("meta")).get("ref")).get("typeId"));
        // the message keeps the reminder: in the store (the server's reminder frame) and as its row's mark; the sheet closes
        waitFor(() -> reminded(id) && findRow(chat, R.id.reminder_icon, null) != null);
        waitFor(() -> !dialog.isAdded());
        assertEquals("Reminder set", ShadowToast.getTextOfLatestToast());
        // and the chat's reminder panel shows it
        waitFor(() -> chat.findViewById(R.id.constraint_detail_lato_text_view).isShown());
        // an edit of its note shows on the panel
        screen.command("longtap Call the bank");
        screen.command("tap Remind me");
        waitFor(() -> "Edit reminder".equals(((TextView) screen.view("reminder_title")).getText().toString()));
        screen.command("type reminder_note Call the bank again");
        screen.command("tap reminder_next_week");
        screen.command("tap reminder_set");
        TextView panel = chat.findViewById(R.id.constraint_detail_lato_text_view);
        waitFor(() -> panel.isShown() && panel.getText().toString().equals("Call the bank again"));
        // and the panel's delete removes it
        screen.command("tap constraint_detail_app_compat_image_view");
        screen.command("tap DELETE");
        waitFor(() -> server.notes.reminderIds().size() == reminders && !panel.isShown());
    }

    @Test
    public void markCompleteOnTheChatPanelTakesTheReminderMarkOffTheMessage() throws Exception {
        ChatActivity chat = openChatWithMax();
        String id = send("Renew the lease");
        waitForRow(chat, "Renew the lease");
        screen.command("longtap Renew the lease");
        screen.command("tap Remind me");
        screen.command("tap reminder_one_hour");
        screen.command("tap reminder_set");
        // the server's PENDING frame has been stored, so the COMPLETED one comes after it
        waitFor(() -> reminded(id) && findRow(chat, R.id.reminder_icon, null) != null);
        screen.command("tap mark_complete_button");
        // the server's reminder frame (COMPLETED) clears the mark
        waitFor(() -> findRow(chat, R.id.reminder_icon, null) == null);
    }

    @Test
    public void markCompleteOnAReminderOnNoMessageShowsTheFailure() throws Exception {
        ChatActivity chat = openChatWithRitaAndAReminder();
        waitFor(() -> chat.findViewById(R.id.constraint_detail_lato_text_view).isShown());
        screen.command("tap mark_complete_button");
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void remindersSheetFillsItsListOnTheMainThread() throws Exception {
        ChatActivity chat = openChatWithRitaAndAReminder();
        ReminderFragmentBottomSheet sheet = new ReminderFragmentBottomSheet(
                new ContactDao(chat).getEntityById("u-1005"), "user", ChatActivity.MessageFilter.PENDING);
        sheet.showNow(chat.getSupportFragmentManager(), "reminders");
        List<Boolean> onMain = new java.util.concurrent.CopyOnWriteArrayList<>();
        sheet.reminderAdapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                onMain.add(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
            }
        });
        waitFor(() -> sheet.reminderAdapter.getCount() > 0);
        assertFalse(onMain.contains(false));
    }

    /** Opens the chat with Rita, on which Uma set a reminder from her web client: its meta names no message. */
    private ChatActivity openChatWithRitaAndAReminder() throws Exception {
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(new SyncDataParser().parseContacts(
                new JSONObject("{\"users\":[" + user("u-1005", "Rita", "Reed") + "]}"), EntityJDO.ContactType.STAFF, "ACC100"));
        app.api.ApiRequests.createItem("{\"srcType\":\"CONNECT\",\"context\":\"direct\",\"contextId\":\"u-1005\",\"note\":\"Call Rita\",\"time\":"
                + (System.currentTimeMillis() + 3_600_000L) + ",\"meta\":{\"timezone\":\"UTC\"}}", token);
        return openChatWith("rita");
    }

    @Test
    public void customersTextToTheBusinessLineShowsInHerOpenChat() throws Exception {
        // what sync stores of Cara Diaz: the customer and her phone
        ContactCollection cara = ContactConverter.parseContactArray("[{\"id\":\"cust-3\",\"firstName\":\"Cara\",\"lastName\":\"Diaz\",\"accountID\":\"ACC100\",\"status\":\"ACTIVE\","
                + "\"contactMethods\":[{\"id\":\"cust-3:phone\",\"type\":\"phone\",\"value\":\"+14155550199\",\"status\":\"ACTIVE\"}]}]", EntityJDO.ContactType.CUSTOMER);
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(cara.getContactList());
        new ContactMethodDao(RuntimeEnvironment.getApplication()).insertContactMethods(cara.getContactMethodList());
        screen.command("tap nav_tab_more");
        screen.command("tap directoryTV");
        screen.command("tap Cara Diaz");
        screen.command("tap menu_icon");
        ChatActivity chat = (ChatActivity) screen.top();
        waitFor(() -> SocketManager.subscribed);
        screen.command("type chat_screen_input_2 Your results are ready");
        screen.command("tap chat_screen_image_6");
        waitForRow(chat, "Your results are ready");
        // her answer, as the SMS provider reports it
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "sms/incoming").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("{\"from\":\"+14155550199\",\"to\":\"+14155550100\",\"text\":\"Thanks, I will come by\"}".getBytes());
        assertEquals(200, post.getResponseCode());
        waitForRow(chat, "Thanks, I will come by");
    }

    /** Types a message into the open chat and sends it; its id, once the server has it. */
    private String send(String text) throws Exception {
        int before = conversation().size();
        screen.command("type chat_screen_input_2 " + text);
        screen.command("tap chat_screen_image_6");
        waitFor(() -> conversation().size() == before + 1);
        return conversation().get(before).getString("id");
    }

    // --- reading the screen and the server

    private List<JSONObject> conversation() {
        return ChatRoutes.of(server).messages("u-1001,u-1002");
    }

    private static String stored(String messageId) {
        for (ChatMessageJDO m : new ChatMessageDao(RuntimeEnvironment.getApplication()).getMessagesByConversation("u-1001,u-1002")) {
            if (m.getMessageID().equals(messageId)) {
                return m.getDeliveryStatus();
            }
        }
        return null;
    }

    private static boolean reminded(String messageId) {
        for (ChatMessageJDO m : new ChatMessageDao(RuntimeEnvironment.getApplication()).getMessagesByConversation("u-1001,u-1002")) {
            if (m.getMessageID().equals(messageId)) {
                return m.isReminderMessage();
            }
        }
        return false;
    }

    /** Taps an entry of the message's action list. */
    private void pickAction(String label) {
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = actions.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                screen.settle();
                return;
            }
        }
        fail("no action " + label);
    }

    private View waitForRow(Activity chat, String text) {
        waitFor(() -> findRow(chat, text) != null);
        return findRow(chat, text);
    }

    private static View findRow(Activity chat, String text) {
        return findRow(chat, R.id.chat_message_tv, text);
    }

    /** The chat's row whose view of that id is shown (with the text, unless null), or null. */
    private static View findRow(Activity chat, int viewId, String text) {
        RecyclerView list = chat.findViewById(R.id.chat_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(viewId);
            if (t != null && t.isShown() && (text == null || ((TextView) t).getText().toString().trim().equals(text))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 50; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            screen.settle();
            // the socket and the server answer on their own threads, in real time
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    @Test
    public void longPressOnASentMessageEditsItAndDeleteRemovesIt() throws Exception {
        // Uma's message with a mention of Max, sent from her web client
        int before = conversation().size();
        ChatRoutes.of(server).say("u-1001", "u-1002", "Max, <@u-1002|Max Factor> see the log");
        ChatActivity chat = openChatWithMax();
        assertEquals("Max Factor", ((TextView) screen.view("toolbar_heading_tv")).getText().toString());
        // a finger held on the message's text; Edit puts its text in the input, the mention as its name
        assertTrue(waitForRow(chat, "Max, @Max Factor see the log").findViewById(R.id.chat_message_tv).performLongClick());
        screen.settle();
        pickAction("Edit");
        assertEquals("Max, @Max Factor see the log", ((TextView) screen.view("chat_screen_input_2")).getText().toString());
        screen.command("type chat_screen_input_2 Max, @Max Factor see the log today");
        screen.command("tap chat_screen_image_6");
        waitFor(() -> conversation().get(before).optBoolean("edited"));
        // the mention goes back as it was sent
        assertEquals("Max, <@u-1002|Max Factor> see the log today", conversation().get(before).getString("msg"));
        String shown = "Max, @Max Factor see the log today";
        assertTrue(waitForRow(chat, shown).findViewById(R.id.chat_message_tv).performLongClick());
        screen.settle();
        pickAction("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "deleted".equals(conversation().get(before).optString("status")));
        waitFor(() -> findRow(chat, shown) == null);
    }

    @Test
    public void sharedMessageReachesTheTwoRecipientsPickedForIt() throws Exception {
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(new SyncDataParser().parseContacts(
                new JSONObject("{\"users\":[" + user("u-1003", "Gail", "Google") + "]}"), EntityJDO.ContactType.STAFF, "ACC100"));
        ChatActivity chat = openChatWithMax();
        int before = conversation().size();
        screen.command("type chat_screen_input_2 Parcel arrived");
        screen.command("tap chat_screen_image_6");
        assertTrue(waitForRow(chat, "Parcel arrived").findViewById(R.id.chat_message_tv).performLongClick());
        screen.settle();
        pickAction("Share");
        // the sheet's recipients panel opens the contact picker: it lists the team, a search narrows it
        chat.getSupportFragmentManager().findFragmentByTag("share_chat_message").requireView().performClick();
        waitFor(() -> shows(screen.top().getWindow().getDecorView(), "Gail Google") && shows(screen.top().getWindow().getDecorView(), "Max Factor"));
        screen.command("type contact_search_edit_view gail");
        assertFalse(shows(screen.top().getWindow().getDecorView(), "Max Factor"));
        screen.command("tap Gail Google");
        screen.command("type contact_search_edit_view max");
        screen.command("tap Max Factor");
        screen.command("tap contact_search_done");
        // both come back to the sheet, and the share reaches both
        assertEquals("Max, Gail", ((TextView) screen.view("chat_message_title_text")).getText().toString());
        screen.command("tap chat_message_icon_view");
        waitFor(() -> conversation().size() == before + 2 && ChatRoutes.of(server).messages("u-1001,u-1003").size() == 1);
        assertEquals("Parcel arrived", conversation().get(before + 1).getString("msg"));
        assertEquals("Parcel arrived", ChatRoutes.of(server).messages("u-1001,u-1003").get(0).getString("msg"));
    }

    @Test
    public void chatWithTheShareSheetOpenComesBackWhenRecreated() throws Exception {
        ChatActivity chat = openChatWithMax();
        send("Parcel arrived");
        assertTrue(waitForRow(chat, "Parcel arrived").findViewById(R.id.chat_message_tv).performLongClick());
        screen.settle();
        pickAction("Share");
        // a rotation with the share sheet open recreates the chat screen
        chat.recreate();
        screen.settle();
        assertTrue(screen.top() instanceof ChatActivity && screen.top() != chat);
        assertEquals("Max Factor", ((TextView) screen.view("toolbar_heading_tv")).getText().toString());
    }

    @Test
    public void mentionTypedInTheShareNoteListsTheColleagueAndPicksHer() throws Exception {
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(new SyncDataParser().parseContacts(
                new JSONObject("{\"users\":[" + user("u-1003", "Gail", "Google") + "]}"), EntityJDO.ContactType.STAFF, "ACC100"));
        ChatActivity chat = openChatWithMax();
        send("Parcel arrived");
        assertTrue(waitForRow(chat, "Parcel arrived").findViewById(R.id.chat_message_tv).performLongClick());
        screen.settle();
        pickAction("Share");
        // typed on the keyboard into the note, the caret after what is typed
        screen.command("tap expiry_label");
        ((TextView) screen.find("expiry_label")).onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("@ga", 1);
        screen.settle();
        ListView mentions = (ListView) screen.find("right_icon_task_flow");
        assertTrue(mentions.isShown() && mentions.getCount() == 1);
        screen.command("tap Gail Google");
        assertEquals("@Gail Google ", ((TextView) screen.find("expiry_label")).getText().toString());
    }

    @Test
    public void colleaguesMessageShowsInTheChatTabWithItsBadgeUntilRead() throws Exception {
        // Gail, another of the team sync stored (an earlier test's chat with Max may still be open
        // in this process, and would read Max's message at once)
        new ContactDao(RuntimeEnvironment.getApplication()).insertContacts(new SyncDataParser().parseContacts(
                new JSONObject("{\"users\":[" + user("u-1003", "Gail", "Google") + "]}"), EntityJDO.ContactType.STAFF, "ACC100"));
        screen.command("tap nav_tab_messages");
        waitFor(() -> SocketManager.subscribed);
        ChatRoutes.of(server).say("u-1003", "u-1001", "Can you take the 3pm call?");
        ChatRoutes.of(server).say("u-1003", "u-1001", "Or the 4pm one?");
        // the server's unread counts put the conversation in the chat tab, with its count
        waitFor(() -> recent("Gail Google").equals("2 unread"));
        screen.command("tap connect_search_bar");
        screen.command("type searchActivityEditText gail");
        screen.command("tap contact_list_name_text");
        assertTrue(screen.top() instanceof ChatActivity);
        waitForRow(screen.top(), "Can you take the 3pm call?");
        screen.command("back");
        waitFor(() -> screen.top() instanceof NavigationActivity && recent("Gail Google").isEmpty());
    }

    /** The chat tab's row of a conversation: its unread text ("" when none), or "none" without a row. */
    private String recent(String name) {
        ListView list = screen.top().findViewById(R.id.connect_recent_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
            }
        }
        return "none";
    }

    @Test
    public void renamedCollabShowsItsNewNameInTheChatAndItsInfo() throws Exception {
        // Uma's collab with Max, created through the app's own request and stored as the app does
        com.dalsanix.anywhereworks.http.HttpHelper created = app.api.ApiRequests.postToUser(token, "ACC100",
                "{\"name\":\"Launch plan\",\"public\":false,\"members\":[\"u-1002\"]}");
        new SyncDataParser().parseStream(RuntimeEnvironment.getApplication(), new JSONObject(created.getResponseData()).getJSONObject("data"));
        screen.command("tap nav_tab_messages");
        waitFor(() -> SocketManager.subscribed);
        screen.command("tap connect_search_bar");
        screen.command("type searchActivityEditText launch");
        screen.command("tap contact_list_name_text");
        assertTrue(screen.top() instanceof ChatActivity);
        screen.command("tap fragment_detail_app_compat_image_view2");
        screen.command("tap editButton");
        screen.command("type compose_form_input Launch plan Q2");
        screen.command("tap compose_form_name");
        // the server tells the members' sockets; the open chat takes the collab as now stored
        waitFor(() -> screen.top() instanceof ChatActivity && shows(screen.top().getWindow().getDecorView(), "Launch plan Q2"));
        screen.command("tap fragment_detail_app_compat_image_view2");
        assertEquals("Launch plan Q2", ((TextView) screen.view("titleText")).getText().toString());
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
