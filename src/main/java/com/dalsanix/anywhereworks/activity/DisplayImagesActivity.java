/*
 * Shows a swipeable pager of image attachments passed in the intent and downloads the one
 * currently visible. Attachments are FeedsAttachmentJDO or NotesAttachmentJDO objects. is_aw_file
 * is passed to the pager adapter and also picks the MediaUrlResolver source for downloads. A
 * download first needs a network connection, and then, depending on API level and granted storage
 * permissions, either starts at once or asks for permissions. onRequestPermissionsResult resumes
 * the download once every requested permission is granted.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import app.adapter.AttachmentPagerAdapter;
import app.chat.CallDialogs;
import app.chat.FileDownloader;
import app.chat.MediaUrlResolver;
import app.listeners.AndroidCompatUtils;
import app.permissions.PermissionHelper;
import compat.helpers.AudioCompat;
import compat.helpers.MediaCompat;

import java.util.ArrayList;

public class DisplayImagesActivity extends AppCompatActivity {

    ArrayList<Object> attachments;

    CustomViewPager imagePager;

    /**
     * From the is_aw_file extra: true selects the BRANDING source when resolving and downloading,
     * false selects AW.
     */
    private boolean isAwFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_images);

        imagePager = (CustomViewPager) findViewById(R.id.view_pager);

        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra("attachment_list")) {
                isAwFile = intent.getBooleanExtra("is_aw_file", false);

                // Items are FeedsAttachmentJDO or NotesAttachmentJDO. Without the attachment_list
                // extra, nothing is set on the pager.
                attachments = (ArrayList<Object>) intent.getSerializableExtra("attachment_list");
                if(attachments != null) {
                    AttachmentPagerAdapter adapter = new AttachmentPagerAdapter(this, attachments, isAwFile);

                    imagePager.setAdapter(adapter);

                    // Swiping is enabled only when there is more than one attachment.
                    if(attachments.size() > 1) {
                        imagePager.setScrollable(true);
                    } else {
                        imagePager.setScrollable(false);
                    }
                }
            }
        }

        findViewById(R.id.imageViewDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        findViewById(R.id.iconBtnBackPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_no_change, R.anim.anim_slide_out_down);
            }
        });
    }

    /**
     * A connection is required before anything else. On Android 10 and later the image downloads
     * directly. On Android 6 to 9 both write and read external storage must be granted, and they
     * are requested if either is missing. Below Android 6 the download starts directly.
     */
    public  void startDownload() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        if (isConnected) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                downloadImage();
            } else {
                // check write storage permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && AudioCompat.checkImagesPermission(this) != PackageManager.PERMISSION_GRANTED) {
                    // request the permission
                    String[] permissions = new String[]{
                            android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.READ_MEDIA_AUDIO,
                    };
                    PermissionHelper.requestPermissions(this, permissions);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && AudioCompat.checkImagesPermission(this) == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (AndroidCompatUtils.displayWriteStoragePermission(this) != PackageManager.PERMISSION_GRANTED || MediaCompat.checkStoragePermission(this)!= PackageManager.PERMISSION_GRANTED)) {
                    // request the permission
                    String[] permissions = new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    PermissionHelper.requestPermissions(this, permissions);
                } else {
                    // permission is already given, start downloading
                    downloadImage();
                }
            }
        } else {
            CallDialogs.showToast(this, "There is no internet connection");
        }
    }

    private void downloadImage() {
        // The file name is the current time in milliseconds plus .jpeg, for example
        // 123456789.jpeg.
        String fileName = System.currentTimeMillis() + ".jpeg";

        String url;

        // The attachment at the pager's current position is the one downloaded. Anything that is
        // not a FeedsAttachmentJDO is treated as a NotesAttachmentJDO, and its file URL is used
        // instead of a link.
        if (attachments.get(imagePager.getCurrentItem()) instanceof FeedsAttachmentJDO) {
            url = MediaUrlResolver.resolveUrl(this, ((FeedsAttachmentJDO) attachments.get(imagePager.getCurrentItem())).getLink(), isAwFile ? MediaUrlResolver.AttachmentSource.BRANDING : MediaUrlResolver.AttachmentSource.AW);
        } else {
            url = MediaUrlResolver.resolveUrl(this, ((NotesAttachmentJDO) attachments.get(imagePager.getCurrentItem())).getFileUrl(), isAwFile ? MediaUrlResolver.AttachmentSource.BRANDING : MediaUrlResolver.AttachmentSource.AW);
        }

        // Nothing happens when the resolved URL is null or empty. Otherwise a toast announces the
        // start, and FileDownloader saves the file as an image with the same source used to
        // resolve the URL.
        if (url != null && !url.isEmpty()) {
            CallDialogs.showToast(this, "Download started...");

            MediaUrlResolver.AttachmentSource source = isAwFile ? MediaUrlResolver.AttachmentSource.BRANDING : MediaUrlResolver.AttachmentSource.AW;

            FileDownloader.download(this, url, fileName, FileDownloader.DownloadType.IMAGE_TYPE, source);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // Only request code 990 is handled. An empty results array, as when the request is
        // interrupted, counts as not allowed, and any single denial blocks the download; for
        // example, results [granted, denied] show the toast.
        if (requestCode == 990) {
            boolean allowed = results.length > 0;

            for (int res : results) {
                // any denied permission blocks the download
                if (res == PackageManager.PERMISSION_DENIED) {
                    allowed = false;
                }
            }

            if (allowed) {
                // download the file
                downloadImage();
            } else {
                CallDialogs.showToast(this, "Permission is not granted");
            }
        }
    }
}
