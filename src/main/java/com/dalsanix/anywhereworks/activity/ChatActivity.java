/*
 * Runs a single chat conversation. onCreate turns the entity extra into a conversation id (chatId)
 * and builds the reversed message list, then loads the newest page from the local store, reads the
 * conversation's pending reminders and registers for local broadcasts. Loaded pages, broadcasts
 * and the user's own sends all write to one newest-first list (messages) that the adapter reads by
 * reference, so every change is followed by an adapter notify on the UI thread. Background work
 * (store reads, server fetches, deletes, edits, reminder calls, read marks) runs in AsyncTask
 * subclasses on the thread pool, and each posts its result back to that list or to the reminder
 * panel. chatId and the adapter must exist before any load task or broadcast can reach the list,
 * which is why onCreate and openNewSms both run the setup steps in the same order.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;
import com.dalsanix.anywhereworks.service.FileUploaderService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import app.adapter.ChatMessageAdapter;
import app.adapter.CustomerPhoneAdapter;
import app.adapter.ImageGridAdapter;
import app.adapter.AttachmentAdapter;
import app.api.ApiRequests;
import app.binding.ChatScreenBinding;
import app.binding.ConstraintDetailBinding;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.CallParticipantsSheet;
import app.chat.ChatHelper;
import app.chat.FileShareService;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.ReminderHelper;
import app.chat.SentryReporter;
import app.chat.sync.SyncDataParser;
import app.chat2.ChatPayloadBuilder;
import app.chat.share.MessageActions;
import app.chat.share.ShareChatMessageSheet;
import app.collab.ReminderDialog;
import app.listeners.ActivityCallbackListener;
import app.listeners.ActivityClickRouter;
import app.listeners.ContextMenuClickListener;
import app.listeners.DispatchRunnable;
import app.listeners.NavigationClickListener;
import app.settings.SocketManager;
import com.dalsanix.anywhereworks.http.HttpHelper;
import config.ApiEndpoints;
import listeners.MentionListener;
import recycler.RecyclerTouchListener;
import app.chat.ServerClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The team chat screen: one conversation with a contact, a collab (stream) or a customer (SMS).
 * Messages come from the local store (ChatMessageDao) first and are paged from the server when the
 * store runs out; new messages arrive over the socket as the "chat_message" broadcast. Text goes
 * out through ChatHelper.createMessage (socket, then the local store); edits and deletes go over
 * the socket, with the REST call as fallback for deletes.
 *
 * Extras: entity (EntityJDO), need_early_access, new_sms, source_activity, phone_number (the
 * customer number to text from the profile), google_meeting_link (put into the composer) and
 * remainder_id (the reminder to bring forward).
 */
public class ChatActivity extends AppCompatActivity implements ChatMessageAdapter.ChatActionListener,
        ReminderDialog.ReminderDialogListener, MentionListener {

    /** Messages per page read from the store or the server. */
    static final int PAGE_SIZE = 50;
    /**
     * Request code for the document picker that showGallery opens. onActivityResult reads picked
     * uris only under this code; results from the profile and collab screens (started with 1) go
     * to the later branches, which check only the result's extras.
     */
    static final int REQUEST_PICK_FILES = 1008;
    /**
     * Request code for the media-read permission asked for in handleClick;
     * onRequestPermissionsResult opens the gallery when the first result is granted.
     */
    static final int REQUEST_PERMISSIONS = 889;

    /**
     * The last payload this screen handed to the socket, by message id. Read by the close
     * callback; kept across instances so a reopened chat still knows what is in flight.
     */
    public static final Map<String, String> valueMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * The filter sent as the status of a reminder query (ApiRequests.getAccountMessages): the
     * reminder states the server reports.
     */
    public enum MessageFilter {
        /**
         * ReminderListTask sends only PENDING.
         */
        PENDING, SENT, SNOOZE, COMPLETED, CANCELLED
    }

    /**
     * Inflated in onCreate. Its dateText and timeText show the chat title and subtitle, and its
     * toolbar becomes reminderBinding.
     */
    ChatScreenBinding binding;
    /**
     * The root of this toolbar binding is the reminder panel: setCurrentEntity and
     * ReminderListTask hide it, and showReminder makes it visible.
     */
    ConstraintDetailBinding reminderBinding;
    Context context;
    /**
     * Supplies the keys this screen reads: "id" (the user's own id), "account_id",
     * "fullAuth_accessToken" and "first_name".
     */
    SharedPreferences prefs;
    MobileHelper2 mobileHelper = new MobileHelper2();
    CallDialogs dialogs = new CallDialogs();
    AnalyticsTracker analytics;
    /**
     * Server-based time; snoozeReminder counts its hour from this clock, not the device clock.
     */
    ServerClock clock = ServerClock.getInstance();
    ChatHelper chatHelper;

    EntityJDO currentEntity;
    /**
     * Empty until onCreate or openNewSms sets it from conversationIdOf. Every broadcast handler
     * compares incoming messages against it, and the load and scroll helpers take it as it is when
     * they are created.
     */
    String chatId = "";
    /**
     * The value "ViewProfileActivity" makes openProfile close this chat instead of opening another
     * profile.
     */
    String sourceActivity = "";
    /**
     * The customer number to text or show, from the phone_number extra, a profile result or the
     * number picker. When it is empty, the first number on the entity is used.
     */
    String customerPhoneNumber = "";
    boolean isNewSms;
    boolean needEarlyAccess;
    /**
     * When false, the send button shows a toast and sends nothing.
     */
    boolean isTeamMember = true;
    /**
     * Keeps chat_screen_layout_2 visible when the gallery strip closes; it is also passed to the
     * reminder dialog.
     */
    boolean isPreviewMode;
    /**
     * True while the first page loads, so updateEmptyView does not show the empty state before any
     * data has arrived.
     */
    boolean isLoadingMore;
    /**
     * Set after each load: whether the last read returned a full page, or any messages at all for
     * the first load.
     */
    boolean canLoadMore = true;
    boolean isEditing;

    /** The conversation in display order, newest first (the list is laid out reversed). */
    final ArrayList<ChatMessageJDO> messages = new ArrayList<>();
    /**
     * Another name for the same list object as messages. A change made through any of the three
     * names is seen by all three and by the adapter.
     */
    final ArrayList<ChatMessageJDO> messageList = messages;
    final ArrayList<ChatMessageJDO> chatItems = messages;
    /**
     * Created in setupMessageList. messageListAdapter refers to the same adapter.
     */
    ChatMessageAdapter messageAdapter;
    ChatMessageAdapter messageListAdapter;
    /**
     * Bound in bindViews. messageRecyclerView refers to the same view.
     */
    RecyclerView messageRecycler;
    RecyclerView messageRecyclerView;
    /**
     * Its spinner also serves as the paging spinner (setLoadMoreVisible). A pull starts
     * SyncMessagesTask.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Maps sender id to entity. Filled from SocketManager.cachedEntities as pages load and shared
     * with the adapter by reference.
     */
    final LinkedHashMap<String, EntityJDO> entityCache = new LinkedHashMap<>();

    /** position → (message id → dateAdded) of file messages whose upload failed. */
    final LinkedHashMap<Integer, Map<String, Long>> failedUploads = new LinkedHashMap<>();
    final LinkedHashMap<Integer, Map<String, Long>> uploadFailures = new LinkedHashMap<>();
    /**
     * The download links that RetryUploadTask most recently handed to the uploader.
     */
    final ArrayList<String> pendingFileLinks = new ArrayList<>();

    /**
     * The reminder on the panel, or the one being edited. Passing null to setCurrentEntity hides
     * the panel, and clearReminder resets it so the dialog starts a new reminder.
     */
    ReminderJDO reminder;
    final ArrayList<ReminderJDO> reminders = new ArrayList<>();
    /**
     * The 0-based index of the reminder on the panel. ReminderListTask clamps it when the list
     * shrinks, and advanceReminderPosition wraps it.
     */
    int reminderIndex;
    int nextReminderIndex;
    View reminderButton;
    TextView reminderCountText;
    /**
     * The remainder_id extra. Used once, after the first page loads, to bring that reminder
     * forward, then set to null.
     */
    String pendingReminderId;

    // composer
    EditText inputEditText;
    AppCompatImageView sendButton;
    AppCompatImageView attachmentIcon;
    View editBar;
    View editBarContainer;
    /**
     * The message's text at the start of an edit. Sending the same text again skips the update.
     */
    String editingText = "";
    ChatMessageJDO editingMessage;
    /**
     * Set to null when UpdateMessageTask finishes.
     */
    ChatMessageJDO pendingMessage;
    /**
     * The message quoted by the reply preview. Its id is sent as replySource only while the
     * preview is visible.
     */
    ChatMessageJDO lastMessage;
    final String mentionKey = app.chat.MessageFormatter.MENTION_TEXT_KEY;
    /**
     * Maps a mention as shown in the composer to the form it is sent in. Filled for an edit,
     * substituted back on send, and emptied by finishEditing.
     */
    final HashMap<String, String> mentionMap = new HashMap<>();

    // reply preview
    View bottomBarContainer;
    TextView contactNameText;
    TextView messageText;
    TextView fileLabel;
    FrameLayout fileContainer;
    ImageView fileImageView;
    final String imageContentType = "image";
    final String videoContentType = "video";

    // images
    final ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Uris of picked images, in pick order. onActivityResult keeps at most five and no duplicates,
     * and each one becomes its own file message on upload.
     */
    final ArrayList<String> selectedImages = new ArrayList<>();
    RecyclerView imageRecycler;
    /**
     * Horizontal strip of recent gallery images. Whether it is visible decides if the attachment
     * icon opens or closes it.
     */
    RecyclerView galleryRecycler;
    ImageGridAdapter selectedImagesAdapter;
    ImageView previewImageView;

    // customer number picker
    Dialog optionDialog;
    /**
     * The customer's numbers as text, rebuilt each time the picker opens.
     */
    final ArrayList<String> optionList = new ArrayList<>();
    CustomerPhoneAdapter optionAdapter;
    /**
     * The number chosen in the picker. When it is not empty, sendText texts this number ahead of
     * customerPhoneNumber.
     */
    String selectedOption = "";
    int selectedOptionPosition;

    /**
     * Floating day label for the oldest message on screen. It is a different view from
     * binding.dateText, which shows the chat title.
     */
    TextView dateText;
    View emptyView;
    CallParticipantsSheet participantsSheet;
    MessageActionListener messageActionListener;
    LayoutListener layoutListener;
    /** Rows markVisibleItems marked read, for refreshVisibleItems. */
    final ArrayList<Integer> markedPositions = new ArrayList<>();

    /**
     * Incoming, updated and deleted messages of this conversation and the delivery status of sent
     * ones (server ack, delivered, read), from the socket manager and its handler.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Broadcasts without an action are ignored, since the switch needs one.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "chat_message": {
                    // A changed collab (renamed) comes as the collab alone.
                    EntityJDO collab = intent.getParcelableExtra("entity");
                    // Only a broadcast for this chat's own collab changes the header. The current
                    // reminder is kept, and the subtitle is computed again.
                    if (collab != null && collab.getID().equals(currentEntity.getID())) {
                        setCurrentEntity(collab, reminder, "");
                    }
                    // The message comes under the key "unread_chat_count". Messages of other
                    // conversations are dropped.
                    ChatMessageJDO message = intent.getParcelableExtra("unread_chat_count");
                    if (message != null && chatId.equals(message.getConversationId())) {
                        addOrReplaceMessage(message);
                    }
                    break;
                }
                case "delivery_status": {
                    String messageId = intent.getStringExtra("message_id");
                    // Every row with this id is updated, not just the first, and each changed row
                    // is redrawn on its own.
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getMessageID().equals(messageId)) {
                            messages.get(i).setDeliveryStatus(intent.getStringExtra("read_status"));
                            messageAdapter.notifyItemChanged(i);
                        }
                    }
                    break;
                }
                case "deleted_status": {
                    String messageId = intent.getStringExtra("message_id");
                    // An unknown id changes nothing, but updateEmptyView still runs.
                    removeMessageById(messageId);
                    break;
                }
                case "action_aw_file_upload_progress": {
                    // The uploader's file message for this conversation, once its file is up.
                    ChatMessageJDO message = intent.getParcelableExtra("chat_message_jdo");
                    // The row is replaced when the id is already shown, for example a file message
                    // that was added before its upload finished.
                    if (message != null && chatId.equals(message.getConversationId())) {
                        addOrReplaceMessage(message);
                    }
                    break;
                }
                case "reminder_snooze":
                case "reminder_complete": {
                    ChatMessageJDO message = intent.getParcelableExtra("chat_message_jdo");
                    // The message that carries the reminder mark is updated first. The list task
                    // then reloads the panel, so a completed or snoozed reminder leaves it.
                    if (message != null && chatId.equals(message.getConversationId())) {
                        addOrReplaceMessage(message);
                    }
                    // Runs in parallel on the pool; its result replaces the reminders list
                    // completely.
                    new ReminderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is not passed on: ShareChatMessageSheet and ReminderDialog take their message
        // in the constructor and cannot be restored.
        super.onCreate(null);
        context = this;
        binding = ChatScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        reminderBinding = binding.toolbar;
        // The preference store must be ready before conversationIdOf and any task, because they
        // read the user id and token from it.
        prefs = new PreferenceStore(this).getPreferences();
        analytics = AnalyticsTracker.getInstance(this);
        chatHelper = new ChatHelper(this);

        Intent intent = getIntent();
        currentEntity = intent.getParcelableExtra("entity");
        isNewSms = intent.getBooleanExtra("new_sms", false);
        needEarlyAccess = intent.getBooleanExtra("need_early_access", false);
        if (intent.hasExtra("source_activity")) {
            sourceActivity = intent.getStringExtra("source_activity");
        }
        if (intent.hasExtra("phone_number")) {
            customerPhoneNumber = intent.getStringExtra("phone_number");
        }
        // Can be null. LoadMessagesTask checks it only after the initial page.
        pendingReminderId = intent.getStringExtra("remainder_id");

        // Views and listeners are bound before the entity check, because openNewSms later fills
        // the same views without calling this again.
        bindViews();
        messageActionListener = new MessageActionListener(this);

        // Without an entity only the new-SMS flow can continue. Any other launch closes the
        // screen, before the receiver is registered or tasks are started.
        if (currentEntity == null) {
            if (isNewSms) {
                openNewSms();
                return;
            }
            finish();
            return;
        }
        // Must be set before setupMessageList, because ChatScrollListener and the load tasks take
        // the id as it is at that moment.
        chatId = conversationIdOf(currentEntity);
        setCurrentEntity(currentEntity, null, "");
        if (intent.hasExtra("google_meeting_link")) {
            String link = intent.getStringExtra("google_meeting_link");
            // A blank link is skipped. A real one goes into the composer with the cursor at its
            // end, and the text watcher then enables send.
            if (link != null && !link.trim().isEmpty()) {
                inputEditText.setText(link);
                inputEditText.setSelection(link.length());
            }
        }
        if (needEarlyAccess) {
            CallDialogs.showToast(this, "Request early access to use this feature");
        }

        // The adapter must exist before loadMessages, because the task's result is applied through
        // refreshMessageList and the broadcast handlers call the adapter directly.
        setupMessageList();
        loadMessages();
        new ReminderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The observer is tied to this activity's lifecycle, so it stops when the screen is
        // destroyed. With no helper, reminder removals reach the panel only through
        // DeleteReminderTask.
        ReminderHelper helper = ReminderHelper.Companion.obtain(this);
        if (helper != null) {
            helper.getReminderLiveData().observe(this, new ReminderRemovalObserver(this));
        }

        // Registered last, so no broadcast can reach the list before the adapter and chatId are in
        // place.
        registerChatReceiver();
    }

    /** Listens for the chat's messages, statuses, reminder changes and upload progress. */
    private void registerChatReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_message");
        filter.addAction("delivery_status");
        filter.addAction("deleted_status");
        filter.addAction("reminder_snooze");
        filter.addAction("reminder_complete");
        filter.addAction("action_aw_file_upload_progress");
        // Registered with the local broadcast manager only, so only broadcasts sent inside the app
        // arrive here. onDestroy removes this registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and the layout listener. Otherwise the global layout listener
        // would keep calling into this activity after it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        if (layoutListener != null && messageRecycler != null) {
            messageRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    private void bindViews() {
        messageRecycler = findViewById(R.id.chat_rv);
        messageRecyclerView = messageRecycler;
        swipeRefresh = findViewById(R.id.chat_swipe_refresh_layout);
        dateText = findViewById(R.id.chat_date_tv);
        emptyView = findViewById(R.id.empty_chat_layout);
        inputEditText = findViewById(R.id.chat_screen_input_2);
        sendButton = findViewById(R.id.chat_screen_image_6);
        attachmentIcon = findViewById(R.id.chat_screen_image_5);
        editBar = findViewById(R.id.chat_screen_layout_4);
        editBarContainer = findViewById(R.id.send_chat_layout);
        bottomBarContainer = findViewById(R.id.chat_screen_layout_1);
        contactNameText = findViewById(R.id.chat_screen_text_1);
        messageText = findViewById(R.id.chat_screen_text_2);
        imageRecycler = findViewById(R.id.right_icon_list);
        galleryRecycler = findViewById(R.id.chat_screen_list_1);
        reminderButton = findViewById(R.id.mark_complete_button);
        reminderCountText = findViewById(R.id.constraint_detail_lato_text_view6);

        // The reply preview's file row (label, thumbnail) sits under the quoted text.
        ViewGroup replyPanel = (ViewGroup) bottomBarContainer;
        LinearLayout fileRow = new LinearLayout(this);
        fileRow.setOrientation(LinearLayout.HORIZONTAL);
        android.widget.RelativeLayout.LayoutParams rowParams = new android.widget.RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(android.widget.RelativeLayout.BELOW, R.id.chat_screen_text_2);
        fileLabel = new TextView(this);
        fileLabel.setVisibility(View.GONE);
        fileLabel.setCompoundDrawablePadding(8);
        fileContainer = new FrameLayout(this);
        fileContainer.setVisibility(View.GONE);
        fileImageView = new AppCompatImageView(this);
        // 48dp converted to pixels for the reply thumbnail. At a density of 2.0 that is 96 pixels
        // square.
        int thumb = (int) (48 * getResources().getDisplayMetrics().density);
        fileContainer.addView(fileImageView, new FrameLayout.LayoutParams(thumb, thumb));
        fileRow.addView(fileLabel);
        fileRow.addView(fileContainer);
        replyPanel.addView(fileRow, rowParams);

        // The large preview of a picked image goes in the attachment slot.
        previewImageView = new AppCompatImageView(this);
        ((FrameLayout) findViewById(R.id.chat_screen_frame_1)).addView(previewImageView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));

        binding.backIcon.setOnClickListener(new NavigationClickListener(this, 3));
        sendButton.setOnClickListener(new ActivityClickRouter(this, 3));
        attachmentIcon.setOnClickListener(new ContextMenuClickListener(this, 2));
        findViewById(R.id.chat_screen_image_4).setOnClickListener(v -> closeReplyPreview());
        findViewById(R.id.fragment_detail_app_compat_image_view2).setOnClickListener(v -> openProfile());
        findViewById(R.id.chat_screen_image_1).setOnClickListener(v -> callEntity());
        findViewById(R.id.unread_close_iv).setOnClickListener(v -> findViewById(R.id.unread_messages_layout).setVisibility(View.GONE));
        // A tap on the panel moves to the next reminder only when there are several. With one
        // reminder the tap does nothing.
        reminderBinding.getRoot().setOnClickListener(v -> {
            if (reminders.size() > 1) {
                advanceReminderPosition(this);
                bindReminderAt(this, reminders.get(reminderIndex), reminderIndex);
            }
        });
        reminderButton.setOnClickListener(v -> markReminderDone());
        findViewById(R.id.snooze_button).setOnClickListener(v -> snoozeReminder());
        findViewById(R.id.constraint_detail_app_compat_image_view).setOnClickListener(new DeleteDialogClickListener(this));
        // The pull spinner is stopped at once. SyncMessagesTask with since 0 fetches what is newer
        // than the newest message shown, then reloads the first page.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            new SyncMessagesTask(null, Long.valueOf(0L)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-checks whether send should be enabled, including programmatic
                // setText calls such as finishEditing.
                updateSendState();
            }
        });
        // The initial state: disabled and faded until there is text or a picked image.
        updateSendState();
    }

    private void setupMessageList() {
        // The last argument reverses the layout, so position 0 (the newest message) sits at the
        // bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        messageRecycler.setLayoutManager(layoutManager);
        String location = sourceActivity == null ? "" : sourceActivity;
        // The adapter holds references to messages and entityCache and uses this activity for
        // several listener roles. Changes to the list need only a notify call.
        messageAdapter = new ChatMessageAdapter(this, reminder, entityCache, messages, this, 0L,
                currentEntity.getUserType(), location, this, new FileUploadListener(this), this, this, this);
        messageListAdapter = messageAdapter;
        messageRecycler.setAdapter(messageAdapter);
        messageRecycler.addOnScrollListener(new ChatScrollListener(this, chatId));
        // A long press on a row, its text too (which the adapter keeps from selecting), opens the message's actions.
        messageRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                // The position is looked up when the press happens, not when the row attaches,
                // because recycled rows change position. onChatItemClick ignores -1.
                View.OnLongClickListener actions = v -> { onChatItemClick(messageRecycler.getChildAdapterPosition(row)); return true; };
                row.setOnLongClickListener(actions);
                // Text views can take long presses themselves, so the same action is set on the
                // text as well.
                View text = row.findViewById(R.id.chat_message_tv);
                if (text != null) {
                    text.setOnLongClickListener(actions);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        layoutListener = new LayoutListener(this);
        // The listener stays for the life of the screen; onDestroy removes it.
        messageRecycler.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /** Streams and customers use their own id as conversation; direct chats the pair id. */
    String conversationIdOf(EntityJDO entity) {
        // A customer or collab chat uses the entity id directly. A direct chat combines the user's
        // own id with the contact's id through ChatHelper.
        if (entity.getType() == EntityJDO.EntityType.COLLAB || entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            return entity.getID();
        }
        return ChatHelper.conversationIdFor(prefs.getString("id", ""), entity.getID());
    }

    /**
     * Shows entity in the toolbar and keeps r as the current reminder. status replaces the
     * presence line when it is not empty.
     */
    void setCurrentEntity(EntityJDO entity, ReminderJDO r, String status) {
        // Assigned before the null check, so a null entity still clears the current entity and
        // reminder.
        currentEntity = entity;
        reminder = r;
        if (entity == null) {
            return;
        }
        // Uses the full name if there is one, else the first name.
        binding.dateText.setText(entity.getName() != null ? entity.getName() : entity.getFirstName());
        String subtitle = status;
        if (subtitle == null || subtitle.isEmpty()) {
            if (entity.getType() == EntityJDO.EntityType.COLLAB) {
                subtitle = "Collab";
            } else if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                // For customers the subtitle is the chosen number, or the first number on record.
                subtitle = customerPhoneNumber != null && !customerPhoneNumber.isEmpty() ? customerPhoneNumber : ChatHelper.getFirstPhoneNumber(entity);
            } else if (entity.getPresenceJDO() != null && entity.getPresenceJDO().getMessage() != null) {
                subtitle = entity.getPresenceJDO().getMessage();
            } else {
                subtitle = "";
            }
        }
        binding.timeText.setText(subtitle);
        // A null reminder hides the panel, but a non-null one does not show it; only showReminder
        // makes the panel visible.
        if (r == null) {
            reminderBinding.getRoot().setVisibility(View.GONE);
        }
    }

    // region composer

    /** The send icon is active only with text or picked images. */
    void updateSendState() {
        // Trimmed, so whitespace alone counts as empty: "   " leaves send disabled unless images
        // are picked.
        boolean hasContent = inputEditText.getText().toString().trim().length() > 0 || selectedImages.size() > 0;
        sendButton.setEnabled(hasContent);
        // A disabled send icon is drawn at 40% opacity.
        sendButton.setAlpha(hasContent ? 1f : 0.4f);
    }

    /** Send button (ActivityClickRouter 3): sends the text, the edit, or the picked images. */
    public static void onActionViewClicked(ChatActivity activity) {
        // The trimmed text is what gets sent or compared, so leading and trailing spaces never go
        // out.
        String text = activity.inputEditText.getText().toString().trim();
        if (activity.currentEntity == null) {
            return;
        }
        if (!activity.isTeamMember) {
            CallDialogs.showToast(activity, "You are not part of this team");
            return;
        }
        if (activity.isEditing && activity.editingMessage != null) {
            // Empty or unchanged text ends the edit without sending anything.
            if (!text.isEmpty() && !text.equals(activity.editingText)) {
                // the mentions kept for the edit (MessageActionListener) go back in as sent
                for (Map.Entry<String, String> mention : activity.mentionMap.entrySet()) {
                    text = text.replace(mention.getKey(), mention.getValue());
                }
                activity.editingMessage.setMessage(text);
                activity.editingMessage.setEdited(true);
                // The action is chosen by ordinal, so reordering MessageAction changes what
                // happens here; the listener sends the edited message.
                activity.messageActionListener.onMessageAction(MessageActions.MessageAction.values()[4], activity.editingMessage);
            }
            activity.finishEditing();
            return;
        }
        // Images go first through the uploader. For customers the text goes with them as the MMS
        // body (see uploaderIntent), so it is not sent again.
        if (activity.selectedImages.size() > 0) {
            activity.uploadSelectedImages(text);
            // A colleague's file message carries no text: the caption goes as a message of its own.
            if (!text.isEmpty() && activity.currentEntity.getUserType() != EntityJDO.ContactType.CUSTOMER) {
                activity.sendText(text);
            }
        } else if (!text.isEmpty()) {
            activity.sendText(text);
        }
        // The reply preview is closed only after sendText has read lastMessage; in the other order
        // the reply link would be lost.
        activity.inputEditText.setText("");
        activity.closeReplyPreview();
    }

    void sendText(String text) {
        // Customers are texted by SMS; everyone else gets a chat message.
        String type = currentEntity.getUserType() == EntityJDO.ContactType.CUSTOMER ? "sms" : "chat";
        JSONObject meta = null;
        if (lastMessage != null && bottomBarContainer.getVisibility() == View.VISIBLE) {
            try {
                meta = new JSONObject();
                meta.put("replySource", lastMessage.getMessageID());
            } catch (JSONException e) {
                meta = null;
            }
        }
        String toNumber = "";
        if ("sms".equals(type)) {
            // The target number in order of preference: the number picked in the picker, then the
            // number given by the profile, then the first on record.
            toNumber = selectedOption != null && !selectedOption.isEmpty() ? selectedOption
                    : customerPhoneNumber != null && !customerPhoneNumber.isEmpty() ? customerPhoneNumber
                    : ChatHelper.getFirstPhoneNumber(currentEntity);
        }
        ChatMessageJDO message = chatHelper.createMessage(this, text, currentEntity, type, meta, toNumber, "");
        // Stores the plain text under the new message id. UpdateMessageTask later stores the full
        // JSON payload under the same kind of key.
        valueMap.put(message.getMessageID(), text);
        // Shown at once. A message newer than all others goes to position 0, which also scrolls
        // the list to it.
        addOrReplaceMessage(message);
        chatHelper.saveRecentChat(currentEntity);
        analytics.sendEvent("Chat", "Message sent", type);
    }

    void finishEditing() {
        isEditing = false;
        if (editingMessage != null) {
            editingMessage.setSelected(false);
            // The edited row is found again by identity and redrawn without its selection mark.
            int index = messages.indexOf(editingMessage);
            if (index >= 0) {
                messageAdapter.notifyItemChanged(index);
            }
        }
        editingMessage = null;
        editingText = "";
        mentionMap.clear();
        editBar.setVisibility(View.GONE);
        // Colour 0 makes the background transparent again after editing.
        editBarContainer.setBackgroundColor(0);
        // Clearing the text also fires the watcher, which disables send again.
        inputEditText.setText("");
    }

    void closeReplyPreview() {
        bottomBarContainer.setVisibility(View.GONE);
        // Dropping the quoted message makes the next send go out without replySource.
        lastMessage = null;
    }

    /** Attachment icon (ContextMenuClickListener 2): opens the gallery strip and the picker. */
    public static void handleClick(ChatActivity activity) {
        // A second tap on the icon while the strip is open closes it instead.
        if (activity.galleryRecycler.getVisibility() == View.VISIBLE) {
            activity.hidePreviewTools();
            return;
        }
        // Android 13 (API 33) and later use the image media permission; older versions use the
        // storage read permission.
        String permission = android.os.Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (activity.checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // The gallery opens later, from onRequestPermissionsResult, only if the permission is
            // granted.
            activity.requestPermissions(new String[]{permission}, REQUEST_PERMISSIONS);
            return;
        }
        activity.showGallery();
    }

    void showGallery() {
        imageUrls.clear();
        imageUrls.addAll(RecentImagesFromGallery.getInstance().getImageList(this));
        // The adapter and touch listener are installed once. Later calls refresh the same adapter
        // after imageUrls is reloaded in place.
        if (galleryRecycler.getAdapter() == null) {
            galleryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            galleryRecycler.setAdapter(new AttachmentAdapter(this, imageUrls));
            galleryRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, galleryRecycler, new ImageSelectionListener(this)));
        } else {
            galleryRecycler.getAdapter().notifyDataSetChanged();
        }
        galleryRecycler.setVisibility(View.VISIBLE);
        // With no recent images the strip stays empty, so the system document picker opens
        // instead, for any type and several files at once.
        if (imageUrls.isEmpty()) {
            Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            picker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            picker.setType("*/*");
            picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                // If no app can handle the picker, a toast is shown instead.
                startActivityForResult(Intent.createChooser(picker, "Choose file picker"), REQUEST_PICK_FILES);
            } catch (android.content.ActivityNotFoundException e) {
                CallDialogs.showToast(this, "Unable to upload");
            }
        }
    }

    void hidePreviewTools() {
        galleryRecycler.setVisibility(View.GONE);
        // The preview row stays visible only in preview mode.
        findViewById(R.id.chat_screen_layout_2).setVisibility(isPreviewMode ? View.VISIBLE : View.GONE);
    }

    /** Rebuilds the strip of picked images under the composer. */
    public static void refreshPreviewImages(ChatActivity activity) {
        // Created once. Later calls only notify the adapter, which reads selectedImages by
        // reference.
        if (activity.selectedImagesAdapter == null) {
            activity.selectedImagesAdapter = new ImageGridAdapter(activity, activity.selectedImages, new ActivityCallbackListener(activity, 0));
            activity.imageRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            activity.imageRecycler.setAdapter(activity.selectedImagesAdapter);
            activity.imageRecycler.addOnItemTouchListener(new RecyclerTouchListener(activity, activity.imageRecycler, new ChatActivityViewListener()));
        } else {
            activity.selectedImagesAdapter.notifyDataSetChanged();
        }
        // The strip is hidden when nothing is picked. Send is re-checked because picked images
        // count as content.
        activity.imageRecycler.setVisibility(activity.selectedImages.isEmpty() ? View.GONE : View.VISIBLE);
        activity.updateSendState();
    }

    /** Removes the picked image at position (ActivityCallbackListener 0). */
    public static void handleItemClick(ChatActivity activity, int position) {
        // Out-of-range positions, for example from a stale tap, are ignored.
        if (position < 0 || position >= activity.selectedImages.size()) {
            return;
        }
        activity.selectedImages.remove(position);
        // When the last image is removed, the attachment icon goes back to its default and the
        // large preview is cleared.
        if (activity.selectedImages.isEmpty()) {
            activity.attachmentIcon.setImageResource(R.drawable.ic_icon_attachment);
            activity.previewImageView.setImageDrawable(null);
        }
        refreshPreviewImages(activity);
    }

    /**
     * Customers may only get images the carrier accepts as MMS: jpeg, png or gif content.
     */
    boolean isValidCustomerImage(Uri imageUri) {
        String path = imageUri.toString().toLowerCase();
        String type = getContentResolver().getType(imageUri);
        // The MIME type decides when the resolver knows it, else the file extension does. For
        // example, image/webp is rejected, and a uri ending in .JPG passes because it is
        // lowercased first.
        boolean valid = type != null ? (type.contains("jpeg") || type.contains("jpg") || type.contains("png") || type.contains("gif"))
                : (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif"));
        if (!valid) {
            CallDialogs.showToast(this, "Only jpg, png and gif images can be sent to customers");
        }
        return valid;
    }

    /** Hands the picked images to the uploader service, which posts one file message each. */
    void uploadSelectedImages(String note) {
        // Offline, the picks are kept so the user can try again.
        if (!MobileHelper2.isNetworkAvailable(this)) {
            CallDialogs.showToast(this, "There is no internet connection");
            return;
        }
        // The service gets a copy, because selectedImages is cleared right after.
        Intent upload = uploaderIntent(new ArrayList<>(selectedImages), note);
        startService(upload);
        selectedImages.clear();
        refreshPreviewImages(this);
        hidePreviewTools();
        attachmentIcon.setImageResource(R.drawable.ic_icon_attachment);
    }

    Intent uploaderIntent(ArrayList<String> uris, String note) {
        Intent upload = new Intent(this, FileUploaderService.class);
        upload.putExtra("is_aw_file", "uploading_aw_file");
        upload.putStringArrayListExtra("file_uris", uris);
        upload.putExtra("file_upload_type", FileShareService.UploadType.PRIVATE);
        upload.putExtra("sender_name", prefs.getString("first_name", ""));
        ArrayList<EntityJDO> targets = new ArrayList<>();
        targets.add(currentEntity);
        upload.putParcelableArrayListExtra("user_entities", targets);
        // Customer uploads carry the number and the composer text as mms_content. Chat uploads
        // carry no text.
        if (currentEntity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            upload.putExtra("is_customer", true);
            upload.putExtra("profile_type", "CUSTOMER");
            upload.putExtra("customer_id", currentEntity.getID());
            upload.putExtra("phone_number", customerPhoneNumber != null && !customerPhoneNumber.isEmpty() ? customerPhoneNumber : ChatHelper.getFirstPhoneNumber(currentEntity));
            if (note != null && !note.isEmpty()) {
                upload.putExtra("mms_content", note);
            }
        }
        return upload;
    }

    /**
     * Restarts the uploader for the failed file messages: uploads maps their positions to
     * (message id → dateAdded), links are the files to send again.
     */
    void sendFailedUploads(LinkedHashMap<Integer, Map<String, Long>> uploads, ArrayList<String> links, String message) {
        // Nothing is restarted without links or a chat entity.
        if (links.isEmpty() || currentEntity == null) {
            return;
        }
        Intent upload = uploaderIntent(new ArrayList<>(links), message);
        // The failure map goes to the service as Gson JSON, so positions and dateAdded values
        // reach it with the resend.
        upload.putExtra("TempMessageJDOMapGson", new Gson().toJson(uploads));
        upload.putExtra("fileUploadData", new ArrayList<>(links));
        startService(upload);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_FILES && resultCode == RESULT_OK && data != null) {
            ArrayList<String> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Several picks arrive as ClipData. A single pick may arrive only as the intent's
                // data.
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri().toString());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData().toString());
            }
            for (String uri : uris) {
                // Capped at five and free of duplicates. With three already picked and four new
                // ones chosen, only the first two new ones are added.
                if (selectedImages.size() < 5 && !selectedImages.contains(uri)) {
                    selectedImages.add(uri);
                }
            }
            refreshPreviewImages(this);
        } else if (resultCode == RESULT_OK && data != null && data.hasExtra("bundle_detail")) {
            // CollabInfoActivity: the collab after people were added or the user left.
            EntityJDO collab = data.getBundleExtra("bundle_detail").getParcelable("entity_jdo");
            // The collab as the info screen left it. The current reminder is kept.
            if (collab != null) {
                setCurrentEntity(collab, reminder, "");
            }
        } else if (resultCode == RESULT_OK && data != null && data.hasExtra("phone_number")) {
            // The profile handed back the customer number to text.
            customerPhoneNumber = data.getStringExtra("phone_number");
            // Shows the new number in the subtitle. sendText uses it next unless a number was
            // picked.
            setCurrentEntity(currentEntity, reminder, "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result opens the gallery. A denied request leaves the screen as it
        // was.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            showGallery();
        }
    }

    // endregion

    // region toolbar

    /** Back icon (NavigationClickListener 3). */
    public static void onToolbarClick(ChatActivity activity) {
        // The keyboard is hidden before finishing; the slide-out animation runs as the screen
        // closes.
        ChatHelper.hideKeyboard(activity);
        activity.finish();
        activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    /** Closes the chat when it was opened from the profile whose avatar was tapped. */
    public void closeChat() {
        finish();
    }

    void openProfile() {
        if (currentEntity == null) {
            return;
        }
        // This chat was opened from a profile, so going back to it closes the chat instead of
        // stacking another profile.
        if ("ViewProfileActivity".equals(sourceActivity)) {
            closeChat();
            return;
        }
        if (currentEntity.getType() == EntityJDO.EntityType.COLLAB) {
            // A collab's header opens its info screen, which hands back the collab as it left it.
            Intent info = new Intent(this, CollabInfoActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("entity_jdo", currentEntity);
            // Tells the info screen whether the user's own id is among the collab's linked
            // contacts.
            extras.putBoolean("part_of_collab", currentEntity.getLinkedContacts() != null
                    && currentEntity.getLinkedContacts().contains(prefs.getString("id", "")));
            info.putExtra("bundle_detail", extras);
            // The result comes back through onActivityResult's bundle_detail or phone_number
            // branch.
            startActivityForResult(info, 1);
            overridePendingTransition(R.anim.slide_up, R.anim.hold);
            return;
        }
        Intent profile = new Intent(this, ViewProfileActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("entity_jdo", currentEntity);
        extras.putString("source_activity", "ChatActivity");
        extras.putString("source_entity_id", currentEntity.getID());
        profile.putExtra("bundle_detail", extras);
        startActivityForResult(profile, 1);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    /**
     * Customers with more than one number get the number picker first; everyone else is called
     * through the profile's call sheet.
     */
    void callEntity() {
        if (currentEntity == null) {
            return;
        }
        if (currentEntity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            // Picker only for customers with two or more numbers. Everyone else goes to the
            // profile.
            ArrayList phones = ChatHelper.collectPhones(currentEntity.getContactMethods());
            if (phones.size() > 1) {
                showNumberPicker(phones);
                return;
            }
        }
        openProfile();
    }

    void showNumberPicker(ArrayList phones) {
        optionList.clear();
        for (Object phone : phones) {
            optionList.add(String.valueOf(phone));
        }
        // -1 when no number has been picked yet or the picked one is no longer on record.
        int index = optionList.indexOf(selectedOption);
        // The dialog is built once. Later opens reuse it with the new list and index.
        if (optionDialog == null) {
            optionDialog = new Dialog(this);
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            optionAdapter = new CustomerPhoneAdapter(this, optionList, index);
            list.setAdapter(optionAdapter);
            list.addOnItemTouchListener(new RecyclerTouchListener(this, list, new ChatItemClickListener(this)));
            optionDialog.setContentView(list);
            // Cancelling the dialog makes the picked number the customer number shown in the
            // subtitle. When nothing was picked the number is kept.
            optionDialog.setOnCancelListener(dialog -> {
                if (!selectedOption.isEmpty()) {
                    customerPhoneNumber = selectedOption;
                    setCurrentEntity(currentEntity, reminder, "");
                }
            });
        } else {
            optionAdapter.setSelectedIndex(index);
            optionAdapter.notifyDataSetChanged();
        }
        optionDialog.show();
    }

    // endregion

    // region message list

    public static Context getActivityContext(ChatActivity activity) {
        return activity.context;
    }

    /** Shows or hides the paging spinner. */
    public static void setLoadMoreVisible(ChatActivity activity, boolean visible) {
        // Also stops the pull-to-refresh spinner, since both are the same view.
        activity.swipeRefresh.setRefreshing(visible);
    }

    public static void notifyMessageChanged(ChatActivity activity, int index) {
        // An index outside the list is ignored instead of notifying a row that does not exist.
        if (index >= 0 && index < activity.messages.size()) {
            activity.messageAdapter.notifyItemChanged(index);
        }
    }

    void refreshMessageList() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    void updateEmptyView() {
        // The empty state shows only when the list is empty and no load is running.
        emptyView.setVisibility(messages.isEmpty() && !isLoadingMore ? View.VISIBLE : View.GONE);
    }

    /** Starts the first page: the newest messages of the conversation. */
    void loadMessages() {
        if (currentEntity == null) {
            return;
        }
        // Set before the task starts, so updateEmptyView keeps the empty state hidden until the
        // page arrives.
        isLoadingMore = true;
        setLoadMoreVisible(this, true);
        // before is null: the newest messages. The entity's last sync time bounds any server
        // top-up.
        new LoadMessagesTask(chatId, null, currentEntity.getLastSynTime(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** First and last adapter positions on screen, or -1s before layout. */
    int[] getVisibleItemRange() {
        LinearLayoutManager manager = (LinearLayoutManager) messageRecycler.getLayoutManager();
        if (manager == null) {
            return new int[]{-1, -1};
        }
        // These are adapter positions in the reversed layout, so the first visible one is the
        // newest on screen.
        return new int[]{manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition()};
    }

    /**
     * Marks the messages between start and end (inclusive) that others sent as read, in the
     * store and towards the server, and shows the day of the oldest one. The day is set only when
     * it changes: setting the wrap-content label lays the screen out again, which runs the layout
     * listener and this once more.
     */
    public static void markVisibleItems(ChatActivity activity, int start, int end) {
        String me = activity.prefs.getString("id", "");
        ArrayList<String> toMark = new ArrayList<>();
        // Bounded by both end and the list size, because the visible range can be ahead of a list
        // that has just shrunk.
        for (int i = start; i <= end && i < activity.chatItems.size(); i++) {
            ChatMessageJDO message = activity.chatItems.get(i);
            // The user's own messages and messages already marked read are skipped. The change is
            // made in memory at once, so the next layout pass does not mark them again.
            if (!me.equalsIgnoreCase(message.getSenderId()) && !"read".equalsIgnoreCase(message.getDeliveryStatus())) {
                message.setDeliveryStatus("read");
                toMark.add(message.getMessageID());
                activity.markedPositions.add(i);
            }
        }
        if (!activity.chatItems.isEmpty() && end < activity.chatItems.size()) {
            // end is the highest visible position, which in the reversed list is the oldest
            // message on screen, so the label shows its day.
            long date = activity.chatItems.get(end).getDateAdded();
            String day = new java.text.SimpleDateFormat("d MMM yyyy").format(date);
            if (!day.contentEquals(activity.dateText.getText())) {
                activity.dateText.setText(day);
            }
        }
        if (!toMark.isEmpty()) {
            // The store and server updates run off the UI thread, one task per batch of newly read
            // messages.
            activity.new MarkReadTask(toMark).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Redraws the visible rows that markVisibleItems just marked read; the others are unchanged,
     * and redrawing them would lay the list out again and call the layout listener once more.
     */
    void refreshVisibleItems() {
        int[] range = getVisibleItemRange();
        // Only marked rows still inside the visible range are redrawn.
        for (int position : markedPositions) {
            if (position >= range[0] && position <= range[1]) {
                messageAdapter.notifyItemChanged(position);
            }
        }
        // Cleared every time, so positions that scrolled away are not redrawn later.
        markedPositions.clear();
    }

    /** Scrolls to the newest message (DispatchRunnable 0). */
    public static void runDelayedAction(ChatActivity activity) {
        // An empty list has no position 0 to scroll to.
        if (!activity.messages.isEmpty()) {
            activity.messageRecycler.scrollToPosition(0);
        }
    }

    /** Inserts a message at its place by date (newest first) or replaces the one with its id. */
    void addOrReplaceMessage(ChatMessageJDO message) {
        // A message with a known id replaces the old one at the same place, even if its date
        // changed.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageID().equals(message.getMessageID())) {
                messages.set(i, message);
                messageAdapter.notifyItemChanged(i);
                return;
            }
        }
        int position = 0;
        // Skips past every newer message. With dates 300, 200, 100 a message at 250 goes to
        // position 1, and with an equal date it goes ahead of the existing one.
        while (position < messages.size() && messages.get(position).getDateAdded() > message.getDateAdded()) {
            position++;
        }
        messages.add(position, message);
        messageAdapter.notifyItemInserted(position);
        updateEmptyView();
        if (position == 0) {
            // Posted so the scroll runs after the insert has been laid out.
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 0));
        }
    }

    void removeMessageById(String messageId) {
        if (messageId == null) {
            return;
        }
        // Removes only the first row with the id.
        for (int i = 0; i < messages.size(); i++) {
            if (messageId.equals(messages.get(i).getMessageID())) {
                messages.remove(i);
                messageAdapter.notifyItemRemoved(i);
                break;
            }
        }
        updateEmptyView();
    }

    /** The file of a file-transfer message: its own file row, else parsed from the text. */
    public static FileTransferMessageJDO parseFileMessage(ChatMessageJDO message) {
        if (message.getFileJDO() != null) {
            return message.getFileJDO();
        }
        try {
            // Without a file row the message text is read as a JSON file-transfer body.
            return ChatHelper.parseFileTransfer(message.getMessageID(), new JSONObject(message.getMessage()));
        } catch (JSONException e) {
            SentryReporter.SentryEvents.captureException(e);
            // A bad body still returns an object with empty name and type. It has no download
            // link, so openAttachment stops quietly.
            FileTransferMessageJDO empty = new FileTransferMessageJDO();
            empty.setFileContentType("");
            empty.setFileName("");
            return empty;
        }
    }

    // endregion

    // region adapter host

    /** A tap on a row opens its actions. */
    public void onChatItemClick(int position) {
        if (position >= 0 && position < messages.size()) {
            showMessageActions(messages.get(position));
        }
    }

    /** A tap on a file row opens the file, or its actions when the upload failed. */
    public void onMessageClick(int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        ChatMessageJDO message = messages.get(position);
        // A failed file row starts a resend instead of opening.
        if ("failed".equalsIgnoreCase(message.getDeliveryStatus())) {
            new FileUploadListener(this).onUploadResend(position);
            return;
        }
        openAttachment(position);
    }

    void showMessageActions(ChatMessageJDO message) {
        // Messages the user sent compare equal to the stored id ignoring case. Only those messages
        // get Edit and Delete.
        boolean mine = message.getSenderId() != null && message.getSenderId().equalsIgnoreCase(prefs.getString("id", ""));
        ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Integer> actions = new ArrayList<>();
        if (mine) {
            labels.add("Edit");
            // The codes kept in this list are MessageAction ordinals. Ordinal 4 is not offered
            // here, because the send path uses it for edits.
            actions.add(0);
            labels.add("Delete");
            actions.add(1);
        }
        labels.add("Copy");
        actions.add(2);
        labels.add("Reply");
        actions.add(3);
        labels.add("Remind me");
        actions.add(5);
        labels.add("Share");
        actions.add(6);
        new AlertDialog.Builder(this)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // which is the index of the tapped label, and the parallel list turns it into
                    // the code.
                    int action = actions.get(which);
                    // Copy and Share are handled here. Every other code goes to the action
                    // listener.
                    if (action == 2) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getMessage()));
                        CallDialogs.showToast(this, "Copied");
                        return;
                    }
                    if (action == 6) {
                        new ShareChatMessageSheet(this, message).show(getSupportFragmentManager(), "share_chat_message");
                        return;
                    }
                    messageActionListener.onMessageAction(MessageActions.MessageAction.values()[action], message);
                })
                .show();
    }

    /** Shows who received or read the message at position. */
    public void showMessageStatus(int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        ChatMessageJDO message = messages.get(position);
        // A message with no status yet is shown as pending.
        String status = message.getDeliveryStatus() == null ? "pending" : message.getDeliveryStatus();
        String when = new java.text.SimpleDateFormat("d MMM yyyy, h:mm a").format(message.getDateAdded());
        new AlertDialog.Builder(this)
                .setTitle("Message info")
                .setMessage("Status: " + status + "\nSent: " + when)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Opens the file of the message at position with the system viewer. */
    public void openAttachment(int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        FileTransferMessageJDO file = parseFileMessage(messages.get(position));
        String link = file.getDownloadLink();
        // Files without a download link do not open.
        if (link == null || link.trim().isEmpty()) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The stored content type lets the system choose a matching viewer.
        view.setDataAndType(Uri.parse(link), file.getFileContentType());
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
        } catch (android.content.ActivityNotFoundException e) {
            CallDialogs.showToast(this, "No app can open this file");
        }
    }

    public void showCallParticipants(ArrayList<EntityJDO> participants) {
        // Created on first use and reused.
        if (participantsSheet == null) {
            participantsSheet = new CallParticipantsSheet(this);
        }
        participantsSheet.showCallParticipants(participants, true);
    }

    /** Joins the call of the conversation in the browser. */
    public void joinCall(String conversationId) {
        // The call page URL is the API base, then "call/", then the conversation id.
        Intent join = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiEndpoints.BASE_URL + "call/" + conversationId));
        try {
            startActivity(join);
        } catch (android.content.ActivityNotFoundException e) {
            CallDialogs.showToast(this, "Unable to join the call");
        }
    }

    @Override
    public void onMentionClick(String whichMention, String userId) {
        // With no chat entity, null is passed as the source id.
        ChatHelper.openMentionProfile(this, whichMention, userId, "ChatActivity", currentEntity == null ? null : currentEntity.getID());
    }

    /** A reminder was set on message: its row gets the reminder mark and the list reloads. */
    @Override
    public void onReminderSet(ChatMessageJDO message) {
        int index = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageID().equals(message.getMessageID())) {
                index = i;
                break;
            }
        }
        // A message no longer in the list is not added, but the reminder list still reloads.
        if (index >= 0) {
            messages.set(index, message);
            messageAdapter.notifyItemChanged(index);
        }
        new ReminderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // endregion

    // region reminders

    /** The reminder id stored in the meta of the message at index, or null. */
    String getReminderText(int index) {
        if (index < 0 || index >= messages.size()) {
            return null;
        }
        String meta = messages.get(index).getMessageMeta();
        if (meta == null || meta.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(meta);
            if (object.has("reminder")) {
                // A reminder without an id gives null, as does meta that is missing or cannot be
                // parsed.
                return object.getJSONObject("reminder").optString("id", null);
            }
        } catch (JSONException e) {
            SentryReporter.SentryEvents.captureException(e);
        }
        return null;
    }

    /** Fills the reminder panel with r and shows it. */
    void showReminder(ReminderJDO r) {
        reminder = r;
        reminderBinding.getRoot().setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.constraint_detail_lato_text_view)).setText(r.getNote());
        ((TextView) findViewById(R.id.constraint_detail_lato_text_view2)).setText(
                r.getTime() > 0 ? new java.text.SimpleDateFormat("d MMM, h:mm a").format(r.getTime()) : "");
        // The badge shows how many reminders there are, not the position.
        reminderCountText.setText(String.valueOf(reminders.size()));
    }

    /** Shows which of the reminders is on the panel (index counts from 0). */
    public static void bindReminderAt(ChatActivity activity, ReminderJDO r, int index) {
        activity.reminderIndex = index;
        activity.reminder = r;
        ((TextView) activity.findViewById(R.id.constraint_detail_lato_text_view5))
                .setText((index + 1) + " of " + activity.reminders.size());
        activity.showReminder(r);
    }

    /** Moves to the next reminder, wrapping to the first. */
    public static void advanceReminderPosition(ChatActivity activity) {
        if (activity.reminders.isEmpty()) {
            activity.reminderIndex = 0;
            return;
        }
        // Wraps to the first reminder. With three reminders, index 2 becomes 0 and the next one
        // becomes 1.
        activity.reminderIndex = (activity.reminderIndex + 1) % activity.reminders.size();
        activity.nextReminderIndex = (activity.reminderIndex + 1) % activity.reminders.size();
    }

    /** Drops the edit state of the current reminder, so the dialog starts a new one. */
    public static void clearReminder(ChatActivity activity) {
        activity.reminder = null;
        activity.reminderButton.setEnabled(true);
    }

    void markReminderDone() {
        if (reminder == null) {
            return;
        }
        if (!MobileHelper2.isNetworkAvailable(this)) {
            CallDialogs.showToast(this, "There is no internet connection");
            return;
        }
        ReminderHelper helper = ReminderHelper.Companion.obtain(this);
        if (helper != null) {
            // Disabled so a second tap cannot send another request; clearReminder enables it
            // again.
            reminderButton.setEnabled(false);
            helper.markAsDone(reminder);
        }
    }

    /** Snoozes the shown reminder by an hour. */
    void snoozeReminder() {
        if (reminder == null || currentEntity == null) {
            return;
        }
        if (!MobileHelper2.isNetworkAvailable(this)) {
            CallDialogs.showToast(this, "There is no internet connection");
            return;
        }
        ReminderHelper helper = ReminderHelper.Companion.obtain(this);
        if (helper != null) {
            // 60 × 60 × 1000 = 3,600,000 ms after the server clock's now. The reminder's creation
            // time is sent unchanged.
            helper.snoozeReminder(reminder, clock.now() + 60 * 60 * 1000L, currentEntity, reminder.getCreatedAt());
        }
    }

    // endregion

    /** New SMS without a contact: the number is asked for first, then the chat opens for it. */
    void openNewSms() {
        final EditText number = new EditText(this);
        number.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        number.setHint("Phone number");
        new AlertDialog.Builder(this)
                .setTitle("New SMS")
                .setView(number)
                .setCancelable(false)
                .setPositiveButton("Next", (dialog, which) -> {
                    String phone = number.getText().toString().trim();
                    // An invalid number closes the screen instead of asking again.
                    if (!ChatHelper.isPhoneNumber(phone)) {
                        CallDialogs.showToast(this, "Enter a valid phone number");
                        finish();
                        return;
                    }
                    EntityJDO customer = new EntityJDO();
                    // The number is the entity's id, first name and name, so conversationIdOf
                    // returns the number itself as the conversation id.
                    customer.setID(phone);
                    customer.setFirstName(phone);
                    customer.setName(phone);
                    customer.setType(EntityJDO.EntityType.CONTACT);
                    customer.setUserType(EntityJDO.ContactType.CUSTOMER);
                    customerPhoneNumber = phone;
                    currentEntity = customer;
                    chatId = conversationIdOf(customer);
                    setCurrentEntity(customer, null, phone);
                    // The same order as onCreate: list and adapter first, then loads and
                    // reminders, and the receiver last.
                    setupMessageList();
                    loadMessages();
                    new ReminderListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    registerChatReceiver();
                })
                .setNegativeButton("Cancel", (dialog, which) -> finish())
                .show();
    }

    /** Re-checks the visible rows whenever the list lays out. */
    static final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final ChatActivity activity;

        LayoutListener(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            // Posted so the work runs after the layout pass has finished, not inside it.
            activity.messageRecycler.post(new ChatLayoutRunnable(this));
        }
    }

    // region tasks

    /**
     * One page of the conversation older than before (all when null): the store first, then the
     * server (messages since lastSync, or older than before) when the store has less than a page.
     * initial replaces the list, otherwise the page is appended.
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, ArrayList<ChatMessageJDO>> {
        final String conversationId;
        /**
         * Null means the newest messages. Otherwise the page holds messages dated before this
         * time.
         */
        final Long before;
        final long lastSync;
        final boolean initial;

        LoadMessagesTask(String conversationId, Long before, long lastSync, boolean initial) {
            this.conversationId = conversationId;
            this.before = before;
            this.lastSync = lastSync;
            this.initial = initial;
        }

        @Override
        protected ArrayList<ChatMessageJDO> doInBackground(Void... voids) {
            ChatMessageDao dao = new ChatMessageDao(context);
            ArrayList<ChatMessageJDO> page = before == null ? dao.getMessagesByConversation(conversationId) : dao.getMessagesBefore(conversationId, before);
            // A short page is topped up from the server when online, then read from the store
            // again. Offline, the short page is returned as it is.
            if (page.size() < PAGE_SIZE && MobileHelper2.isNetworkAvailable(context)) {
                long end = before == null ? 0L : before;
                // Newest page: the server range starts at lastSync and has no end. Older page: no
                // start and ends at before. For example, before = 1000 fetches the range (0,
                // 1000).
                long start = before == null ? lastSync : 0L;
                fetchFromServer(start, end);
                page = before == null ? dao.getMessagesByConversation(conversationId) : dao.getMessagesBefore(conversationId, before);
            }
            // newest first, at most one page
            java.util.Collections.sort(page, (a, b) -> Long.compare(b.getDateAdded(), a.getDateAdded()));
            // Only older pages are cut to 50. The first load keeps everything the store returns.
            if (before != null && page.size() > PAGE_SIZE) {
                return new ArrayList<>(page.subList(0, PAGE_SIZE));
            }
            return page;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMessageJDO> page) {
            // A screen that is closing is left as it is.
            if (isFinishing()) {
                return;
            }
            if (initial) {
                messages.clear();
            }
            for (ChatMessageJDO message : page) {
                // Senders not yet cached are looked up once in the socket manager's cache. Unknown
                // senders stay out of the cache.
                if (message.getSenderId() != null && !entityCache.containsKey(message.getSenderId())) {
                    EntityJDO sender = SocketManager.cachedEntities.get(message.getSenderId());
                    if (sender != null) {
                        entityCache.put(sender.getID(), sender);
                    }
                }
                // Messages the list already holds (by the class's equals) are skipped, so
                // overlapping pages and broadcasts do not duplicate rows.
                if (!messages.contains(message)) {
                    messages.add(message);
                }
            }
            // A first load can page further if it found anything. An older page can page further
            // only if it was full.
            canLoadMore = before == null ? !page.isEmpty() : page.size() >= PAGE_SIZE;
            isLoadingMore = false;
            setLoadMoreVisible(ChatActivity.this, false);
            refreshMessageList();
            updateEmptyView();
            if (initial && pendingReminderId != null) {
                // The reminder from the launch extra is brought forward once, after the first page
                // exists to anchor it.
                new ReminderTask(pendingReminderId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                pendingReminderId = null;
            }
        }
    }

    /** Stores the server's messages of this conversation between start and end (0 = open). */
    void fetchFromServer(long start, long end) {
        // Runs on a background thread from the load and sync tasks. Results go only to the store;
        // callers read them back from there.
        try {
            HttpHelper response = ApiRequests.getTeleportMessages(prefs.getString("fullAuth_accessToken", ""),
                    prefs.getString("account_id", ""), chatId, start, end, String.valueOf(PAGE_SIZE));
            if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {
                JSONObject body = new JSONObject(response.getResponseData());
                JSONArray list = null;
                // The server's list can arrive as data, as data.messages or as a top-level
                // messages array.
                if (body.has("data")) {
                    Object data = body.get("data");
                    if (data instanceof JSONArray) {
                        list = (JSONArray) data;
                    } else if (data instanceof JSONObject && ((JSONObject) data).has("messages")) {
                        list = ((JSONObject) data).getJSONArray("messages");
                    }
                } else if (body.has("messages")) {
                    list = body.getJSONArray("messages");
                }
                if (list != null && list.length() > 0) {
                    SyncDataParser.saveChatMessages(context, list);
                }
            }
        } catch (Exception e) {
            // Failures are reported and swallowed, so callers continue with whatever the store
            // holds.
            SentryReporter.SentryEvents.captureException(e);
        }
    }

    /**
     * Writes messages to the store (status changes, resends) and, with since set, pulls the
     * newer server messages and reloads the list.
     */
    class SyncMessagesTask extends AsyncTask<Void, Void, Void> {
        final ArrayList<ChatMessageJDO> toStore;
        final Long since;
        long newest;

        SyncMessagesTask(ArrayList<ChatMessageJDO> toStore, Long since) {
            this.toStore = toStore;
            this.since = since;
        }

        @Override
        protected void onPreExecute() {
            if (since != null) {
                // Computed on the UI thread, where messages is changed. With since 0 and a newest
                // message dated 5000, the fetch starts at 5000.
                newest = messages.isEmpty() ? since : Math.max(since, messages.get(0).getDateAdded());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ChatMessageDao dao = new ChatMessageDao(context);
            if (toStore != null && !toStore.isEmpty()) {
                // Messages passed in are written to the store before any fetch.
                dao.insertMessages(toStore);
            }
            if (since != null && MobileHelper2.isNetworkAvailable(context)) {
                fetchFromServer(newest, 0L);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (since != null && !isFinishing()) {
                // The reload uses lastSync 0, so a short page fetches from the beginning of time.
                new LoadMessagesTask(chatId, null, 0L, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /** Starts the uploader again for every failed file message. */
    class RetryUploadTask extends AsyncTask<Void, Void, ArrayList<String>> {
        final ArrayList<String> links = new ArrayList<>();
        final ArrayList<ChatMessageJDO> changed = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Reads messages on the UI thread. Entries whose position is now past the end of the
            // list are skipped.
            for (Map.Entry<Integer, Map<String, Long>> entry : failedUploads.entrySet()) {
                int position = entry.getKey();
                if (position >= 0 && position < messages.size()) {
                    ChatMessageJDO message = messages.get(position);
                    // The row shows pending at once. The same objects are then written to the
                    // store in the background.
                    message.setDeliveryStatus("pending");
                    changed.add(message);
                    FileTransferMessageJDO file = parseFileMessage(message);
                    // Links are deduplicated, so a file shared by several failed rows is uploaded
                    // once.
                    if (file.getDownloadLink() != null && !links.contains(file.getDownloadLink())) {
                        links.add(file.getDownloadLink());
                    }
                }
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            new ChatMessageDao(context).insertMessages(changed);
            return links;
        }

        @Override
        protected void onPostExecute(ArrayList<String> links) {
            refreshMessageList();
            pendingFileLinks.clear();
            pendingFileLinks.addAll(links);
            // The map goes out as it is, including any positions that were skipped above.
            sendFailedUploads(failedUploads, links, "");
        }
    }

    /** Deletes a message: over the socket when connected, else by the REST call; then locally. */
    class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {
        final ChatMessageJDO message;

        DeleteMessageTask(ChatMessageJDO message) {
            this.message = message;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(message.getMessageID());
                // A single REST call with a one-id list. A 200 or 204 also removes the store copy,
                // and any other outcome leaves both the store and the list unchanged.
                HttpHelper response = ApiRequests.deleteMessages(prefs.getString("fullAuth_accessToken", ""), prefs.getString("account_id", ""), ids);
                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 204) {
                    ChatMessageDao dao = new ChatMessageDao(context);
                    dao.deleteMessage(message.getMessageID());
                    return true;
                }
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            if (deleted) {
                removeMessageById(message.getMessageID());
                // The in-flight entry for the deleted message is dropped too.
                valueMap.remove(message.getMessageID());
            } else {
                CallDialogs.showToast(context, "Unable to delete the message");
            }
        }
    }

    /** Sends an edited message over the socket and stores it. */
    class UpdateMessageTask extends AsyncTask<Void, Void, Boolean> {
        final ChatMessageJDO message;

        UpdateMessageTask(ChatMessageJDO message) {
            this.message = message;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The second argument marks the payload as an edit of an existing message. The
                // full JSON is kept in valueMap under the message id before it is sent.
                String json = new ChatPayloadBuilder(context).buildMessageJson(message, true, "chat", currentEntity, null, null);
                valueMap.put(message.getMessageID(), json);
                SocketManager.getInstance(context).send(json, true);
                ArrayList<ChatMessageJDO> list = new ArrayList<>();
                list.add(message);
                // The edited message is stored only after the socket send returns without an
                // exception.
                new ChatMessageDao(context).insertMessages(list);
                return true;
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            // Found by identity, so the row is redrawn even when the send failed.
            int index = messages.indexOf(message);
            if (index >= 0) {
                messageAdapter.notifyItemChanged(index);
            }
            pendingMessage = null;
            if (!sent) {
                CallDialogs.showToast(context, "Unable to update the message");
            }
        }
    }

    /** Deletes the shown reminder on the server; the panel moves on through the observer. */
    class DeleteReminderTask extends AsyncTask<Void, Void, Boolean> {
        final String reminderId;

        DeleteReminderTask(String reminderId) {
            this.reminderId = reminderId;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HttpHelper response = ApiRequests.deleteAppointment(reminderId, prefs.getString("fullAuth_accessToken", ""));
                // Only 200 or 204 counts as deleted.
                return response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 204;
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            if (!deleted) {
                CallDialogs.showToast(context, "Unable to delete the reminder");
                return;
            }
            ReminderJDO removed = null;
            for (ReminderJDO r : reminders) {
                if (r.getId().equalsIgnoreCase(reminderId)) {
                    removed = r;
                    break;
                }
            }
            if (removed != null) {
                // Calls the same observer that reminder live data uses, so the panel updates the
                // same way whether the removal comes from here or from the helper.
                new ReminderRemovalObserver(ChatActivity.this).onChanged(removed);
            }
        }
    }

    /**
     * Loads one reminder by id. openDialog opens the reminder dialog to edit it; otherwise it is
     * brought forward on the panel.
     */
    class ReminderTask extends AsyncTask<Void, Void, ReminderJDO> {
        final String reminderId;
        final boolean openDialog;

        ReminderTask(String reminderId, boolean openDialog) {
            this.reminderId = reminderId;
            this.openDialog = openDialog;
        }

        @Override
        protected ReminderJDO doInBackground(Void... voids) {
            try {
                HttpHelper response = ApiRequests.getReminder(reminderId, prefs.getString("fullAuth_accessToken", ""));
                if (response.getResponseStatusCode() == 200) {
                    JSONObject body = new JSONObject(response.getResponseData());
                    // The reminder can be nested under data and then reminder; each missing level
                    // falls back to the level above.
                    JSONObject data = body.has("data") ? body.getJSONObject("data") : body;
                    JSONObject object = data.has("reminder") ? data.getJSONObject("reminder") : data;
                    // Unknown JSON fields are ignored instead of failing the read.
                    return reminderMapper().readValue(object.toString(), ReminderJDO.class);
                }
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ReminderJDO r) {
            if (r == null || isFinishing()) {
                return;
            }
            if (openDialog) {
                ChatMessageJDO message = null;
                for (ChatMessageJDO m : messages) {
                    // Finds the message whose meta points at this reminder id. If none is loaded,
                    // no dialog opens, but the reminder field is still replaced.
                    if (reminderId.equals(getReminderText(messages.indexOf(m)))) {
                        message = m;
                        break;
                    }
                }
                reminder = r;
                if (message != null) {
                    new ReminderDialog(ChatActivity.this, message, r, isPreviewMode, currentEntity, false, ChatActivity.this, true)
                            .show(getSupportFragmentManager(), "");
                }
                return;
            }
            int index = -1;
            for (int i = 0; i < reminders.size(); i++) {
                if (reminders.get(i).getId().equalsIgnoreCase(r.getId())) {
                    index = i;
                    break;
                }
            }
            // A reminder not in the list yet is put first and shown.
            if (index < 0) {
                reminders.add(0, r);
                index = 0;
            }
            bindReminderAt(ChatActivity.this, reminders.get(index), index);
        }
    }

    /** The pending reminders of this conversation, shown on the panel. */
    class ReminderListTask extends AsyncTask<Void, Void, List<ReminderJDO>> {
        @Override
        protected List<ReminderJDO> doInBackground(Void... voids) {
            try {
                HttpHelper response = ApiRequests.getAccountMessages(prefs.getString("fullAuth_accessToken", ""),
                        prefs.getString("account_id", ""), MessageFilter.PENDING,
                        currentEntity.getType() == EntityJDO.EntityType.CONTACT ? "direct" : "stream", currentEntity.getID());
                if (response.getResponseStatusCode() == 200) {
                    // Any missing field or failed read goes to the catch and returns null, which
                    // leaves the panel as it was.
                    JSONObject data = new JSONObject(response.getResponseData()).getJSONObject("data");
                    return reminderMapper().readValue(data.getJSONArray("reminders").toString(),
                            new com.fasterxml.jackson.core.type.TypeReference<List<ReminderJDO>>() {
                            });
                }
            } catch (Exception e) {
                SentryReporter.SentryEvents.captureException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ReminderJDO> list) {
            if (list == null || isFinishing()) {
                return;
            }
            reminders.clear();
            reminders.addAll(list);
            if (reminders.isEmpty()) {
                reminderBinding.getRoot().setVisibility(View.GONE);
                return;
            }
            // Clamped to the new size: index 3 with two reminders becomes 1.
            reminderIndex = Math.min(reminderIndex, reminders.size() - 1);
            nextReminderIndex = (reminderIndex + 1) % reminders.size();
            bindReminderAt(ChatActivity.this, reminders.get(reminderIndex), reminderIndex);
        }
    }

    /** Marks messages read towards the server and in the store. */
    class MarkReadTask extends AsyncTask<Void, Void, Void> {
        final ArrayList<String> messageIds;

        MarkReadTask(ArrayList<String> messageIds) {
            this.messageIds = messageIds;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ChatMessageDao dao = new ChatMessageDao(context);
            String token = prefs.getString("fullAuth_accessToken", "");
            for (String id : messageIds) {
                // The store is marked first. A failed server call is reported and the loop moves
                // on, so the other ids are still marked.
                dao.updateDeliveryStatus(id, "read");
                try {
                    ApiRequests.markAsRead(token, id);
                } catch (Exception e) {
                    SentryReporter.SentryEvents.captureException(e);
                }
            }
            return null;
        }
    }

    static ObjectMapper reminderMapper() {
        // A new mapper for each read, set to ignore fields that ReminderJDO does not declare.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    // endregion
}
