/*
 * Shows one feed post on a screen built entirely in code, filled in once the post has been fetched
 * by id. onCreate lays out the views from the intent extras and calls loadFeed, which runs the
 * request on a background thread, parses the response into a FeedJDO and posts the result back to
 * the main thread for showFeed. showFeed stores the post in the feed field. The comments and
 * attachments actions read that field and do nothing until a load has succeeded.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiRequests;
import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.TimeUtils;

/**
 * One feed post opened from a notification: its author (name, initials, color from the extras), its
 * text, when it was posted, cheers and comments, with actions to open the comments and the
 * attachments. Extras: "id" (feed id), "type", "userName", "userInitials", "color".
 */
public class FeedActivity extends AppCompatActivity {

    /**
     * Null until showFeed receives a loaded post; openComments and openAttachments both check this
     * before starting another screen.
     */
    private FeedJDO feed;
    private TextView contentText;
    private TextView timeText;
    private TextView countsText;
    private TextView attachmentsAction;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this).getPreferences();
        Intent intent = getIntent();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView initials = new TextView(this);
        initials.setText(intent.getStringExtra("userInitials"));
        initials.setTextColor(Color.WHITE);
        initials.setGravity(Gravity.CENTER);
        // Fallback background used when the "color" extra is missing or is not a color string;
        // parseColor throws IllegalArgumentException on bad input, which is swallowed so the
        // screen still opens.
        int color = 0xFF9E9E9E;
        try {
            if (intent.getStringExtra("color") != null) {
                color = Color.parseColor(intent.getStringExtra("color"));
            }
        } catch (IllegalArgumentException ignored) {
        }
        initials.setBackgroundColor(color);
        header.addView(initials, new LinearLayout.LayoutParams(96, 96));
        LinearLayout names = new LinearLayout(this);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(24, 0, 0, 0);
        TextView userName = new TextView(this);
        userName.setText(intent.getStringExtra("userName"));
        userName.setTextSize(16);
        names.addView(userName);
        timeText = new TextView(this);
        names.addView(timeText);
        header.addView(names);
        root.addView(header);

        contentText = new TextView(this);
        contentText.setPadding(0, 24, 0, 24);
        contentText.setTextSize(15);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(contentText);
        // A height of 0 with weight 1 makes the scroll view take all leftover vertical space,
        // which keeps the counts and the action row pinned below the post text.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        countsText = new TextView(this);
        root.addView(countsText);
        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.END);
        actions.addView(action("Comments", v -> openComments()));
        attachmentsAction = action("Attachments", v -> openAttachments());
        // Stays hidden unless showFeed finds a non-empty attachment list.
        attachmentsAction.setVisibility(View.GONE);
        actions.addView(attachmentsAction);
        actions.addView(action("Close", v -> finish()));
        root.addView(actions);
        setContentView(root);

        loadFeed(intent.getStringExtra("id"));
    }

    private TextView action(String label, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setTextColor(0xFF1E88E5);
        button.setPadding(24, 24, 24, 24);
        button.setOnClickListener(listener);
        return button;
    }

    private void loadFeed(final String id) {
        // Without an id nothing can be fetched, so the screen closes at once.
        if (id == null) {
            finish();
            return;
        }
        // Read on the main thread before the task starts; an empty string is sent when no token is
        // stored.
        final String token = preferences.getString("fullAuth_accessToken", "");
        final Handler main = new Handler(Looper.getMainLooper());
        // Each load gets its own executor; calling shutdown right after execute still lets the
        // queued task run, and the thread ends once it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            FeedJDO loaded = null;
            try {
                // Only the part before the first slash is sent as the id, so "abc/def" fetches
                // "abc".
                HttpHelper response = ApiRequests.fetchById(token, id.contains("/") ? id.split("/")[0] : id);
                // Any status other than 200 leaves loaded null, which showFeed reports with a
                // toast.
                if (response.getResponseStatusCode() == 200) {
                    String json = new JSONObject(response.getResponseData()).getJSONObject("data").getJSONObject("feed").toString();
                    // Fields in the response that FeedJDO lacks are ignored instead of failing the
                    // whole parse.
                    loaded = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                            .readValue(json, new TypeReference<FeedJDO>() {});
                }
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            final FeedJDO result = loaded;
            // The views may only be touched on the main thread, so the result is handed back
            // through the main-looper handler, null included.
            main.post(() -> showFeed(result));
        });
        executor.shutdown();
    }

    private void showFeed(FeedJDO loaded) {
        // The user may have closed the screen while the request ran; in that case nothing is
        // updated.
        if (isFinishing()) {
            return;
        }
        if (loaded == null) {
            CallDialogs.showToast(this, "Something went wrong");
            return;
        }
        feed = loaded;
        contentText.setText(feed.getContent());
        try {
            // A date that cannot be formatted leaves the time line blank but still shows the rest
            // of the post.
            timeText.setText(TimeUtils.formatRelativeDayTime(feed.getCreatedAt()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null lists count as zero, so three cheers and a null comment list give "3 cheers · 0
        // comments".
        int cheers = feed.getCheeredList() == null ? 0 : feed.getCheeredList().size();
        int comments = feed.getCommentsList() == null ? 0 : feed.getCommentsList().size();
        countsText.setText(cheers + " cheers \u00b7 " + comments + " comments");
        attachmentsAction.setVisibility(feed.getAttachmentLinksList() != null && !feed.getAttachmentLinksList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openComments() {
        if (feed == null) {
            return;
        }
        // The whole loaded post is passed on, with a flag marking these as comments on a feed
        // post.
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("feed_jdo", feed);
        intent.putExtra("comment_feed", true);
        startActivity(intent);
    }

    private void openAttachments() {
        // The attachment list is handed to the image screen as it is, so a null list simply does
        // nothing.
        if (feed == null || feed.getAttachmentLinksList() == null) {
            return;
        }
        Intent intent = new Intent(this, DisplayImagesActivity.class);
        intent.putExtra("attachment_list", feed.getAttachmentLinksList());
        startActivity(intent);
    }
}
