package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import java.util.ArrayList;

import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.FileShareService;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;

/**
 * The share target (SEND / SEND_MULTIPLE from other apps; SplashActivity enables it only with the
 * chat module). It takes the shared text and files, lets the user pick people and collabs in
 * ContactChooserActivity, then sends the text as chat messages and uploads the files to them.
 * Without a signed-in, synced user it opens SplashActivity instead.
 */
public class NativeShareActivity extends AppCompatActivity {
    /** The recipient list shown first in the chooser. */
    public static final int DEFAULT_INDEX = 0;
    private static final int REQUEST_RECIPIENTS = 1201;
    private static final int REQUEST_STORAGE = 1202;

    SharedPreferences preferences;
    String sharedText;
    final ArrayList<String> sharedUris = new ArrayList<>();
    ArrayList<EntityJDO> recipients = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this).getPreferences();
        if (!preferences.getBoolean("user_logged_in", false) || !preferences.getBoolean("sync_completed", false)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        Intent intent = getIntent();
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                sharedUris.add(uri.toString());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    sharedUris.add(uri.toString());
                }
            }
        }
        if (TextUtils.isEmpty(sharedText) && sharedUris.isEmpty()) {
            CallDialogs.showToast(this, "Nothing to share");
            finish();
            return;
        }
        // Shared files are read from storage before Android 13; the user is told why first.
        if (!sharedUris.isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this).setTitle("Storage access")
                    .setMessage("Allow access to your files to share them.")
                    .setPositiveButton("Continue", new ShareDialogClickListener(this))
                    .setCancelable(false).show();
            return;
        }
        pickRecipients();
    }

    /** Asks for the storage permission; the answer comes to onRequestPermissionsResult. */
    void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    void pickRecipients() {
        startActivityForResult(new Intent(this, ContactChooserActivity.class), REQUEST_RECIPIENTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickRecipients();
        } else {
            CallDialogs.showToast(this, "Files can't be shared without storage access");
            finish();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECIPIENTS) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("entity_list") != null) {
            recipients = (ArrayList<EntityJDO>) data.getSerializableExtra("entity_list");
            checkAndShare(this);
        } else {
            finish();
        }
    }

    /**
     * Sends what was shared to the chosen recipients: the text as a chat message to each, the
     * files through FileUploaderService. Stays open (with a toast) while nobody is chosen or
     * there is no network.
     */
    public static void checkAndShare(NativeShareActivity activity) {
        if (activity.recipients == null || activity.recipients.isEmpty()) {
            CallDialogs.showToast(activity, "Choose someone to share with");
            return;
        }
        if (!MobileHelper2.isNetworkAvailable(activity)) {
            CallDialogs.showToast(activity, "There is no internet connection");
            return;
        }
        if (!TextUtils.isEmpty(activity.sharedText) && !activity.sharedText.trim().isEmpty()) {
            ChatHelper chatHelper = new ChatHelper(activity);
            for (EntityJDO recipient : activity.recipients) {
                chatHelper.createMessage(activity, activity.sharedText, recipient, "chat", null, null, null);
            }
        }
        if (!activity.sharedUris.isEmpty()) {
            Intent upload = new Intent(activity, FileUploaderService.class);
            upload.putExtra("is_aw_file", "uploading_aw_file");
            upload.putStringArrayListExtra("file_uris", new ArrayList<>(activity.sharedUris));
            upload.putExtra("file_upload_type", FileShareService.UploadType.PRIVATE);
            upload.putExtra("sender_name", activity.preferences.getString("first_name", ""));
            upload.putParcelableArrayListExtra("user_entities", activity.recipients);
            activity.startService(upload);
        }
        CallDialogs.showToast(activity, "Shared");
        ChatHelper.hideKeyboard(activity);
        activity.finishAndRemoveTask();
    }
}
