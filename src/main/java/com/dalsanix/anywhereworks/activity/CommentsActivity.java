/*
 * Shows one feed post with its comments and lets the user comment on it, quote it into a chat with
 * its author, or cheer and uncheer it. The post, and an optional link preview, arrive as intent
 * extras and fill the header. The intent's comments are shown at once, then replaced by a server
 * copy when LoadCommentsTask succeeds. LoadEntitiesTask loads contacts for @-mention suggestions,
 * and a text watcher filters them while the user types. The send button reads feedType: it either
 * posts a comment through PostCommentTask with mentions turned into tokens, or sends two chat
 * messages and broadcasts one. The like button runs RefreshFeedTask, which then starts
 * ToggleLikeTask.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.CommentJDO;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;

import app.adapter.CommentAdapter;
import app.adapter.EntityAdapter;
import app.api.ApiRequests;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MediaUrlResolver;
import app.chat.MessageFormatter;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.TimeUtils;
import app.chat.UserAnalytics;
import app.chat.MediaUrlResolver.AttachmentSource;
import config.ApiEndpoints;
import app.image.GlideOptions;
import listeners.MentionListener;
import app.settings.SocketManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every background task here is an inner class. Each one reads and writes this activity's fields
 * (feed, comments, prefs, the views), so the UI state is shared between the UI thread and those
 * tasks.
 */
public class CommentsActivity extends AppCompatActivity {
    TextView nameText,dateText,contentText,previewTitleText,previewDescriptionText,sourceText,moreAttachmentsText,likeCountText;
    AppCompatImageView profileImage,closeButton,clearButton,likeButton, commentButton, quoteButton,optionsButton;
    ImageView previewImage,faviconImage;
    RelativeLayout attachmentsLayout,urlPreviewLayout;
    AppCompatImageView attachmentImage1,attachmentImage2,attachmentImage3;
    SharedPreferences prefs;
    CommentAdapter commentsAdapter;
    RecyclerView commentsRecycler;
    /**
     * Lets anonymous listeners and the inner tasks reach the activity, because inside them "this"
     * is the listener or task.
     */
    private CommentsActivity selfActivity;
    /**
     * allEntities is replaced as a whole by LoadEntitiesTask. filteredEntities is only cleared and
     * refilled in place, because mentionAdapter keeps a reference to that exact list.
     */
    ArrayList<EntityJDO> allEntities = new ArrayList<>();
    ArrayList<EntityJDO> filteredEntities = new ArrayList<>();
    EntityAdapter mentionAdapter;
    private HashMap<String, String> mentionMap = new HashMap<>();
    /**
     * Time of the last mention click that opened a profile, in milliseconds, used to debounce
     * those clicks.
     */
    long lastClickTime = 0;

    ListView mentionList;
    RelativeLayout mentionContainer;
    GBoardEditText messageInput;
    /**
     * Set from the "feed_jdo" extra and replaced by RefreshFeedTask when its fetch and parse
     * succeed.
     */
    FeedJDO feed;
    PreviewJDO preview;
    ObjectMapper jsonMapper;
    String feedUserId;
    ArrayList<CommentJDO> comments = new ArrayList<>();
    /**
     * Value of the "show_feed_action" extra. RefreshFeedTask passes it to fetchById as the id to
     * load.
     */
    private String feedAction;
    LatoTextView titleText;
    private RelativeLayout composerLayout;
    private int likeCount = 0;
    /**
     * Either "quote_feed" or "comment_feed". It is set from the intent and changed by the quote
     * and comment buttons, and it decides which branch the send button takes.
     */
    private String feedType;
    /**
     * Set by the text watcher to the '@' position and the cursor position. The suggestion click
     * uses both to splice the chosen name into the text.
     */
    int mentionStart = -1, selectionEnd = -1;
    MobileHelper2 connectivityHelper;
    /**
     * The first call wraps the shared comments list in a new adapter. Later calls only notify it,
     * so that list must be changed in place (clear/addAll/add) and never reassigned.
     */
    private void refreshComments() {
        if (commentsAdapter==null) {
            commentsAdapter = new CommentAdapter(this, comments);
            commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
            commentsRecycler.setAdapter(commentsAdapter);
        }else {
            commentsAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        selfActivity = this;
        nameText = (TextView) findViewById(R.id.nameText);
        dateText = (TextView) findViewById(R.id.dateText);
        contentText = (TextView) findViewById(R.id.contentText);
        likeCountText = (TextView) findViewById(R.id.likeCountText);
        TextView commentCountText = (TextView) findViewById(R.id.comment_count_text);
        commentButton = (AppCompatImageView) findViewById(R.id.comment_button);
        profileImage = (AppCompatImageView) findViewById(R.id.profileImage);
        likeButton = (AppCompatImageView) findViewById(R.id.like_button);
        optionsButton = (AppCompatImageView)findViewById(R.id.options_button);
        quoteButton = (AppCompatImageView) findViewById(R.id.quoteButton);
        composerLayout = (RelativeLayout) findViewById(R.id.action_layout);
        AppCompatImageView headerImage = (AppCompatImageView) findViewById(R.id.header_image);
        urlPreviewLayout = (RelativeLayout) findViewById(R.id.urlPreviewLayout);
        previewImage = (ImageView) findViewById(R.id.urlPreviewImage);
        urlPreviewLayout = (RelativeLayout) findViewById(R.id.urlPreviewLayout);
        previewTitleText = (TextView) findViewById(R.id.previewTitleText);
        faviconImage = (ImageView) findViewById(R.id.urlPreviewLogo);
        previewTitleText = (TextView) findViewById(R.id.previewTitleText);
        previewDescriptionText = (TextView) findViewById(R.id.previewDescriptionText);
        sourceText = (TextView) findViewById(R.id.sourceText);
        closeButton = (AppCompatImageView) findViewById(R.id.close_button);
        commentsRecycler = (RecyclerView) findViewById(R.id.comments_recycler);
        messageInput = (GBoardEditText) findViewById(R.id.commentInputText);
        mentionContainer = (RelativeLayout) findViewById(R.id.mention_layout);
        mentionList = (ListView) findViewById(R.id.mention_list_view);
        clearButton = (AppCompatImageView) findViewById(R.id.clear_button);
        attachmentsLayout = (RelativeLayout) findViewById(R.id.attachment_preview_layout);
        attachmentImage1 = (AppCompatImageView) findViewById(R.id.attachmentImage1);
        attachmentImage2 = (AppCompatImageView) findViewById(R.id.attachmentImage2);
        attachmentImage3 = (AppCompatImageView) findViewById(R.id.attachmentImage3);
        moreAttachmentsText = (TextView) findViewById(R.id.moreAttachmentText);
        titleText = findViewById(R.id.title_text);
        // The preferences supply the current user's "id", "first_name" and "fullAuth_accessToken",
        // which are read throughout this class.
        prefs = new PreferenceStore(this).getPreferences();
        jsonMapper = new ObjectMapper();
        connectivityHelper = new MobileHelper2();
        TimeUtils timeUtils = new TimeUtils(this);
        Intent intent = getIntent();

        // The feed action bar and the options button start hidden. Only the show_feed_action
        // branch below makes the bar visible again.
        this.findViewById(R.id.editor_layout).setVisibility(View.GONE);
        optionsButton.setVisibility(View.GONE);
        if(intent!=null && intent.hasExtra("quote_feed")){
            titleText.setText("Quote Feed");
            messageInput.setHint("Add your message here...");
        } else {
            titleText.setText("Comment Feed");
            messageInput.setHint("Add your comments");
        }

        // Contacts for mention suggestions load on every start, whatever the intent holds.
        new LoadEntitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (intent!=null) {
            feed = intent.getParcelableExtra("feed_jdo");
            preview = intent.getParcelableExtra("preview_jdo");

            if(intent.hasExtra("quote_feed")){
                feedType = "quote_feed";
            } else {
                feedType = "comment_feed";
            }

            // In notification mode the action bar (like, comment, quote) is shown and the composer
            // stays hidden until the comment or quote button opens it.
            if (intent.hasExtra("show_feed_action")) {
                // The count is written only when the cheered list is non-empty; otherwise the text
                // view keeps its current text.
                if(feed!=null && feed.getCheeredList()!=null && feed.getCheeredList().size()>0){
                    likeCountText.setText(String.valueOf(feed.getCheeredList().size()));
                }

                this.feedAction = intent.getExtras().getString("show_feed_action");
                titleText.setText("Notifications");
                findViewById(R.id.editor_layout).setVisibility(View.VISIBLE);
                quoteButton.setVisibility(View.VISIBLE);
                composerLayout.setVisibility(View.GONE);
                // The icon reflects whether the current user's id is already in the cheered list.
                if(feed.getCheeredList().contains(prefs.getString("id", ""))){
                    likeButton.setImageResource(R.drawable.like_button_active_state_icon);
                } else {
                    likeButton.setImageResource(R.drawable.like_button_passive_icon);
                }
                // Quoting is offered only for posts written by someone else.
                if(feed.getUserJdo().getId().equals(prefs.getString("id",""))){
                    quoteButton.setVisibility(View.GONE);
                } else {
                    quoteButton.setVisibility(View.VISIBLE);
                }

            } else {
                quoteButton.setVisibility(View.GONE);
                composerLayout.setVisibility(View.VISIBLE);
            }
            // The displayed list is the reverse of the feed's order. LoadCommentsTask applies the
            // same reversal, so both sources appear in the same order.
            this.comments.addAll(feed.getCommentsList());
            Collections.reverse(this.comments);
            refreshComments();
            Contact userObj = feed.getUserJdo();
            feedUserId = userObj.getId();
            this.nameText.setText(userObj.getFirstName() + " " + userObj.getLastName());
            Glide.with(this).load(userObj.getPhotoID())
                    .apply(GlideOptions.newOptions().circleCrop()
                    .placeholder(R.drawable.deafult_profile_icon)
                            .error(R.drawable.deafult_profile_icon)).into(profileImage);
            final Calendar todayCalendar = Calendar.getInstance();
            long time = timeUtils.currentServerTime();
            todayCalendar.setTime(new Date(time));
            todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.SECOND, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);
            final Calendar nowCalendar = Calendar.getInstance();
            long now = timeUtils.currentServerTime();
            nowCalendar.setTime(new Date(now));
            // createdAt is parsed as a long. If parsing or formatting throws, the date text keeps
            // its current value.
            try {
                dateText.setText(TimeUtils.formatRelativeDayTime(Long.valueOf(feed.getCreatedAt())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // LinkMovementMethod is needed for the clickable mention spans that formatMessage
            // builds to receive touches.
            this.contentText.setText(MessageFormatter.formatMessage(this, feed.getContent(), new MentionListener() {
                @Override
                public void onMentionClick(final String name, final String id) {
                    // At most one profile opens per second. For example, clicks at 5000, 5600 and
                    // 6000 ms open, are ignored, then open.
                    if (System.currentTimeMillis() - CommentsActivity.this.lastClickTime >= 1000) {
                        ChatHelper.openMentionProfile(CommentsActivity.this, name, id, "CommentsActivity", null);
                        CommentsActivity.this.lastClickTime = System.currentTimeMillis();
                    }
                }
            }));
            // The preview card appears only when the feed carries a non-empty urlPreview and a
            // preview object was passed in.
            if (!feed.getUrlPreview().equals("") && preview != null) {
                urlPreviewLayout.setVisibility(View.VISIBLE);
                previewTitleText.setText(Html.fromHtml(preview.getTitle()));
                // "&nbsp" is replaced with a space before HTML parsing. A null description, or one
                // that is blank after parsing, shows a fixed fallback text.
                if (preview.getDescription() == null || Html.fromHtml(preview.getDescription().replace("&nbsp", " ")).toString().trim().equalsIgnoreCase("")){
                    previewDescriptionText.setText("Description is not available");
                } else {
                    previewDescriptionText.setText(Html.fromHtml(preview.getDescription().replace("&nbsp", " ")).toString());
                }
                // A blank source hides both the source text and the favicon. The favicon is also
                // hidden on its own when its URL is null or blank.
                if ("".equals(preview.getSource().trim())) {
                    sourceText.setVisibility(View.GONE);
                    faviconImage.setVisibility(View.GONE);
                } else {
                    sourceText.setVisibility(View.VISIBLE);
                    sourceText.setText(preview.getSource());
                    sourceText.setText(preview.getSource());
                    if(preview.getFaviconImage()==null || preview.getFaviconImage().trim().equalsIgnoreCase("")){
                        faviconImage.setVisibility(View.GONE);
                    } else {
                        faviconImage.setVisibility(View.VISIBLE);
                        Glide.with(this).load(preview.getFaviconImage()).into(faviconImage);
                    }

                }
                // Tapping the card hands the preview URL to whatever app handles ACTION_VIEW.
                urlPreviewLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(preview.getUrl()));
                        urlPreviewLayout.getContext().startActivity(intent);
                    }
                });
                // The preview image is hidden only when the image field is exactly the empty
                // string.
                if (!"".equals(preview.getImage())) {
                    previewImage.setVisibility(View.VISIBLE);
                    Glide.with(this).load(preview.getImage()).into(previewImage);
                } else {
                    previewImage.setVisibility(View.GONE);
                }
            } else {
                urlPreviewLayout.setVisibility(View.GONE);
            }

            // At most three thumbnails are shown, and the rest are summarised. For example, 5
            // attachments give three thumbnails and "+2 more".
            ArrayList<FeedsAttachmentJDO> attachmentsList = feed.getAttachmentLinksList();
            if (attachmentsList.isEmpty()) {
                attachmentsLayout.setVisibility(View.GONE);
            } else {
                attachmentsLayout.setVisibility(View.VISIBLE);
                // All slots are reset to INVISIBLE first, so slots past the list size stay hidden
                // but still hold their layout space.
                attachmentImage1.setVisibility(View.INVISIBLE);
                attachmentImage2.setVisibility(View.INVISIBLE);
                attachmentImage3.setVisibility(View.INVISIBLE);
                moreAttachmentsText.setVisibility(View.INVISIBLE);
                if (attachmentsList.size() > 3) {
                    moreAttachmentsText.setText("+" + (attachmentsList.size() - 3) + " more");
                    moreAttachmentsText.setVisibility(View.VISIBLE);
                } else {
                    moreAttachmentsText.setVisibility(View.GONE);
                    moreAttachmentsText.setText("");
                }
                // i stops at 3 or at the list size, whichever comes first. So currentImageView is
                // always set by one of the three cases before it is used.
                for (int i = 0; i < 3 && i < attachmentsList.size(); i++) {
                    AppCompatImageView currentImageView = null;
                    switch (i) {
                        case 0:
                            currentImageView = attachmentImage1;
                            currentImageView.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            currentImageView = attachmentImage2;
                            currentImageView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            currentImageView = attachmentImage3;
                            currentImageView.setVisibility(View.VISIBLE);
                            break;

                    }


                    // Each attachment link is resolved to a loadable URL through MediaUrlResolver
                    // with the AW source before Glide loads it.
                    Glide.with(this).load(MediaUrlResolver.getMediaUrl(selfActivity, attachmentsList.get(i).getLink(), AttachmentSource.AW)).apply(new GlideOptions().placeholder(R.drawable.deafult_profile_icon)
                            .error(R.drawable.deafult_profile_icon)).into(currentImageView);
                }
            }
        }
        // Quote mode is switched on after creation: the send button will take the quote branch.
        // The composer is shown and the soft keyboard is forced open.
        quoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageInput.setHint("Add your message here...");
                feedType = "quote_feed";
                composerLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        });
        // Switches the send button back to posting a comment and opens the composer the same way
        // the quote button does.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageInput.setHint("Comment here");
                feedType = "comment_feed";
                composerLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

            }
        });
        // Liking is a two-step chain: RefreshFeedTask loads the current feed, then its
        // onPostExecute starts ToggleLikeTask with cheer or uncheer.
        likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(connectivityHelper.isNetworkAvailable(selfActivity)){
                    new RefreshFeedTask(feedAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CallDialogs.showToast(selfActivity, "There is no internet connection");
                }
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only text that is not blank is checked for mentions. Blank text hides both the
                // send button and the suggestions.
                if (messageInput.getText().toString().trim().length() > 0) {
                    // Only the text before the cursor is inspected, so a mention can be typed in
                    // the middle of a message.
                    selectionEnd = messageInput.getSelectionEnd();
                    String lastMessage = messageInput.getText().toString().substring(0, selectionEnd);
                    int lastSpaceIndex = lastMessage.lastIndexOf(" ");
                    boolean containSpace = lastMessage.contains(" ");
                    if(lastSpaceIndex >= 0 || !containSpace) {
                        // Finds the word ending at the cursor. For "hi @jo" with the cursor at 6,
                        // the last space is at 2, the word "@jo" starts at 3, mentionStart is 3
                        // and the query is "jo".
                        int startIndex = (lastSpaceIndex < 0) ? 0 : (lastSpaceIndex + 1);
                        if (lastMessage.substring(startIndex).startsWith("@")) {
                            mentionStart = lastMessage.lastIndexOf("@");
                            if (mentionStart >= 0) {
                                if (selectionEnd >= mentionStart) {
                                    String mention = messageInput.getText().toString().substring(mentionStart + 1, selectionEnd);
                                    // The query is a case-insensitive substring match on entity
                                    // names, rebuilt in place in the list the adapter holds.
                                    filteredEntities.clear();
                                    for (EntityJDO e : allEntities) {
                                        if (e.getName().toLowerCase().contains(mention.toLowerCase())) {
                                            filteredEntities.add(e);
                                        }
                                    }
                                    // The list is shown when at least one name matches and hidden
                                    // when none match. The adapter is created on the first match.
                                    if (filteredEntities.size() > 0) {
                                        if (mentionAdapter != null) {
                                            mentionAdapter.notifyDataSetChanged();
                                        } else {
                                            mentionAdapter = new EntityAdapter(CommentsActivity.this, filteredEntities);
                                            mentionList.setAdapter(mentionAdapter);

                                        }
                                        if (mentionContainer.getVisibility() != View.VISIBLE)
                                            mentionContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        if (mentionContainer.getVisibility() == View.VISIBLE)
                                            mentionContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            // The word at the cursor is not a mention, so any open suggestion list
                            // is closed.
                            hideMentionList(CommentsActivity.this);
                        }
                    }
                    // Any non-blank text turns the clear button into a send button.
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setImageResource(R.drawable.send_gray);
                } else {
                    clearButton.setVisibility(View.GONE);
                    hideMentionList(CommentsActivity.this);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });

        // Receives rich content committed from the keyboard. When a content URI is present a
        // "KeyBoard Share" analytics event is logged with the user details; otherwise a toast is
        // shown.
        messageInput.setGBoardInputListener(new GBoardEditText.GBoardInputListener() {
            @Override
            public void onContentCommitted(InputContentInfoCompat inputContentInfo) {
                Objects.toString(inputContentInfo.getContentUri());
                Objects.toString(inputContentInfo.getDescription());
                Objects.toString(inputContentInfo.getLinkUri());

                if (inputContentInfo.getContentUri() != null) {
                    UserAnalytics instance = new UserAnalytics(CommentsActivity.this);
                    HashMap<String, String> eventProps = instance.getUserDetails();
                    new UserAnalytics(CommentsActivity.this).logEvent("KeyBoard Share",eventProps);
                } else {
                    CallDialogs.showToast(CommentsActivity.this, "Format not supported");
                }
            }
        });
        // Replaces the typed fragment with the chosen name. For "hi @jo" (mentionStart 3,
        // selectionEnd 6) and the entity "John", the text becomes "hi @John " with the cursor at 3
        // + 5 + 1 = 9. The map gains "@John" → "<@id|John>".
        this.mentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EntityJDO entity = filteredEntities.get(position);
                if (entity != null) {
                    hideMentionList(CommentsActivity.this);
                    String originalMessage = messageInput.getText().toString();
                    String mention = "@" + entity.getName().trim();
                    String newMessage = originalMessage.substring(0, mentionStart) + mention + originalMessage.substring(selectionEnd);
                    mentionMap.put(mention, "<@" + entity.getID() + "|" + entity.getName().trim() + ">");
                    messageInput.setText(newMessage + " ");
                    messageInput.setSelection(mentionStart + mention.length() + 1);
                }

            }
        });
        // The send action first checks for an active, connected network; without one, a toast is
        // shown and nothing is sent.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected())
                {
                    // Quote mode sends two chat messages to the feed author: first a "quote-feed"
                    // message carrying a JSON card of the post, then the typed text as a plain
                    // "chat" message.
                    if(feedType.equals("quote_feed")){
                        AnalyticsTracker.getInstance(selfActivity)
                                .sendEvent("Quote Feed", "", "");
                        // The recipient entity is looked up in the local contact store by the
                        // author's id.
                        EntityJDO findEntity = new ContactDao(selfActivity)
                                .findEntityById(feed.getUserJdo().getId());
                        // send the inline quote
                        ChatHelper chatHelper = new ChatHelper();
                        JSONObject messageObject = new JSONObject();
                        // If a put throws, the error is only printed and the card is still sent
                        // with the fields added so far.
                        try {
                            messageObject.put("edited", false);
                            messageObject.put("imgSrc", feed.getUserJdo().getPhotoID());
                            messageObject.put("name", feed.getUserJdo().getFirstName());
                            messageObject.put("time", TimeUtils.formatDateWithZone(feed.getCreatedAt()));
                            messageObject.put("cont", feed.getContent());
                            messageObject.put("chatMessageObjStr", prefs.getString("first_name","") + " has quoted your feed");
                            messageObject.put("userLogin", feed.getUserJdo().getLogin());
                            messageObject.put("userId",  feed.getUserJdo().getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        chatHelper.createMessage(selfActivity, messageObject.toString(),findEntity, "quote-feed", null,null,null);

                        ChatHelper chatHelperText = new ChatHelper();
                        ChatMessageJDO chatMessageObj = chatHelperText.createMessage(selfActivity, messageInput.getText().toString(),findEntity, "chat", null,null,null);
                        // Only the second (text) message is broadcast, as the "unread_chat_count"
                        // extra of a "chat_message_local" intent on the application context's
                        // local broadcast manager.
                        messageInput.setText("");
                        ChatHelper.hideKeyboard(selfActivity);
                        Intent intent = new Intent();
                        intent.putExtra("unread_chat_count", chatMessageObj);
                        intent.setAction("chat_message_local");
                        LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
                    } else {
                        // Comment mode posts over HTTP in the background. The progress dialog and
                        // the mention replacement happen in the task's onPreExecute.
                        new PostCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    CallDialogs.showToast(CommentsActivity.this, "Please check your internet connection");

                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The exit animation is set right after finish() so it applies to this closing
                // transition.
                selfActivity.finish();
                selfActivity.overridePendingTransition(R.anim.stay_there, R.anim.activity_out_ltr);
            }
        });
        // The server refresh runs only when the network is available; otherwise the comments from
        // the intent stay on screen.
        if(connectivityHelper.isNetworkAvailable(selfActivity)){
            new LoadCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
    public void onProfileClicked(View v){

    }

    /**
     * Adds an '@' to start a mention unless the text already ends with one. For example, "hi"
     * becomes "hi@", while "hi@" stays unchanged.
     */
    public void addATMention(View v) {
        int textLength = messageInput.getText().toString().length();
        if (textLength <= 0) {
            messageInput.append("@");
        } else {
            if (!Character.toString(messageInput.getText().charAt(textLength - 1)).equals("@")) {
                messageInput.append("@");
            }
        }
    }
    /**
     * Static and passed the activity, so anonymous listeners can call it with
     * CommentsActivity.this.
     */
    static void hideMentionList(CommentsActivity ctx) {
        if (ctx.mentionContainer.getVisibility() == View.VISIBLE)
            ctx.mentionContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the full image viewer with the feed's whole attachment list, not just the three
     * thumbnails.
     */
    public void showImageClickEvent(View v){
        Intent intent = new Intent(this,DisplayImagesActivity.class);
        intent.putExtra("attachment_list",feed.getAttachmentLinksList());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up_ltr, R.anim.slide_down_ltr);
    }
    /**
     * Reloads the feed by id and takes its "comments" array, parsed with Jackson into CommentJDO
     * objects.
     */
    class LoadCommentsTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<CommentJDO> loadedComments;
        @Override
        protected Boolean doInBackground(Void[] params) {
            HttpHelper response;

            try {
                response = ApiRequests.fetchById(prefs.getString("fullAuth_accessToken", ""), feed.getID());
                // Success needs HTTP 200 and "ok": true. If the "comments" key is missing, the
                // task still succeeds but the list stays as it was.
                if (response.getResponseStatusCode() == 200) {
                    JSONObject jsonObj = new JSONObject(response.getResponseData());
                    if (jsonObj.getBoolean("ok")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        if (dataObj.has("comments")) {
                            ArrayList<CommentJDO> tempComments = jsonMapper.readValue(dataObj.get("comments").toString(), new TypeReference<ArrayList<CommentJDO>>() {});
                            loadedComments = tempComments;
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any failure (network, JSON or mapping) is reported to Sentry and returns false,
                // which shows an error toast.
                SentryReporter.Companion.captureException(e);

                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess) {
                if (loadedComments != null) {
                    // The list is cleared and refilled rather than replaced, because the adapter
                    // holds this same list.
                    comments.clear();
                    comments.addAll(loadedComments);
                    Collections.reverse(comments);
                }
                refreshComments();
            } else {
                CallDialogs.showToast(CommentsActivity.this, "Something went wrong ");
            }
        }
    }
    class LoadEntitiesTask extends AsyncTask<Void, Void, Void> {
        ArrayList<EntityJDO> loadedEntities;
        @Override
        protected Void doInBackground(Void[] params) {
            // Loads the contacts from getActiveNonCustomers on a worker thread; onPostExecute puts
            // them in allEntities, which the mention filter searches. filteredEntities starts as
            // the full set.
            loadedEntities = new ContactDao(CommentsActivity.this).getActiveNonCustomers();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the mention filter never sees a partly loaded list.
            // filteredEntities is filled in place because the adapter may already hold it.
            allEntities = loadedEntities;
            filteredEntities.addAll(allEntities);
        }
    }

    /**
     * Posts the typed text as a comment on the feed while a progress dialog is shown, then appends
     * the server's copy of the comment.
     */
    class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        String content;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CallDialogs.showProgressDialog(CommentsActivity.this, "Commenting Feed ..");
            // The input is read on the UI thread before the background work starts. Each "@Name"
            // is then replaced by its token, so "hi @John" is sent as "hi <@42|John>" when John's
            // id is 42.
            content = messageInput.getText().toString().trim();
            for (String key : mentionMap.keySet()) {
                content = content.replace(key, mentionMap.get(key));
            }
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            HttpHelper response;
            try {
                JSONObject jsonObj = new JSONObject();
                // The request body carries the feed author's id, taken from the intent's feed,
                // together with the content.
                jsonObj.put("feedUserId", feedUserId);
                jsonObj.put("content", content);

                response = ApiRequests.postComment(prefs.getString("fullAuth_accessToken", ""),
                        feed.getID(), jsonObj.toString());

                if (response.getResponseStatusCode() == 200) {
                    JSONObject responseJsonObj = new JSONObject(response.getResponseData());
                    if (responseJsonObj.getBoolean("ok")) {
                        // The new comment comes from data.comment in the response and is added at
                        // the end of the shared list. It appears on screen only after
                        // refreshComments runs in onPostExecute.
                        CommentJDO comment = jsonMapper.readValue(responseJsonObj.getJSONObject("data").get("comment").toString(), CommentJDO.class);
                        comments.add(comment);
                        return true;
                    }
                }

            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);

                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess) {
                // On success the list is redrawn, the input is cleared and the keyboard is hidden.
                // The dialog is dismissed in both outcomes.
                refreshComments();
                messageInput.setText("");
                ChatHelper.hideKeyboard(selfActivity);
                CallDialogs.showToast(CommentsActivity.this, "Sent successfully");
            } else {
                CallDialogs.showToast(CommentsActivity.this, "Something went wrong");
            }
            progressDialog.dismiss();
        }
    }
    /**
     * Reloads the feed using the id held in feedAction, so the cheer decision uses the server's
     * current cheered list. If the fetch or parse fails, the previous feed object is kept.
     */
    class RefreshFeedTask extends AsyncTask<Void, Void, Void> {
        String feedAction;
        RefreshFeedTask(String s) {
            this.feedAction = s;

        }
        @Override
        protected Void doInBackground(Void[] params) {
            HttpHelper httpHelper;

            try {
                httpHelper = ApiRequests.fetchById(prefs.getString("fullAuth_accessToken", ""), feedAction);
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject mainJsonObj = new JSONObject(httpHelper.getResponseData());
                    ObjectMapper mapper = new ObjectMapper();
                    String str = mainJsonObj.getJSONObject("data").getJSONObject("feed").toString();
                    feed = mapper.readValue(str, new TypeReference<FeedJDO>() {});
                }
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The cheer request body holds only srcUserId, which is the feed author's id.
            HashMap<String,String> likeFeed = new HashMap<>();
            likeFeed.put("srcUserId", feed.getUserJdo().getId());

            // If the current user has already cheered, the request is an uncheer; otherwise it is
            // a cheer.
            if(feed.getCheeredList().contains(prefs.getString("id", ""))){
                new ToggleLikeTask(ApiEndpoints.UNCHEER_FEED, likeFeed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new ToggleLikeTask(ApiEndpoints.CHEER_FEED, likeFeed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    /**
     * Sends the cheer (POST) or uncheer (PUT) request for the current feed with the JSON payload,
     * showing a progress dialog meanwhile.
     */
    class ToggleLikeTask extends AsyncTask<Void, Void, Boolean> {
        String likeAction;
        HashMap<String,String> payload;
        Dialog progressDialog;

        ToggleLikeTask(String s,HashMap<String,String> payload) {
            this.likeAction = s;
            this.payload = payload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CallDialogs.showProgressDialog(selfActivity, "Loading...");
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            HttpHelper response = null;
            try {
                if(likeAction.equals(ApiEndpoints.UNCHEER_FEED)){
                    response = ApiRequests.sendRequest(ApiEndpoints.UNCHEER_FEED, prefs.getString("fullAuth_accessToken", ""),
                            HttpMethod.PUT, feed.getID(), new ObjectMapper().writeValueAsString(payload));
                } else {
                    response = ApiRequests.sendRequest(ApiEndpoints.CHEER_FEED, prefs.getString("fullAuth_accessToken", ""),
                            HttpMethod.POST, feed.getID(), new ObjectMapper().writeValueAsString(payload));
                }
            } catch (IOException e) {
                SentryReporter.Companion.captureException(e);

                e.printStackTrace();
            }
            // An IOException leaves response null, which counts as failure just like any status
            // other than 200.
            if (response != null && response.getResponseStatusCode() == 200) return true;
            else return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            progressDialog.dismiss();
            if (isSuccess) {
                // The new count is worked out from the number on screen, with empty text read as
                // 0. For example, "3" followed by an uncheer gives "2", and a cheer gives "4". The
                // icon switches to match the action.
                likeCount = likeCountText.getText().toString().isEmpty() ? 0 : Integer.parseInt(likeCountText.getText().toString());
                likeButton.setImageResource(likeAction.equals(ApiEndpoints.UNCHEER_FEED)?R.drawable.like_button_default_icon : R.drawable.like_button_active_state_icon);
                if(likeAction.equals(ApiEndpoints.UNCHEER_FEED)){
                    likeCount = likeCount-1;
                    likeCountText.setText(String.valueOf(likeCount));
                } else {
                    likeCount = likeCount+1;
                    likeCountText.setText(String.valueOf(likeCount));
                }
            }  else {
                CallDialogs.showToast(selfActivity, "Something went wrong");
            }
        }

    }


}
