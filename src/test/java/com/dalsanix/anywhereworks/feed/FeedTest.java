package com.dalsanix.anywhereworks.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.start.AppShell;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.chat.PreferenceStore;
import app.chat.sync.SyncDataParser;
import app.collab.CallManager;
import stubs.server.ChatRoutes;
import stubs.server.FeedRoutes;
import stubs.server.StandInServer;

/** The feed tab of an internal user: posts with mentions, comments, cheers, attachments. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * One Jackson mapper, reused to parse the request bodies the server recorded.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Shared by every test in the class and never reset here, so its request lists also hold
     * earlier tests' requests.
     */
    private static StandInServer server;
    /** Tokens the sign-in stand-in issued to Fay and Uma. */
    private static String fayToken;
    /**
     * Used only by http(), so the helper's raw requests arrive as the teammate rather than the
     * signed-in user.
     */
    private static String umaToken;
    /**
     * Rebuilt before each test, so no test inherits another's screen stack.
     */
    private AppShell.Screen screen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // The first token becomes the app's access token in preferences; the second authorizes the
        // helper's raw requests.
        fayToken = server.signIn.issueTo("fay@anywhere.co");
        umaToken = server.signIn.issueTo("user@example.com");
    }

    /** Fay (anywhere.co, so internal) is signed in and synced, with Uma on her team, on the feed tab. */
    @Before
    public void onTheFeedTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the logged-in and sync flags set, launch skips sign-in and sync; the file token
        // stored here is the auth_token the download test expects.
        new PreferenceStore(app).getPreferences().edit().putBoolean("user_logged_in", true)
                .putBoolean("sync_completed", true).putInt("logged_in_verison", 1097)
                .putString("modules_json", "{\"ChatModule\":true,\"InboxModule\":true}")
                .putString("user_login", "fay@anywhere.co").putString("id", "u-1004").putString("first_name", "Fay")
                .putString("fullAuth_accessToken", fayToken).putString("file_access_token", "files-u-1004").commit();
        // Both users share account ACC100; the second, id u-1001, is the one the mention and chat
        // tests resolve.
        JSONObject users = new JSONObject("{\"users\":[{\"id\":\"u-1004\",\"accountId\":\"ACC100\",\"firstName\":\"Fay\",\"lastName\":\"Feed\",\"status\":\"active\"},"
                + "{\"id\":\"u-1001\",\"accountId\":\"ACC100\",\"firstName\":\"Uma\",\"lastName\":\"User\",\"status\":\"active\"}]}");
        new ContactDao(app).insertContacts(new SyncDataParser().parseContacts(users, EntityJDO.ContactType.STAFF, "ACC100"));
        screen = new AppShell.Screen(System.out);
        // Launch must land on NavigationActivity, because the taps that follow and every list()
        // lookup act on that screen.
        assertEquals(NavigationActivity.class, screen.launch().getClass());
        screen.command("tap done");
        screen.command("tap nav_tab_feed");
    }

    @Test
    public void postWithAMentionReachesTheServerAndShowsInTheFeed() throws Exception {
        // The server keeps earlier requests, so the check at the end compares against this count
        // rather than an absolute size.
        int before = server.received("/api/feed/update").size();
        // The toolbar toggle opens the composer; postAs and the gallery tests enter it the same
        // way.
        CallManager.navigationToolbar.getToggleImageView().performClick();
        screen.settle();
        Activity composer = screen.top();
        assertTrue(composer instanceof PostFeedActivity);
        // The partial mention narrows the suggestion list, and the test requires exactly one
        // match.
        screen.command("type askQuestionEt Lunch at noon @Um");
        assertTrue("the typed text sits below the author row", screen.view("askQuestionEt").getTop() >= screen.view("post_feed_header").getBottom());
        ListView mentions = composer.findViewById(R.id.mentionList);
        assertEquals(1, mentions.getAdapter().getCount());
        View uma = mentions.getChildAt(0);
        // getGlobalVisibleRect is false for a row clipped off screen, so this makes sure the click
        // below targets a row a person could see.
        assertTrue("the mention row is on screen", uma.getGlobalVisibleRect(new android.graphics.Rect()));
        mentions.performItemClick(uma, 0, 0);
        screen.command("tap sendBtn");

        List<StandInServer.Request> posts = server.received("/api/feed/update");
        assertEquals(before + 1, posts.size());
        JsonNode sent = JSON.readTree(posts.get(posts.size() - 1).body);
        // The server gets the mentioned id as a JSON array and the content in the "<@id|Full
        // Name>" form, while the row shows the plain name; "@" is stripped before that comparison.
        assertEquals("[\"u-1001\"]", sent.get("mentionedUsers").toString());
        assertTrue(sent.get("content").asText(), sent.get("content").asText().startsWith("Lunch at noon <@u-1001|Uma User>"));
        assertTrue(screen.top() instanceof NavigationActivity);
        assertEquals("Lunch at noon Uma User", bodyOfFirstRow().toString().trim().replace("@", ""));
        int[] header = new int[2];
        int[] post = new int[2];
        screen.view("page_layout_toolbar").getLocationOnScreen(header);
        firstRow().getLocationOnScreen(post);
        // Compares screen y positions: with the toolbar at y=100 and 56 high, the first post must
        // start at 156 or lower.
        assertTrue("the first post is drawn below the Updates header", post[1] >= header[1] + screen.view("page_layout_toolbar").getHeight());
    }

    @Test
    public void aCommentAndACheerReachThePost() throws Exception {
        String id = postAs("Shipped the release");
        View row = firstRow();
        TextView cheers = row.findViewById(R.id.likes_count);
        // A post with no cheers shows an empty count rather than "0".
        assertEquals("", cheers.getText().toString());
        row.findViewById(R.id.like_button).performClick();
        screen.settle();
        // Reads the post's state on the server, where the cheer must now list the signed-in user's
        // id.
        assertEquals("[\"u-1004\"]", FeedRoutes.feed(id).get("cheered").toString());
        // The row is looked up again rather than reusing row, so the check reads whichever holder
        // is bound at position 0 now.
        assertEquals("1", ((TextView) firstRow().findViewById(R.id.likes_count)).getText().toString());

        firstRow().findViewById(R.id.tv_details).performClick();
        screen.settle();
        assertTrue(screen.top() instanceof CommentsActivity);
        screen.command("type commentInputText Well done");
        // On the comments screen this button sends the comment, and the toast confirms it.
        screen.command("tap clear_button");
        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        JsonNode comments = FeedRoutes.feed(id).get("comments");
        assertEquals(1, comments.size());
        assertEquals("Well done", comments.get(0).get("content").asText());
        assertEquals("u-1004", comments.get(0).get("user").get("id").asText());
    }

    @Test
    public void aQuotedPostReachesItsAuthorAsTheQuoteAndTheTypedTextAlone() throws Exception {
        umaPostsAnImage();
        // A long tap on the like button opens the comments screen, and the typed text is sent to
        // the post's author.
        screen.command("longtap like_button");
        assertTrue(screen.top() instanceof CommentsActivity);
        screen.command("type commentInputText Congrats on the move");
        screen.command("tap clear_button");
        // The chat message reaches the server asynchronously; the conversation key is both user
        // ids joined by a comma.
        awaitTrue(() -> ChatRoutes.of(server).messages("u-1001,u-1004").stream()
                .anyMatch(m -> "Congrats on the move".equals(m.optString("msg"))));
        // What the chat with Uma keeps: the quote card and the typed text, and no empty message.
        List<String> kept = new java.util.ArrayList<>();
        new ChatMessageDao(RuntimeEnvironment.getApplication()).getMessagesByConversation("u-1001,u-1004")
                .forEach(m -> kept.add(m.getMessage()));
        // Exactly two stored messages, the quote and the text; an empty message would make the
        // count three.
        assertEquals(kept.toString(), 2, kept.size());
        assertTrue(kept.toString(), kept.contains("Congrats on the move"));
    }

    @Test
    public void anAttachedImageOpensAndDownloads() throws Exception {
        String link = umaPostsAnImage();
        firstRow().findViewById(R.id.attachmentLayout).performClick();
        screen.settle();
        assertTrue(screen.top() instanceof DisplayImagesActivity);
        screen.command("tap imageViewDownload");
        // Only the path is kept, so the server lookup matches whatever host and port the link
        // names.
        String path = link.substring(link.indexOf("/api/files/"));
        awaitTrue(() -> !server.received(path).isEmpty());
        List<StandInServer.Request> fetched = server.received(path);
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "");
        assertTrue(saved.list().length > 0);
        StandInServer.Request download = fetched.get(fetched.size() - 1);
        // The download must carry the file token written to preferences, not the access token.
        assertEquals("files-u-1004", download.param("auth_token"));
        // An empty list means no download was left pending.
        assertEquals("[]", new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences()
                .getString("CANCELLABLE_DOWNLOADS", "[]"));
    }

    @Test
    public void anImagePickedFromTheGalleryIsUploadedAndPosted() throws Exception {
        // Both permissions are granted up front so the picker flow is not stopped by a permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int uploads = server.received("/api/files").size();
        CallManager.navigationToolbar.getToggleImageView().performClick();
        screen.settle();
        screen.command("tap openGalleryIV");
        screen.command("tap uploadGalleryTxt");
        // the system's picker hands back one image
        ShadowActivity.IntentForResult pick = shadowOf(screen.top()).getNextStartedActivityForResult();
        // These bytes go into a temporary file, and the posted link must serve exactly the same
        // bytes.
        File image = File.createTempFile("office", ".png");
        byte[] content = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', (byte) 0xff, (byte) 0xd8, 0, (byte) 0xc3};
        Files.write(image.toPath(), content);
        // Delivers the picker's result to the composer with the file's Uri as the data, as the
        // system picker does.
        shadowOf(screen.top()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        screen.settle();
        screen.command("type askQuestionEt Our new office");
        screen.command("tap sendBtn");

        // One upload for the one picked image.
        assertEquals(uploads + 1, server.received("/api/files").size());
        JsonNode post = FeedRoutes.latest();
        assertEquals("Our new office", post.get("content").asText());
        String link = post.get("attachmentLinks").get(0).get("link").asText();
        assertTrue(screen.top() instanceof NavigationActivity);
        assertEquals("Our new office", bodyOfFirstRow().toString().trim());
        assertEquals(View.VISIBLE, firstRow().findViewById(R.id.attachmentLayout).getVisibility());
        // Fetches the attachment link with the file token to prove the stored bytes are the ones
        // picked.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(link + "?auth_token=files-u-1004").openConnection();
        assertArrayEquals(content, c.getInputStream().readAllBytes());
    }

    @Test
    public void theGalleryAsksForThePhotoPermissionAlone() {
        CallManager.navigationToolbar.getToggleImageView().performClick();
        screen.settle();
        screen.command("tap openGalleryIV");
        screen.command("tap Okay");
        // one dialog, for the photos; the storage permission is not asked for on this SDK
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(screen.top()).getLastRequestedPermission().requestedPermissions);
        // After the permission request, none of the dialogs still showing belongs to the composer.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.getOwnerActivity() == screen.top()).count());
        // closed as a person leaves it: a composer left open would hear a later test's uploads
        screen.command("back");
        assertTrue(screen.top() instanceof NavigationActivity);
    }

    // --- the feed's rows, and posts made the way the app makes them

    private RecyclerView list() {
        // Only meaningful while NavigationActivity is on top, because the recycler is looked up on
        // the top activity.
        return screen.top().findViewById(R.id.page_layout_recycler_view);
    }

    private View firstRow() {
        RecyclerView list = list();
        // Null when position 0 has no laid-out holder, as with an empty feed, and the assert
        // reports that plainly.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull("the feed shows a post", holder);
        return holder.itemView;
    }

    private CharSequence bodyOfFirstRow() {
        return ((TextView) firstRow().findViewById(R.id.tv_details)).getText();
    }

    private String postAs(String text) {
        CallManager.navigationToolbar.getToggleImageView().performClick();
        screen.settle();
        screen.command("type askQuestionEt " + text);
        screen.command("tap sendBtn");
        assertTrue(screen.top() instanceof NavigationActivity);
        // Takes the server's latest feed entry as the post just sent, so nothing else may post
        // between the send and this read.
        return FeedRoutes.latest().get("id").asText();
    }

    /** Uma uploads an image and posts it with the file's link; Fay pulls the feed to refresh. */
    private String umaPostsAnImage() throws Exception {
        String multipart = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photo.png\"\r\n"
                + "Content-Type: image/png\r\n\r\nPNGDATA\r\n--b--\r\n";
        // The upload response's data.files[0].raw_url becomes the attachment's fileLink and is
        // also returned to the caller.
        JSONObject file = new JSONObject(http("POST", "api/files?access=ACCOUNT_ACCESS", multipart))
                .getJSONObject("data").getJSONArray("files").getJSONObject(0);
        http("POST", "api/feed/update", "{\"content\":\"New office\",\"type\":\"update\",\"attachmentLinks\":"
                + "[{\"fileLink\":\"" + file.getString("raw_url") + "\",\"contentType\":\"image/png\"}]}");
        // Polls until the first row shows the new post, refreshing the feed after each miss.
        awaitTrue(() -> {
            RecyclerView.ViewHolder top = list().findViewHolderForAdapterPosition(0);
            if (top != null && ((TextView) top.itemView.findViewById(R.id.tv_details)).getText().toString().contains("New office")) {
                return true;
            }
            // not there yet (a load begun before the post was still running): refresh again
            for (androidx.fragment.app.Fragment page : ((NavigationActivity) screen.top()).getSupportFragmentManager().getFragments()) {
                // Refreshes every CallManager fragment currently attached to the navigation
                // screen.
                if (page instanceof CallManager) {
                    CallManager.refreshList((CallManager) page);
                }
            }
            return false;
        });
        return file.getString("raw_url");
    }

    /** Settles until the condition holds, for up to 20 s of real time (the server's threads run beside the looper). */
    private void awaitTrue(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 200 ms, about 20 s; each settle runs the main looper so callbacks
        // posted from background threads take effect.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            screen.settle();
            Thread.sleep(200);
        }
        // Checked once more after the loop, so a condition that never became true fails as a
        // timeout.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String http(String method, String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + umaToken);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
