/*
 * Composes and posts a feed update made of typed text, @mentions picked from a contact popup, and
 * up to five images from the camera, the system picker or a strip of recent gallery images. The
 * text watcher finds the '@word' before the cursor and filterMentions fills the popup, while
 * selectMention rewrites the text and records each display name in mentionMap with its tagged form
 * and the user id in mentionedUserIds. Chosen images collect in selectedImagePaths, which
 * refreshSelectedImages shows in a horizontal strip. For text alone, submitPost runs
 * FeedSubmitTask directly. With images, it first starts FileUploaderService behind a progress
 * dialog held in uploadHolder, and uploadReceiver turns the service's progress, cancel and
 * completion broadcasts into dialog updates or a FeedSubmitTask carrying the uploaded file list.
 * On success the created FeedJDO is handed back to the caller and the screen finishes.
 */
package com.dalsanix.anywhereworks.activity;

import app.listeners.PostFeedItemClickListener;

import app.adapter.AttachmentAdapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import app.collab.AppSettings;

import app.chat.MessageFormatter;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.AnalyticsTracker;
import app.chat.FileProviderHelper;
import app.chat.FileShareService;
import app.chat.PermissionHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.UserAnalytics;
import config.ApiEndpoints;
import app.image.GlideOptions;
import app.adapter.EntityAdapter;
import app.adapter.ImageGridAdapter;
import app.listeners.ActivityCallbackListener;
import app.listeners.ActivityClickListener;
import app.listeners.ClickActionRouter;
import app.listeners.ContextMenuClickListener;
import app.listeners.DispatchClickListener;
import app.listeners.ActionClickListener;
import app.listeners.NavigationClickListener;
import app.listeners.ToolbarClickListener;
import recycler.ImageItemCallback;
import recycler.RecyclerTouchListener;
import app.tasks.ActivityIntentRunnable;
import upload.UploadProgressHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed creation screen with @mention autocomplete, image attachments (up to 5),
 * camera/gallery upload via {@link FileUploaderService}, and conversion of mentions
 * to their tagged form. Uploads are tracked via broadcast receiver with progress dialog.
 */
public class PostFeedActivity extends AppCompatActivity {
    /**
     * Strip of chosen images. Its visibility is switched by the keyboard layout listener, the
     * mention popup, the attachment panel and removal of the last image, so any new panel or popup
     * must hide and restore it the same way.
     */
    private RecyclerView selectedImagesRecycler;
    private ImageGridAdapter selectedImagesAdapter;
    public static final int DEFAULT_FLAGS = 0;
    private GBoardEditText messageInput;
    private SharedPreferences prefs;
    private LatoTextView userNameText;
    private LatoTextView statusText;
    private View statusIndicator;
    /**
     * Set by fileHelper.createCameraImagePath just before the camera is started. onActivityResult
     * reads it back for request code 1006, so it must survive until the camera returns; it stays
     * empty until the camera is first launched.
     */
    private String cameraFilePath = "";
    /**
     * Raw list of EntityJDO contacts loaded from AppSettings in onCreate; filterMentions casts it
     * to ArrayList<EntityJDO> and compares its size with the filtered result to pick the popup
     * header.
     */
    private ArrayList contacts = new ArrayList();
    private EntityAdapter mentionAdapter;
    private AppCompatImageView attachButton;
    private AppCompatImageView galleryButton;
    private AppCompatImageView sendButton;
    private LinearLayout mentionPopup;
    private ListView mentionList;
    private LatoTextView mentionHeaderText;
    /**
     * The same list object is handed once to EntityAdapter, so filterMentions clears and refills
     * it in place rather than replacing it. selectMention reads the clicked entry from it by list
     * position, so its order must match the popup rows.
     */
    private ArrayList filteredContacts = new ArrayList();
    /**
     * URI or path strings of the images to attach. Camera shots are stored as file URIs, picker
     * results as the URIs the picker returned, and gallery strip taps as the gallery paths. The
     * same list is shown by selectedImagesAdapter and passed to FileUploaderService.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<>();
    private RelativeLayout attachmentPanel;
    private RelativeLayout fileOptionLayout;
    private LatoTextView cameraOptionText;
    private LatoTextView galleryOptionText;
    private HashMap trackingParams;
    private AnalyticsTracker analytics;
    private RecyclerView galleryRecycler;
    private AttachmentAdapter galleryAdapter;
    private ImageView profileImage;
    /**
     * Becomes true only when GalleryLoadTask finds at least one image. While false, a granted
     * gallery permission (request 1003) starts another load instead of just toggling the panel.
     */
    private boolean galleryLoaded = false;
    private ArrayList<String> galleryImagePaths = new ArrayList<>();
    private PostFeedActivity activityContext;
    private UserAnalytics eventTracker;
    private LatoTextView galleryLabel;
    private int mentionEnd = -1;
    private int mentionStart = -1;
    private FileProviderHelper fileHelper;
    private PermissionHelper permissionChecker;
    private ObjectMapper objectMapper;
    private View rootView;
    /**
     * Set by submitPost to a PostFeedDialogCallback before the upload service starts.
     * uploadReceiver and FeedSubmitTask cast it back to reach the progress dialog, its status text
     * and the owning activity.
     */
    private UploadProgressHolder uploadHolder;
    private HashMap<String, String> mentionMap = new HashMap<>();
    /**
     * Ids of mentioned users, sent as "mentionedUsers". Ids are added on selection and removed at
     * send time when their display name no longer occurs in the text. Because it is a set, picking
     * the same user twice keeps one id.
     */
    private HashSet mentionedUserIds = new HashSet();


    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // Views are bound and helpers built before any listener is installed, because the watcher,
        // layout listener and startup extras all use them. The upload receiver is registered last
        // and unregistered in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_feed);
        messageInput = findViewById(R.id.askQuestionEt);
        profileImage = findViewById(R.id.profileImage);
        statusText=findViewById(R.id.statusTV);
        userNameText = findViewById(R.id.askNameTxt);
        statusIndicator = findViewById(R.id.indicator);
        attachButton = findViewById(R.id.btn_attach);
        galleryButton = findViewById(R.id.openGalleryIV);
        sendButton = findViewById(R.id.sendBtn);

        mentionList = findViewById(R.id.mentionList);
        mentionHeaderText = findViewById(R.id.mentionHeaderText);
        mentionPopup = findViewById(R.id.mentionPopup);
        attachmentPanel = findViewById(R.id.menu);
        fileOptionLayout = findViewById(R.id.uploadFileOpt);


        cameraOptionText = findViewById(R.id.uploadCameraTxt);
        galleryOptionText = findViewById(R.id.uploadGalleryTxt);

        galleryRecycler = findViewById(R.id.uploadRV);
        selectedImagesRecycler = findViewById(R.id.selectedImagesRecycler);
        galleryLabel = findViewById(R.id.fromGalleryTV);
        rootView = findViewById(R.id.feedRootView);
        activityContext = this;
        fileHelper = new FileProviderHelper(this);
        eventTracker = new UserAnalytics(this);
        permissionChecker = new PermissionHelper(this);
        objectMapper = new ObjectMapper();
        analytics = AnalyticsTracker.getInstance(activityContext);
        prefs = new PreferenceStore(activityContext).getPreferences();
        trackingParams = new UserAnalytics(activityContext).getUserDetails();
        getWindow().setStatusBarColor(Color.parseColor("#6604040f"));

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher reads the whole current text from messageInput rather than the
                // changed range, so every edit re-evaluates the word before the cursor.
                // Whitespace-only text takes the else branch.
                String currentText = messageInput.getText().toString();
                if (currentText.trim().length() > 0) {
                    mentionEnd = messageInput.getSelectionEnd();
                    // A cursor reported at 0 is treated as the end of the text. For "hi @jo" with
                    // the cursor after "o", mentionEnd is 6 and textBeforeCursor is "hi @jo".
                    mentionEnd = mentionEnd == 0 ? currentText.length() : mentionEnd;
                    CharSequence textBeforeCursor = messageInput.getText().toString().substring(0, mentionEnd);
                    int lastSpaceIndex = textBeforeCursor.toString().lastIndexOf(" ");
                    // Text containing '<' is taken as pasted tagged content.
                    // MessageFormatter.extractMentionsJson returns the mapping under
                    // "copied_user_map" and the display text under "copied_string". The mapping is
                    // merged into mentionMap, and the text is replaced only when the mapping has
                    // entries. Only JSONException is caught here.
                    if (textBeforeCursor.toString().contains("<")) {
                        Object formatter = MessageFormatter.emoticonIcons;
                        JSONObject storedJson = MessageFormatter.extractMentionsJson(textBeforeCursor.toString());
                        if (storedJson != null) {
                            try {
                                HashMap emoticonData = (HashMap) storedJson.get("copied_user_map");
                                mentionMap.putAll(emoticonData);
                                String string = storedJson.getString("copied_string");
                                if (!emoticonData.isEmpty()) {
                                    messageInput.setText(string);
                                }
                                // The cursor is moved to the end of the copied string even when
                                // the text was not replaced, so this relies on the copied string
                                // being no longer than the current text.
                                messageInput.setSelection(string.length());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (lastSpaceIndex >= 0 || !textBeforeCursor.toString().contains(" ")) {
                        // The segment is the word just before the cursor: the text after the last
                        // space, or the whole prefix when there is no space. For "hi @jo" the last
                        // space is at 2, so the segment is "@jo".
                        String segment = textBeforeCursor.toString().substring(lastSpaceIndex >= 0 ? lastSpaceIndex + 1 : 0);
                        // Only a word that starts with '@' opens the popup. "a@b" contains '@' but
                        // does not start with it, so it falls to the else branch and hides the
                        // popup.
                        if (!segment.contains("@")) {
                            segment = "";
                        }
                        if (segment.startsWith("@")) {
                            // The last '@' before the cursor marks the mention start. For "hi @jo"
                            // mentionStart is 3, and the query passed to filterMentions is the
                            // text from 4 to 6, "jo".
                            mentionStart = textBeforeCursor.toString().lastIndexOf("@");
                            if (mentionStart >= 0 && mentionEnd >= mentionStart) {
                                filterMentions(messageInput.getText().toString().substring(mentionStart + 1, mentionEnd).trim());
                            }
                        } else {
                            // Leaving a mention word closes the popup and brings back the image
                            // strip, but only when images are selected.
                            mentionPopup.setVisibility(View.GONE);
                            if (selectedImagePaths.size() > 0) {
                                selectedImagesRecycler.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The send icon shows the focused drawable whenever the text has
                    // non-whitespace content, and the plain drawable otherwise.
                    sendButton.setImageResource(R.drawable.send_icon_focused);
                } else {
                    // Emptying the input forgets every recorded mention mapping, so previously
                    // picked mentions stop being converted. mentionedUserIds is not cleared here;
                    // submitPost and FeedSubmitTask prune it against the text at send time.
                    mentionMap.clear();
                    sendButton.setImageResource(R.drawable.send_icon);
                    mentionPopup.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Detects the soft keyboard from layout size. If the visible frame is shorter than the
        // root view by more than a quarter of the root height, the keyboard is assumed open and
        // the strip is hidden. For example, a 2000 px root with a 1400 px frame gives 600 > 500,
        // so the strip is hidden.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.height();
                if (keypadHeight > screenHeight * 0.25) {
                    selectedImagesRecycler.setVisibility(View.GONE);
                } else if (attachmentPanel.getVisibility() == View.VISIBLE) {
                    selectedImagesRecycler.setVisibility(View.GONE);
                } else {
                    // With no keyboard and the panel closed, the strip is set visible even when no
                    // image is selected; an empty strip then shows nothing.
                    selectedImagesRecycler.setVisibility(View.VISIBLE);
                }
            }
        });

        messageInput.setOnClickListener(new ActivityClickListener(this, 11));
        attachButton.setOnClickListener(new DispatchClickListener(this, 11));
        galleryButton.setOnClickListener(new ContextMenuClickListener(this, 8));
        cameraOptionText.setOnClickListener(new ActionClickListener(this, 5));
        fileOptionLayout.setOnClickListener(new ClickActionRouter(this, 8));
        galleryOptionText.setOnClickListener(new NavigationClickListener(this, 11));
        sendButton.setOnClickListener(new ToolbarClickListener(this, 13));

        mentionList.setOnItemClickListener(new PostFeedItemClickListener(this, 0));
        // Missing first or last names default to empty strings, so the label can be just a single
        // space.
        userNameText.setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));
        GlideOptions option = GlideOptions.create().withTransform().placeholder(R.drawable.face_avatar_720).error(R.drawable.face_avatar_720);
        // Glide loads the stored photo_id. The avatar drawable is used both while loading and when
        // loading fails, including when no photo_id is stored.
        Glide.with(activityContext).load(prefs.getString("photo_id", "")).apply(option).into(profileImage);

        Intent intent = getIntent();
        // Contacts and saved gallery paths must be loaded before refreshGalleryView, which builds
        // the gallery strip only when the path list is non-empty.
        contacts = AppSettings.getEntityList();
        galleryImagePaths = AppSettings.getSavedImagePaths();
        statusText.setText(intent.getStringExtra("user_status"));
        // When the caller passes no indicator resource, the online avatar drawable is used.
        statusIndicator.setBackgroundResource(intent.getIntExtra("status_indicator", R.drawable.avatar_online_main));
        refreshGalleryView();

        // Two optional startup modes. "show_attachments" opens the panel at once. Otherwise
        // "show_mention_layout" seeds the input with "@" and sets the mention range to 0..1;
        // filterMentions("") then matches every contact, because every name contains the empty
        // string, so the header reads "Contacts".
        if (intent.getBooleanExtra("show_attachments", false)) {
            toggleAttachmentsPanel();
        } else if (intent.getBooleanExtra("show_mention_layout", false)) {
            messageInput.setText("@");
            mentionStart = 0;
            mentionEnd = 1;
            filterMentions("");
        }

        new Handler().postDelayed(new ActivityIntentRunnable(3, this, intent), 500);
        messageInput.requestFocus();
        IntentFilter intentFilter = new IntentFilter();
        // These three actions are the ones uploadReceiver switches on; an action added here needs
        // a matching case there.
        intentFilter.addAction("action_aw_file_upload_progress_update");
        intentFilter.addAction("action_aw_file_upload_completed");
        intentFilter.addAction("action_upload_cancelled");
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(uploadReceiver, intentFilter);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration at the end of onCreate, so broadcasts
        // stop reaching the receiver after the activity is destroyed.
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(uploadReceiver);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int index = 0;
        switch (requestCode) {
            // Camera permission requested by launchCamera. Any denial shows the rationale for the
            // first requested permission and stops. Once every permission is granted, the camera
            // capture starts with result code 1006, the same step launchCamera takes when
            // permission is already held.
            case 1004:
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        permissionChecker.showPermissionRationale(permissions[0]);
                        return;
                    }
                }
                cameraFilePath = fileHelper.createCameraImagePath(1006);
                break;
            case 1005:
                int length = grantResults.length;
                while (index < length) {
                    // Every result is compared with -1, the value of
                    // PackageManager.PERMISSION_DENIED. Unlike the other cases, a denial here
                    // returns without showing a rationale. When all are granted, a picker for any
                    // file type is opened with result code 1007.
                    if (grantResults[index] != -1) { index++; } else { return; }  }
                Intent filePicker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                filePicker.setType("*/*");
                filePicker.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(filePicker, "Select a File to Upload"), 1007);
                } catch (ActivityNotFoundException e) {
                    CallDialogs.showToast(activityContext, "Unable to upload");
                }
                break;
            // Gallery permission requested by openFilePicker or loadGalleryImages. Once granted,
            // this loads the recent gallery images and opens the panel after loading, or only
            // toggles the panel if they were already loaded; it does not open the system picker.
            case 1003:
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        permissionChecker.showPermissionRationale(permissions[0]);
                        return;
                    }
                }
                if (!galleryLoaded) {
                    new GalleryLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    toggleAttachmentsPanel();
                    return;
                }
                break;
            }
    }

    public static void closeScreen(PostFeedActivity feedActivity) {
        // The keyboard is hidden only while the input is attached to a window, because
        // hideSoftInputFromWindow needs its window token. The screen then finishes with the same
        // vertical slide used by back press and a successful post.
        if (feedActivity.messageInput.getWindowToken() != null) {
            ((InputMethodManager) feedActivity.activityContext.getSystemService("input_method")).hideSoftInputFromWindow(feedActivity.messageInput.getWindowToken(), 0);
        }
        feedActivity.finish();
        feedActivity.overridePendingTransition(R.anim.vertical_slide_in, R.anim.vertical_slide_out);
    }

    static void clearSelectedImages(PostFeedActivity feedActivity) {
        // Only reached after an upload-backed post succeeds. Images were selected then, and
        // refreshSelectedImages had already created selectedImagesAdapter. Clearing the text also
        // fires the watcher's blank branch, which empties mentionMap.
        feedActivity.selectedImagePaths.clear();
        feedActivity.selectedImagesAdapter.notifyDataSetChanged();
        feedActivity.messageInput.setText("");
    }

    static void logPhotoAttached(PostFeedActivity feedActivity, boolean status) {
        // Sends an analytics event labelled "Photo Attached" with "Success" when status is true
        // and "Failure" otherwise.
        feedActivity.analytics.sendEvent("Photo Attached", "Status", status ? "Success" : "Failure");
    }

    public static void hideAttachmentsPanel(PostFeedActivity feedActivity) {
        // Closes the panel without toggling, so calling it when the panel is already closed does
        // not open it; the strip comes back only if images are selected.
        feedActivity.attachmentPanel.setVisibility(View.GONE);
        if (feedActivity.selectedImagePaths.size() > 0) {
            feedActivity.selectedImagesRecycler.setVisibility(View.VISIBLE);
        }
    }

    public static void launchCamera(PostFeedActivity feedActivity) {
        // The panel is toggled before the network check, so it changes state even when the camera
        // is not started. When requestPermission returns true the camera starts here; otherwise
        // the permission result (1004) starts it.
        feedActivity.toggleAttachmentsPanel();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) feedActivity.activityContext.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            CallDialogs.showToast(feedActivity.activityContext, "There is no internet connection");
            return;
        }
        if (feedActivity.permissionChecker.requestPermission(1004, "android.permission.CAMERA")) {
            feedActivity.eventTracker.logEvent("Camera Attachment", feedActivity.trackingParams);
            feedActivity.cameraFilePath = feedActivity.fileHelper.createCameraImagePath(1006);
        }
    }

    public static void insertMentionTrigger(PostFeedActivity feedActivity) {
        String initialText = feedActivity.messageInput.getText().toString();
        // Appends '@' unless the text already ends with one, so repeated taps never stack "@@".
        // The watcher then reacts to the new text as it does to typing.
        if (initialText.length() > 0) {
            if (!Character.toString(initialText.charAt(initialText.length() - 1)).equals("@")) {
                feedActivity.messageInput.append("@");
            } else {
                return;
            }
        } else {
            feedActivity.messageInput.append("@");
        }
    }

    public static void openGalleryPicker(PostFeedActivity feedActivity) {
        feedActivity.toggleAttachmentsPanel();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) feedActivity.activityContext.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            CallDialogs.showToast(feedActivity.activityContext,"There is no internet connection");
        } else if (Build.VERSION.SDK_INT >= 33) {
            feedActivity.openFilePicker("android.permission.READ_MEDIA_IMAGES");
        } else {
            feedActivity.openFilePicker("android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    public static void selectMention(PostFeedActivity feedActivity, int index) {
        // The index is a row of the popup, so it reads filteredContacts, the list the adapter
        // shows, not contacts. A null entry is ignored.
        EntityJDO user = (EntityJDO) feedActivity.filteredContacts.get(index);
        if (user != null) {
            feedActivity.mentionPopup.setVisibility(View.GONE);

            String text = feedActivity.messageInput.getText().toString();
            String mentionName = "@" + user.getName().trim();

            // The typed query is replaced with the full name. For "hi @jo" with mentionStart 3,
            // mentionEnd 6 and user "John", the text becomes "hi @John", and a trailing space is
            // added below.
            String updatedText = text.substring(0, feedActivity.mentionStart) +
                    mentionName +
                    text.substring(feedActivity.mentionEnd);
            // Collab entities get the "<@c:" prefix and others "<@", which is why the id
            // extraction in submitPost and FeedSubmitTask skips 4 or 2 characters.
            String prefix = user.getType() == EntityJDO.EntityType.COLLAB ? "<@c:" : "<@";
            feedActivity.mentionMap.put(mentionName, prefix +
                    user.getID() +
                    "|" +
                    user.getName().trim() +
                    ">");
            feedActivity.messageInput.setText(updatedText + " ");
            // The cursor is placed after the inserted name and its space: 3 + 5 + 1 = 9 in the "hi
            // @John " example.
            feedActivity.messageInput.setSelection(feedActivity.mentionStart + mentionName.length() + 1);
            feedActivity.mentionedUserIds.add(user.getID());
        }
    }

    /**
     * Handles the activity result from the camera and the system file picker.
     * Collects the captured or selected image URIs, adds them to the selected
     * images list, and refreshes the panel.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // selectedPaths aliases the field, so everything added below lands in selectedImagePaths
        // and is seen by selectedImagesAdapter.
        ArrayList<String> selectedPaths = selectedImagePaths;
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera or picker leaves the selected
        // images and the panel unchanged.
        if (resultCode == RESULT_OK) {
            // Camera result. The file at cameraFilePath is announced to the media scanner so it
            // appears in the device gallery, and its file URI string is added to the selection.
            if (requestCode == 1006) {
                File cameraFile = new File(cameraFilePath);
                ArrayList listFiles = new ArrayList();
                listFiles.add(Uri.fromFile(cameraFile));
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                mediaScanIntent.setData(Uri.fromFile(new File(cameraFilePath)));
                activityContext.sendBroadcast(mediaScanIntent);
                selectedPaths.add(String.valueOf(Uri.fromFile(cameraFile)));
                refreshSelectedImages();
                // refreshSelectedImages already toggles the panel once when images exist, so the
                // panel flips twice here. A panel that was closed ends closed with the strip
                // shown.
                toggleAttachmentsPanel();
                AnalyticsTracker.getInstance(activityContext).sendEvent("Camera Attached", "Status", "");
            } else if (requestCode == 1008 || requestCode == 1007) {
                try {
                    // Collect selected URIs from data, clip data, and stream extras
                    ArrayList uriList = new ArrayList();

                    if (data.getData() != null) {
                        uriList.add(data.getData());
                    }

                    // Multiple selections come back as ClipData. Each item is read in its own try,
                    // so one unreadable item does not drop the rest. No duplicate check is made
                    // across the three URI sources.
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            try {
                                Uri uri = data.getClipData().getItemAt(i).getUri();
                                uriList.add(uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ArrayList streamUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (streamUris != null) {
                        uriList.addAll(streamUris);
                    }

                    ArrayList uriStrings = new ArrayList();
                    Iterator iterator = uriList.iterator();
                    while (iterator.hasNext()) {
                        uriStrings.add(((Uri) iterator.next()).toString());
                    }
                    // The URIs are stored as strings because selectedImagePaths and the upload
                    // intent extra both carry strings.
                    selectedPaths.addAll(uriStrings);
                    refreshSelectedImages();
                    toggleAttachmentsPanel();

                    UserAnalytics analytics = new UserAnalytics(activityContext);
                    HashMap userDetails = analytics.getUserDetails();
                    eventTracker.logEvent("File Picker In Chat", userDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallDialogs.showToast(activityContext, "Unsupported File");
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The vertical slide animation is applied after the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.vertical_slide_in, R.anim.vertical_slide_out);
    }

    /**
     * Filters the contacts list by the query string (case-insensitive match on name).
     * Updates the mention popup visibility, header text, and list adapter.
     */
    private void filterMentions(String query) {
        // Refills the shared filteredContacts list in place. Matching is a case-insensitive
        // substring test, so for contacts John, Joan and Mark the query "jo" keeps two entries and
        // the header reads "Matches". An empty query keeps all of them and reads "Contacts".
        ArrayList filtered = filteredContacts;
        filtered.clear();

        for (EntityJDO entity : (ArrayList<EntityJDO>) contacts) {
            if (entity.getName().toLowerCase().contains(query.toLowerCase())) {
                filtered.add(entity);
            }
        }

        if (filtered.size() == contacts.size()) {
            mentionHeaderText.setText("Contacts");
        } else {
            mentionHeaderText.setText("Matches");
        }

        if (filtered.size() > 0) {
            // The adapter is created on the first non-empty result and then reused. Because it
            // holds filteredContacts itself, notifyDataSetChanged and a new highlight query are
            // enough to refresh it.
            if (mentionAdapter != null) {
                mentionAdapter.setHighlightText(query);
                mentionAdapter.notifyDataSetChanged();
            } else {
                mentionAdapter = new EntityAdapter(activityContext, filtered);
                mentionAdapter.setHighlightText(query);
                mentionList.setAdapter(mentionAdapter);
            }
            mentionPopup.setVisibility(View.VISIBLE);
            selectedImagesRecycler.setVisibility(View.GONE);
        } else {
            // With no matches the popup closes and the image strip comes back if images are
            // selected.
            mentionPopup.setVisibility(View.GONE);
            if (selectedImagePaths.size() > 0) {
                selectedImagesRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openFilePicker(String permission) {
        // The picker opens here only when requestPermission returns true. Otherwise the permission
        // result for 1003 loads the in-app gallery instead, so the first tap without permission
        // does not show the system picker.
        if (permissionChecker.requestPermission(1003, permission)) {
            eventTracker.logEvent("Gallery Attachment", trackingParams);
            Intent photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            photoPickerIntent.addFlags(1);
            photoPickerIntent.setType("image/*");
            // Multiple selection is allowed, which is why onActivityResult also reads ClipData.
            photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Choose file picker"), 1008);
            } catch (ActivityNotFoundException e) {
                CallDialogs.showToast(activityContext, "Unable to upload");
            }
        }
    }

    private void refreshGalleryView() {
        // The gallery strip is built once, on the first call that has paths. Later calls only
        // notify the existing adapter, and with no paths the label and strip are hidden.
        RecyclerView.Adapter adapter = galleryAdapter;
        if (adapter == null)
        {
            if (galleryImagePaths.size() > 0) {
                galleryLabel.setVisibility(View.VISIBLE);
                galleryRecycler.setVisibility(View.VISIBLE);

                // A horizontal, non-reversed list is used for the recent gallery thumbnails.
                LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext, 0, false);
                galleryAdapter =  new AttachmentAdapter(activityContext, galleryImagePaths);
                galleryRecycler.setLayoutManager(layoutManager);
                galleryRecycler.setAdapter(galleryAdapter);

                galleryRecycler.addOnItemTouchListener(new RecyclerTouchListener(activityContext, galleryRecycler, new ImageItemCallback() {
                    @Override
                    public void onItemClick(final View view, final int position) {
                        // Tapping a thumbnail adds its path only once; a repeated tap shows a
                        // toast instead. After adding, the strip scrolls to the newest entry at
                        // the last index.
                        String imagePath = galleryImagePaths.get(position);
                        if (!selectedImagePaths.contains(imagePath)) {
                            selectedImagePaths.add(imagePath);
                            refreshSelectedImages();
                            selectedImagesRecycler.smoothScrollToPosition(selectedImagePaths.size() - 1);
                        } else {
                            CallDialogs.showToast(activityContext, "This image is selected already ");
                        }
                    }
                    @Override
                    public void onItemLongClick(final View view, final int position) {
                        // No-op
                    }
                }));
            } else {
                galleryLabel.setVisibility(View.GONE);
                galleryRecycler.setVisibility(View.GONE);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleAttachmentsPanel() {
        // Opening the panel hides the keyboard, the mention popup and the strip so they do not
        // overlap it. Closing restores the strip only when images are selected.
        if (attachmentPanel.getVisibility() == View.VISIBLE) {
            attachmentPanel.setVisibility(View.GONE);
            if (selectedImagePaths.size() > 0) {
                selectedImagesRecycler.setVisibility(View.VISIBLE);
            }
        } else {
            ChatHelper.hideKeyboard(this);
            attachmentPanel.setVisibility(View.VISIBLE);
            mentionPopup.setVisibility(View.GONE);
            selectedImagesRecycler.setVisibility(View.GONE);
        }
    }

    private void refreshSelectedImages() {
        // The adapter is created lazily on the first non-empty list, with a horizontal layout and
        // a touch listener whose callbacks do nothing. Later calls only notify it.
        ArrayList<String> imageUris = selectedImagePaths;
        if (selectedImagesAdapter != null) {
            selectedImagesAdapter.notifyDataSetChanged();
        } else if (imageUris.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext, 0, false);
            selectedImagesAdapter = new ImageGridAdapter(activityContext, imageUris, new ActivityCallbackListener(this, 2));
            selectedImagesRecycler.setLayoutManager(layoutManager);
            selectedImagesRecycler.setAdapter(selectedImagesAdapter);
            selectedImagesRecycler.addOnItemTouchListener(new RecyclerTouchListener(activityContext, selectedImagesRecycler, new NoOpItemClickListener()));
        }
        // Every call with a non-empty list also toggles the attachment panel, so callers that
        // toggle again end up flipping it twice.
        if (imageUris.size() > 0) {
            selectedImagesRecycler.setVisibility(View.VISIBLE);
            toggleAttachmentsPanel();
        } else {
            selectedImagesRecycler.setVisibility(View.GONE);
        }
    }

    public static void removeSelectedImage(PostFeedActivity feedActivity, int index) {
        ArrayList<String> paths = feedActivity.selectedImagePaths;
        // Removal is by value, so the first entry equal to the one at index is removed, and an
        // index outside the list throws. The strip hides when the last image is removed.
        if (paths.remove(paths.get(index)) && paths.size() == 0) {
            feedActivity.selectedImagesRecycler.setVisibility(View.GONE);
        }
        feedActivity.selectedImagesAdapter.notifyDataSetChanged();
    }

    public static void submitPost(PostFeedActivity feedActivity) {
        ArrayList<String> imagePaths = feedActivity.selectedImagePaths;
        // Nothing is sent while the trimmed text is empty, even when images are selected.
        String messageText = feedActivity.messageInput.getText().toString().trim();
        if (!messageText.equals("")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) feedActivity.activityContext.getSystemService("connectivity");
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Without an active connection the user gets a toast and neither the upload nor the
            // post request starts.
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                CallDialogs.showToast(feedActivity.activityContext, "There is no internet connection");
                return;
            }

            feedActivity.eventTracker.logEvent("Text Message", feedActivity.trackingParams);

            if (imagePaths.size() > 0) {
                HashMap<String, String> mentionUserIds = feedActivity.mentionMap;
                if (imagePaths.size() > 0) {
                    // Uploads are limited to five images; six or more show a toast and nothing is
                    // sent.
                    if (imagePaths.size() <= 5) {

                        for (int i = 0; i < imagePaths.size(); i++) {
                            boolean isJpeg = ((String) imagePaths.get(i)).contains("jpg");
                        }
                        Dialog dialog = new Dialog(feedActivity.activityContext);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.requestWindowFeature(1);
                        dialog.setContentView(R.layout.layout_upload_progress);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        TextView statusText = (TextView) dialog.findViewById(R.id.upload_status_tv);
                        // The counter starts at "(1/N)", for example "(1/3)" with three images,
                        // until the first progress broadcast replaces it.
                        statusText.setText("(" + 1 + "/" + imagePaths.size() + ")");
                        dialog.show();

                        PostFeedDialogCallback dialogCallback = new PostFeedDialogCallback(feedActivity, statusText, dialog);
                        // The holder must be set before the service starts, because uploadReceiver
                        // casts it to reach the dialog as soon as broadcasts arrive.
                        feedActivity.uploadHolder = dialogCallback;

                        Intent uploadIntent = new Intent(feedActivity.activityContext, FileUploaderService.class);
                        uploadIntent.putExtra("is_customer", false);
                        uploadIntent.putStringArrayListExtra("file_uris", imagePaths);
                        uploadIntent.putExtra("is_aw_file", "uploading_aw_file");
                        // The current user's type, in upper case, tells the upload service which
                        // profile is uploading.
                        String profileType = new ChatHelper().loadCurrentUser(feedActivity.prefs).getUserType().toString().toUpperCase();
                        uploadIntent.putExtra("profile_type", profileType);
                        String messageContent = feedActivity.messageInput.getText().toString();
                        String processedMessage = messageContent;
                        // A mention whose "@Name" no longer occurs leaves the text unchanged, so
                        // its id is dropped from mentionedUserIds. For "<@42|John>" the id read is
                        // "42", the text between the first two characters and '|' (for a collab's
                        // "<@c:42|Team>", between the first four and '|').
                        ArrayList<String> mentionKeys = new ArrayList<>(mentionUserIds.keySet());
                        // Longer display names are replaced first, so "@John Smith" is converted
                        // before "@John" could match its prefix. The same ordering is used in
                        // FeedSubmitTask.
                        mentionKeys.sort((a, b) -> b.length() - a.length());
                        for (String mentionKey : mentionKeys) {
                            String mentionValue = (String) mentionUserIds.get(mentionKey);
                            processedMessage = processedMessage.replaceAll(Pattern.quote(mentionKey), mentionValue);
                            if (messageContent.equals(processedMessage)) {
                                String userId = mentionValue.substring(mentionValue.startsWith("<@c:") ? 4 : 2, mentionValue.indexOf("|"));
                                feedActivity.mentionedUserIds.remove(userId);
                            }
                            messageContent = processedMessage;
                        }
                        uploadIntent.putExtra("file_upload_type", FileShareService.UploadType.ACCOUNT_ACCESS);
                        uploadIntent.putExtra("sender_name", feedActivity.prefs.getString("first_name", "") + " " + feedActivity.prefs.getString("last_name", ""));
                        // Upload progress, completion and cancellation come back as local
                        // broadcasts to uploadReceiver; completion triggers the actual feed post.
                        feedActivity.activityContext.startService(uploadIntent);
                        return;
                    }
                    CallDialogs.showToast(feedActivity.activityContext, "Maximum of 5 images can be uploaded to the feed");
                    return;
                }
                CallDialogs.showToast(feedActivity.activityContext, "Oops! Unable to upload images");
                return;
            }

            // A text-only update posts at once. Passing false makes the task show its own progress
            // dialog and skip attachment parsing.
            FeedSubmitTask feedSubmitTask = feedActivity.new FeedSubmitTask(false, null);
            feedSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public static void loadGalleryImages(PostFeedActivity feedActivity) {
        // On API level 33 or later READ_MEDIA_IMAGES is checked, and on earlier levels
        // WRITE_EXTERNAL_STORAGE. When permission is already held, the load runs without opening
        // the panel afterwards, because the panel is toggled right here. Otherwise the 1003
        // permission result loads the gallery and opens the panel after loading.
        if (Build.VERSION.SDK_INT >= 33 && feedActivity.permissionChecker.requestPermission(1003, "android.permission.READ_MEDIA_IMAGES")) {
            PostFeedActivity.GalleryLoadTask task = feedActivity.new GalleryLoadTask(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            feedActivity.toggleAttachmentsPanel();
        } else if (Build.VERSION.SDK_INT < 33 && feedActivity.permissionChecker.requestPermission(1003, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PostFeedActivity.GalleryLoadTask task = feedActivity.new GalleryLoadTask(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            feedActivity.toggleAttachmentsPanel();
        }
    }

    final class FeedSubmitTask extends AsyncTask {
        /**
         * fromUpload is true only when the task is started by the upload-completed broadcast. In
         * that case uploadedFileList carries the service's file list and the upload dialog, not
         * progressDialog, is on screen.
         */
        boolean fromUpload;
        FeedJDO createdFeed;
        Dialog progressDialog;
        String uploadedFileList;
        String feedContent;

        public FeedSubmitTask(boolean fromUpload, String uploadedFileList) {
            this.fromUpload = fromUpload;
            this.uploadedFileList = uploadedFileList;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // feedContent was read from the input in onPreExecute. Each display name is
                // swapped for its tagged form, so "hi @John " becomes "hi <@42|John> ". A key
                // whose replacement leaves the text unchanged has its id removed from
                // mentionedUserIds.
                String previousContent = this.feedContent;
                ArrayList<String> keys = new ArrayList<>(PostFeedActivity.this.mentionMap.keySet());
                keys.sort((a, b) -> b.length() - a.length());
                for (String key : keys) {
                    String value = PostFeedActivity.this.mentionMap.get(key);
                    this.feedContent = this.feedContent.replaceAll(Pattern.quote(key), value);
                    if (previousContent.equals(this.feedContent)) {
                        String userId = value.substring(value.startsWith("<@c:") ? 4 : 2, value.indexOf("|"));
                        PostFeedActivity.this.mentionedUserIds.remove(userId);
                    }
                    previousContent = this.feedContent;
                }
                HashMap requestData = new HashMap();
                // The id set itself is put into the request map, so any id removed above is
                // already gone when it is serialized.
                requestData.put("mentionedUsers", PostFeedActivity.this.mentionedUserIds);
                requestData.put("content", this.feedContent.trim());

                if (this.fromUpload) {
                    // The service's file list is parsed into attachment links. An empty list ends
                    // the task: the dialog is dismissed, the strip is restored, a failed photo
                    // attach is logged and FALSE is returned, and onPostExecute then runs its
                    // failure branch as well.
                    ArrayList uploadedAttachments = PostFeedActivity.this.objectMapper.readValue(this.uploadedFileList, new AttachmentLinksTypeRef());
                    if (uploadedAttachments.size() <= 0) {
                        PostFeedDialogCallback dialogCallback = (PostFeedDialogCallback) PostFeedActivity.this.uploadHolder;
                        dialogCallback.dialog.dismiss();
                        PostFeedActivity feedActivity = dialogCallback.postFeedActivity;
                        if (feedActivity.selectedImagePaths.size() > 0) {
                            feedActivity.selectedImagesRecycler.setVisibility(View.VISIBLE);
                        }
                        logPhotoAttached(feedActivity, false);
                        return Boolean.FALSE;
                    }
                    requestData.put("attachmentLinks", uploadedAttachments);
                }
                requestData.put("apiKey", "YOUR_API_KEY");
                requestData.put("type", "update");
                // The stored access token is sent as a Bearer token; a missing token yields an
                // empty one.
                String authToken = PostFeedActivity.this.prefs.getString("fullAuth_accessToken", "");
                String payload = PostFeedActivity.this.objectMapper.writeValueAsString(requestData);
                HttpHelper request = new HttpHelper();
                HashMap<String, String> authHeaders = new HashMap();
                authHeaders.put("Authorization", "Bearer " + authToken);
                authHeaders.put("Content-Type", "application/json");
                request.setURL(ApiEndpoints.updateFeedUrl);
                request.setHeaders(authHeaders);
                request.setContentType("application/json");
                request.setRequestMethod(HttpMethod.POST);
                request.setPayload(payload);
                HttpHelper response = HttpRequestHelper.sendRequest(request);
                // Only a 200 or 201 response whose JSON has "ok" set to true counts as success;
                // data.feed is then mapped into the FeedJDO returned to the caller. Any other
                // status or a false "ok" returns FALSE.
                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                    JSONObject responseJson = new JSONObject(response.getResponseData());
                    boolean success = responseJson.getBoolean("ok");
                    if (success) {
                        String feedDataStr = responseJson.getJSONObject("data").get("feed").toString();
                        this.createdFeed = PostFeedActivity.this.objectMapper.readValue(feedDataStr, FeedJDO.class);
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            } catch (Exception e) {
                int i = SentryReporter.defaultCode;
                // Any exception, whether from JSON parsing, the HTTP call or the mapping, is
                // reported through SentryReporter and turned into a failed result.
                SentryReporter.SentryEvents.captureException(e);
                e.printStackTrace();
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean isSuccess = (Boolean) result;
            super.onPostExecute(isSuccess);
            // progressDialog exists only for text-only posts; upload-backed posts close the upload
            // dialog held in uploadHolder instead.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            if (isSuccess) {
                PostFeedActivity.this.analytics.sendEvent("Feed Submitted", "Success", "");
                CallDialogs.showToast(PostFeedActivity.this.activityContext, "Status shared successfully");
                if (this.fromUpload && PostFeedActivity.this.uploadHolder != null) {
                    PostFeedDialogCallback dialogCallback = (PostFeedDialogCallback) PostFeedActivity.this.uploadHolder;
                    dialogCallback.dialog.dismiss();
                    PostFeedActivity feedActivity = dialogCallback.postFeedActivity;
                    clearSelectedImages(feedActivity);
                    logPhotoAttached(feedActivity, true);
                } else {
                    // Clearing the input also fires the watcher's blank branch, which empties
                    // mentionMap.
                    PostFeedActivity.this.messageInput.setText("");
                }
                // The new feed goes back to the caller as RESULT_OK under "new_feed_details".
                Intent resultIntent = new Intent();
                resultIntent.putExtra("new_feed_details", this.createdFeed);
                PostFeedActivity.this.setResult(RESULT_OK, resultIntent);
                PostFeedActivity.this.finish();
                PostFeedActivity.this.overridePendingTransition(R.anim.vertical_slide_in, R.anim.vertical_slide_out);
            } else {
                PostFeedActivity.this.analytics.sendEvent("Feed Submitted", "Failure", "");
                CallDialogs.showToast(PostFeedActivity.this.activityContext, "Unable to update your status");
                // After a failed upload-backed post, the dialog is closed and the strip restored
                // so the selected images can be sent again.
                if (this.fromUpload && PostFeedActivity.this.uploadHolder != null) {
                    PostFeedDialogCallback dialogCallback = (PostFeedDialogCallback) PostFeedActivity.this.uploadHolder;
                    dialogCallback.dialog.dismiss();
                    PostFeedActivity feedActivity = dialogCallback.postFeedActivity;
                    if (feedActivity.selectedImagePaths.size() > 0) {
                        feedActivity.selectedImagesRecycler.setVisibility(View.VISIBLE);
                    }
                    CallDialogs.showToast(feedActivity.activityContext, "Uploaded was cancelled Retry ");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only text-only posts show this dialog; upload-backed posts already show the upload
            // progress dialog.
            if (!this.fromUpload) {
                this.progressDialog = CallDialogs.showProgressDialog(PostFeedActivity.this.activityContext, "Updating Feed ..");
            }
            // The text is read here, on the UI thread, because doInBackground runs off it and must
            // not touch the view.
            this.feedContent = PostFeedActivity.this.messageInput.getText().toString();
        }
    }

    private final class GalleryLoadTask extends AsyncTask {
        /**
         * When true, the attachment panel is toggled after a successful load; the 1003 permission
         * result passes true, and loadGalleryImages passes false because it toggles the panel
         * itself.
         */
        boolean openPanelAfterLoad;

        public GalleryLoadTask(boolean openPanelAfterLoad) {
            this.openPanelAfterLoad = openPanelAfterLoad;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            RecentImagesFromGallery instance = RecentImagesFromGallery.getInstance();
            // The field is replaced with a new list from RecentImagesFromGallery. The strip's
            // click handler reads the field, so taps resolve against this latest list.
            PostFeedActivity.this.galleryImagePaths = instance.getImageList(PostFeedActivity.this.activityContext);
            return PostFeedActivity.this.galleryImagePaths.size() > 0;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cast the received Object to a Boolean and unbox for use in if-statements
            Boolean isNotEmpty = (Boolean) result;
            super.onPostExecute(isNotEmpty);
            // Only a non-empty result marks the gallery as loaded and refreshes the strip. An
            // empty result leaves galleryLoaded false, so the next granted permission result tries
            // again.
            if (isNotEmpty) {
                PostFeedActivity.this.galleryLoaded = true;
                PostFeedActivity.this.refreshGalleryView();
                if (this.openPanelAfterLoad) {
                    PostFeedActivity.this.toggleAttachmentsPanel();
                }
            }
        }
    }

    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                // The action string is first mapped to a small code, and the second switch acts on
                // it; unknown actions keep -1 and are ignored.
                int c = -1;
                switch (action) {
                    case "action_aw_file_upload_completed":
                        c = 0;
                        break;
                    case "action_upload_cancelled":
                        c = 1;
                        break;
                    case "action_aw_file_upload_progress_update":
                        c = 2;
                        break;
                    default:
                        break;
                }
                switch (c) {
                    case 0: {
                        // Upload finished: the service's uploaded file list is passed to a
                        // FeedSubmitTask, which posts the feed with those attachments.
                        FeedSubmitTask feedSubmitTask = PostFeedActivity.this.new FeedSubmitTask(true, intent.getStringExtra("cwa_uploaded_file_list"));
                        feedSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        break;
                    }
                    case 1: {
                        // Cancellation relies on uploadHolder having been set by submitPost before
                        // the service started. The dialog is closed, the strip is restored when
                        // images remain, and a failed photo attach is logged.
                        PostFeedDialogCallback dialogCallback = (PostFeedDialogCallback) PostFeedActivity.this.uploadHolder;
                        dialogCallback.dialog.dismiss();
                        PostFeedActivity feedActivity = dialogCallback.postFeedActivity;
                        if (feedActivity.selectedImagePaths.size() > 0) {
                            feedActivity.selectedImagesRecycler.setVisibility(View.VISIBLE);
                        }
                        PostFeedActivity.logPhotoAttached(feedActivity, false);
                        break;
                    }
                    case 2:
                        if (PostFeedActivity.this.uploadHolder != null) {
                            UploadProgressHolder progressHolder = PostFeedActivity.this.uploadHolder;
                            // Missing extras default to 0, giving "(0/0)". Otherwise the label
                            // shows completed over total, for example "(2/5)".
                            int totalCount = intent.getIntExtra("uploading_file_count", 0);
                            int completedCount = intent.getIntExtra("uploading_completed_count", 0);
                            PostFeedDialogCallback dialogCallback = (PostFeedDialogCallback) progressHolder;
                            dialogCallback.statusText.setText("(" + completedCount + "/" + totalCount + ")");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
