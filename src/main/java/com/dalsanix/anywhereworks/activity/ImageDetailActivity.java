/*
 * Shows one image full-screen in a zoomable view and offers sharing, forwarding to chat contacts
 * and download. onCreate reads the file's URLs, name, type and message data from intent extras and
 * loads the image with Glide, thumbnail first. onClick routes taps: the share icon opens an action
 * menu when online, and its options either send the URL through the system chooser or open
 * ContactChooserActivity under request 991. onActivityResult then sends the file to the chosen
 * entities in one of three ways. downloadFile checks connectivity, platform version and storage
 * permissions, and onRequestPermissionsResult retries it once request 990 is granted.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.github.chrisbanes.photoview.PhotoView;

import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.FileDownloader;
import app.chat.FileShareService;
import app.chat.MediaUrlResolver;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.UserAnalytics;
import app.listeners.AndroidCompatUtils;
import compat.helpers.MediaCompat;
import app.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set only when the intent has "image_details"; passed to the contact chooser as "user_id".
     */
    String userId;
    String fileName;
    String fileUrl;
    String thumbnailUrl;
    /**
     * Link used for downloading, separate from fileUrl, which is the one displayed and shared.
     */
    String downloadLink;
    /**
     * Compared with "link" in onActivityResult to decide whether imageDetails goes out as a plain
     * chat message.
     */
    String fileType;
    TextView forwardOption;
    TextView shareOption;
    /**
     * Overlay holding the forward and share options; the share icon shows it, and tapping the
     * overlay or either option hides it.
     */
    RelativeLayout actionMenu;
    PhotoView photoView;
    AppCompatImageView shareButton;
    AppCompatImageView backButton;
    AppCompatImageView downloadButton;
    /**
     * Raw message data from the "image_details" extra; forwarding in onActivityResult runs only
     * when it is non-null.
     */
    String imageDetails;
    /**
     * Parcelable file message; when present, forwarding goes through SendFileToChatTask instead of
     * using imageDetails.
     */
    FileTransferMessageJDO fileJdo;
    SharedPreferences prefs;

    /**
     * Plays the backward slide animation for the exit after the default back handling and the
     * explicit finish.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.activity_backward_animation_from_left_to_right, R.anim.activity_backward_animation_exit_from_left_to_right);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        this.photoView = this.findViewById(R.id.image_view);
        this.shareButton = this.findViewById(R.id.imageShareButton);
        this.backButton = this.findViewById(R.id.image_detail_backBtn);
        this.downloadButton = this.findViewById(R.id.image_detail_download);
        this.actionMenu = this.findViewById(R.id.image_detail_action_time_layout);
        this.forwardOption = this.findViewById(R.id.forward_option);
        this.shareOption = this.findViewById(R.id.share_option);
        prefs = new PreferenceStore(this).getPreferences();
        this.shareButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.actionMenu.setOnClickListener(this);
        this.forwardOption.setOnClickListener(this);
        this.shareOption.setOnClickListener(this);
        fileName = this.getIntent().getStringExtra("file_name");
        fileUrl = this.getIntent().getStringExtra("file_url");
        thumbnailUrl = this.getIntent().getStringExtra("thumbnail_url");
        downloadLink = this.getIntent().getStringExtra("file_download_link");
        fileType = this.getIntent().getStringExtra("file_type");
        fileJdo = this.getIntent().getParcelableExtra("file_jdo");
        // Without "image_details" the share icon is hidden, so the share and forward menu cannot
        // be opened.
        if (this.getIntent().hasExtra("image_details")) {
            imageDetails = this.getIntent().getStringExtra("image_details");
            userId = this.getIntent().getStringExtra("user_id");
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // Allows pinch zoom up to a scale of 13.
        photoView.setMaximumScale(13);
        final MediaUrlResolver.AttachmentSource source = MediaUrlResolver.AttachmentSource.AW;
        // The thumbnail request shows while the full image loads into the view from the URL
        // resolved for the AW source.
        RequestBuilder<Drawable> thumbRequest = Glide.with(this).load(thumbnailUrl);
        Glide.with(this).load(MediaUrlResolver.resolveUrl(this, this.fileUrl, source)).thumbnail(thumbRequest).into(photoView);
    }

    /**
     * Handles every clickable view of the screen by id; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_detail_backBtn:
                this.onBackPressed();
                break;
            case R.id.imageShareButton:
                // The menu opens only when a network is connected; otherwise a toast says there is
                // no connection.
                ConnectivityManager conman = (ConnectivityManager) this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conman.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    this.actionMenu.setVisibility(View.VISIBLE);

                } else {

                    CallDialogs.showToast(this, "There is no internet connection");
                }
                break;

            case R.id.image_detail_download:

                downloadFile();

                break;
            // Tapping the overlay itself closes the menu.
            case R.id.image_detail_action_time_layout:
                this.actionMenu.setVisibility(View.GONE);
                break;
            case R.id.share_option:
                this.actionMenu.setVisibility(View.GONE);
                // Shares the image URL as plain text, not the image bytes, through the system
                // chooser, then logs a "File External Share" event with the user's details.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, fileUrl);
                intent.setType("text/plain");

                startActivity(Intent.createChooser(intent, "Choose  app"));
                HashMap eventDetails = new UserAnalytics(this).getUserDetails();

                UserAnalytics analytics = new UserAnalytics(this);
                analytics.logEvent("File External Share", eventDetails);
                break;
            case R.id.forward_option:
                this.actionMenu.setVisibility(View.GONE);
                // Opens the contact chooser with the user id and file URL; its result comes back
                // to onActivityResult under request code 991.
                Intent contactIntent = new Intent(this, ContactChooserActivity.class).putExtra("user_id", userId).putExtra("file_url", fileUrl);
                startActivityForResult(contactIntent, 991);
                overridePendingTransition(R.anim.activity_animation_from_right_to_left, R.anim.activity_backward_entry_animation_left_to_right);
                break;
            default:
                break;
        }
    }

    /**
     * Shares one file with the chosen entities in the background. Back on the main thread it posts
     * a file message to each entity through ChatHelper, or shows a toast if sharing failed.
     */
    private final class SendFileToChatTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList entityList;
        FileTransferMessageJDO fileMessage;

        public SendFileToChatTask(FileTransferMessageJDO messageJDO, ArrayList entities) {

            this.entityList = entities;
            this.fileMessage = messageJDO;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            FileShareService fileShareService = new FileShareService(ImageDetailActivity.this);
            // Only the file's id is passed for sharing, wrapped in a one-item list.
            return fileShareService.shareFiles(Collections.singletonList(this.fileMessage.getFileId()), this.entityList);
        }

        @Override
        protected final void onPostExecute(Boolean result) {

            if (result) {
                try {
                    // Example: first name "Ann" and an empty last name give "Ann " with a trailing
                    // space.
                    String senderName = prefs.getString("first_name", "") + " " + prefs.getString("last_name", "");
                    JSONObject messageObj = new JSONObject();
                    messageObj.put("fileLink", fileMessage.getFileLink());
                    messageObj.put("fileName", fileMessage.getFileName());
                    messageObj.put("contentType", fileMessage.getFileContentType());
                    messageObj.put("size", fileMessage.getFileSize());
                    // Optional fields are added only when non-empty. A file info that is not JSON
                    // object text is skipped and the message is sent without image info.
                    if (!TextUtils.isEmpty(fileMessage.getThumbnail())) {
                        messageObj.put("thumbnail", fileMessage.getThumbnail());
                    }
                    if (!TextUtils.isEmpty(fileMessage.getFileInfo())) {
                        try {
                            messageObj.put("imageInfo", new JSONObject(fileMessage.getFileInfo()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    messageObj.put("downloadLink", fileMessage.getDownloadLink());
                    messageObj.put("fileId", fileMessage.getFileId());
                    messageObj.put("from", senderName);
                    messageObj.put("chatMessageObjStr", senderName + " has sent a file : " + fileMessage.getFileName());
                    ChatHelper helper = new ChatHelper();
                    helper.createMultiFileMessages(ImageDetailActivity.this, this.entityList, messageObj.toString(), null, null, null, true);
                } catch (JSONException e) {
                    SentryReporter.SentryEvents.captureException(e);
                    e.printStackTrace();
                }
            } else {
                CallDialogs.showToast(ImageDetailActivity.this, "Sending failed !");
            }

        }
    }

    /**
     * Acts only on request 991 with RESULT_OK and an "entity_list" extra, and only when
     * imageDetails was given. A non-null fileJdo takes priority. Otherwise a "link" type sends
     * imageDetails unchanged to each entity as a chat message, and any other type parses
     * imageDetails as JSON, adds sender fields and sends it as a file message.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 991 && resultCode == RESULT_OK && data != null && data.hasExtra("entity_list")) {
            ArrayList entityList = data.getParcelableArrayListExtra("entity_list");
            if (entityList != null && this.imageDetails != null) {
                try {
                    if (this.fileJdo != null) {
                        (new SendFileToChatTask(this.fileJdo, entityList)).execute();
                    } else if (this.fileType.equals("link")) {
                        Iterator iterator = entityList.iterator();

                        while (iterator.hasNext()) {
                            EntityJDO entityJDO = (EntityJDO) iterator.next();
                            (new ChatHelper()).createMessage(this, this.imageDetails, entityJDO, "chat", null, null, null);
                        }
                    } else {
                        // If imageDetails is not JSON or has no "fileName", the JSONException
                        // skips the "Sending..." toast and nothing is sent.
                        JSONObject messageObj = new JSONObject(this.imageDetails);
                        String senderName = this.prefs.getString("first_name", "") + " " + this.prefs.getString("last_name", "");
                        messageObj.put("from", senderName);
                        messageObj.put("chatMessageObjStr", senderName + " has sent a file : " + messageObj.getString("fileName"));
                        ChatHelper helper = new ChatHelper();
                        helper.createMultiFileMessages(this, entityList, messageObj.toString(), null, null, null, true);
                    }

                    // Shown once the sends have been started, not when they complete.
                    CallDialogs.showToast(this, "Sending...");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Downloads the image through FileDownloader when online. Android Q and later, and versions
     * before M, download at once. M up to P need both write-storage and image-read permission
     * granted; without them, both storage permissions are requested and nothing is downloaded yet.
     */
    public final void downloadFile() {
        ConnectivityManager conman = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conman.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            int SDK_INT = Build.VERSION.SDK_INT;
            MediaUrlResolver.AttachmentSource source = MediaUrlResolver.AttachmentSource.AW;
            FileDownloader.DownloadType type = FileDownloader.DownloadType.IMAGE_TYPE;

            if (SDK_INT >= Build.VERSION_CODES.Q) {
                CallDialogs.showToast(this, "Download started...");
                FileDownloader.download(this, this.downloadLink, this.fileName, type, source);
            } else if (SDK_INT < Build.VERSION_CODES.M || (PermissionHelper.checkWriteStoragePermission(this) == PackageManager.PERMISSION_GRANTED && AndroidCompatUtils.imageReadStoragePermission(this) == PackageManager.PERMISSION_GRANTED)) {
                CallDialogs.showToast(this, "Download started...");
                FileDownloader.download(this, this.downloadLink, this.fileName, type, source);
            } else {
                MediaCompat.requestImageDetailPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            }

        } else {

            CallDialogs.showToast(this, "There is no internet connection");
        }
    }

    /**
     * Retries downloadFile after request 990 only when no result is DENIED; an empty result array
     * leaves allGranted true, and downloadFile then rechecks the permissions itself.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 990) {
            boolean allGranted = true;

            for (int value : grantResults) {
                if (value == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                }
            }

            if (allGranted) {
                downloadFile();
            }
        }

    }
}
