/*
 * Builds this screen entirely in code from the starting intent's extras: a header with the
 * sharer's initials on a coloured square and their name, the file name and size, an image preview
 * that takes the remaining height, and a row of actions. onCreate derives fileUrl, fileName and
 * fileType, and openFile and download read them later. When the intent has no id extra, fileUrl is
 * null and both actions do nothing. The preview and any viewer app get the URL after
 * MediaUrlResolver maps it with the AW source, while the video player gets the store URL as it is.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.chat.CallDialogs;
import app.chat.FileDownloader;
import app.chat.MediaUrlResolver;
import app.chat.MobileHelper2;
import config.ApiEndpoints;

/**
 * A file posted to the feed (opened from a notification): who shared it, its name and size, an image
 * preview, and actions to play (video), open (pdf and others) or download it. Extras: "id" (the file
 * feed's id, which is the file's id in the file store), "type"/"fileType" (image, video or a MIME
 * type), "extension", "fileName", "fileSize" (bytes), "userName", "userInitials", "color".
 */
public class FileViewerActivity extends AppCompatActivity {

    /**
     * Null when the intent has no "id"; openFile and download return early in that case.
     */
    private String fileUrl;
    private String fileName;
    private String fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        // A "fileType" extra wins over "type"; with neither, fileType is null and the file is
        // treated as a generic file.
        fileType = intent.getStringExtra("fileType") != null ? intent.getStringExtra("fileType") : intent.getStringExtra("type");
        fileName = intent.getStringExtra("fileName");
        String extension = intent.getStringExtra("extension");
        // The extension is appended only when it is missing: "report" with "pdf" becomes
        // "report.pdf", while "report.pdf" stays unchanged. An empty or absent extension leaves
        // the name as given.
        if (fileName != null && extension != null && !extension.isEmpty() && !fileName.endsWith("." + extension)) {
            fileName = fileName + "." + extension;
        }
        // The raw file-store URL; each consumer resolves it as it needs.
        fileUrl = id == null ? null : ApiEndpoints.FILES_URL + "/" + id;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView initials = new TextView(this);
        initials.setText(intent.getStringExtra("userInitials"));
        initials.setTextColor(Color.WHITE);
        initials.setGravity(Gravity.CENTER);
        // parseColor falls back to grey when the extra is absent or unparsable, so the square
        // always gets a colour.
        initials.setBackgroundColor(parseColor(intent.getStringExtra("color")));
        header.addView(initials, new LinearLayout.LayoutParams(96, 96));
        TextView userName = new TextView(this);
        userName.setText(intent.getStringExtra("userName"));
        userName.setPadding(24, 0, 0, 0);
        header.addView(userName);
        root.addView(header);

        TextView name = new TextView(this);
        name.setText(fileName);
        name.setTextSize(18);
        name.setPadding(0, 24, 0, 0);
        root.addView(name);
        TextView size = new TextView(this);
        // A missing "fileSize" extra reads as 0, so the size then shows as zero bytes rather than
        // being hidden.
        size.setText(Formatter.formatShortFileSize(this, intent.getIntExtra("fileSize", 0)));
        root.addView(size);

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        // Height 0 with weight 1 makes the preview fill the space left over, which keeps the
        // action row at the bottom.
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if ("image".equals(fileType) && fileUrl != null) {
            Glide.with(this).load(MediaUrlResolver.resolve(this, fileUrl, MediaUrlResolver.AttachmentSource.AW)).into(preview);
        } else {
            // INVISIBLE rather than GONE keeps the preview's space, so the actions stay at the
            // bottom for non-image files too.
            preview.setVisibility(View.INVISIBLE);
        }

        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.END);
        // Images get no Play or Open button because the preview already shows them; videos are
        // labelled "Play" and everything else "Open".
        if (!"image".equals(fileType)) {
            actions.addView(action("video".equals(fileType) ? "Play" : "Open", v -> openFile()));
        }
        actions.addView(action("Download", v -> download()));
        actions.addView(action("Close", v -> finish()));
        root.addView(actions);
        setContentView(root);
    }

    /**
     * Actions are plain clickable TextViews in a fixed blue, not Buttons.
     */
    private TextView action(String label, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(label);
        button.setTextColor(0xFF1E88E5);
        button.setPadding(24, 24, 24, 24);
        button.setOnClickListener(listener);
        return button;
    }

    private static int parseColor(String color) {
        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot read; both that
            // case and null give the same grey.
            return color == null ? 0xFF9E9E9E : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0xFF9E9E9E;
        }
    }

    /** Videos play in VideoPlayerActivity; other files go to an app that views their type. */
    private void openFile() {
        if (fileUrl == null) {
            return;
        }
        if ("video".equals(fileType)) {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra("video_url", fileUrl);
            intent.putExtra("file_name", fileName);
            startActivity(intent);
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(MediaUrlResolver.resolve(this, fileUrl, MediaUrlResolver.AttachmentSource.AW)),
                fileType != null && fileType.contains("/") ? fileType : "*/*");
        // Checking for a handler first avoids the exception startActivity throws when no app
        // matches, and lets the user see a toast instead.
        if (view.resolveActivity(getPackageManager()) != null) {
            startActivity(view);
        } else {
            CallDialogs.showToast(this, "No app found to open this file");
        }
    }

    private void download() {
        if (fileUrl == null) {
            return;
        }
        if (!new MobileHelper2().isNetworkConnected(this)) {
            CallDialogs.showToast(this, "There is no internet connection");
            return;
        }
        CallDialogs.showToast(this, "Download started...");
        // Maps "image" and "video" to their download types; anything else, including a MIME type
        // or null, downloads as FILE_TYPE.
        FileDownloader.DownloadType type = "image".equals(fileType) ? FileDownloader.DownloadType.IMAGE_TYPE
                : "video".equals(fileType) ? FileDownloader.DownloadType.VIDEO_TYPE : FileDownloader.DownloadType.FILE_TYPE;
        FileDownloader.download(this, fileUrl, fileName, type, MediaUrlResolver.AttachmentSource.AW);
    }
}
