/*
 * Takes the text and file uris that another app sends, shows a searchable list of chat targets,
 * and sends the content to the targets the user ticks. onCreate checks the sign-in flags, parses
 * the intent into sharedText and sharedUris, then starts LoadTask, whose result fills allEntities
 * and is narrowed by filter into filteredEntities, the list the adapter shows. Taps toggle
 * entities into selectedEntities, and the send button runs checkAndShare, which may ask for
 * storage permission before calling share. ShareTask then posts the text and starts the uploader.
 * Both background tasks read these activity fields and deliver their results on the main thread.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import app.adapter.EntityAdapter2;
import app.callbacks.ContactSelectionListener;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.FileShareService;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.listeners.ActivityClickRouter;
import app.listeners.ToolbarClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's share target: receives ACTION_SEND / ACTION_SEND_MULTIPLE of text and files from other
 * apps, lets the user pick people or collabs (recent chats first) and shares the content into
 * them: text as a chat message through ChatHelper.createMessage, files through
 * FileUploaderService. SplashActivity enables the component only when the chat module is on.
 */
public class NativeShareActivity extends FragmentActivity {

    /** Position of the first row; also the start of the recent chats in the list. */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Matched in onRequestPermissionsResult, so only this activity's own storage request can lead
     * to share.
     */
    static final int REQUEST_STORAGE_PERMISSION = 890;

    SharedPreferences prefs;
    RecyclerView recyclerView;
    EntityAdapter2 adapter;
    EditText searchEditText;
    TextView previewText, selectedText;
    View selectionBar;

    /** The shared text (EXTRA_TEXT), or null when only files were shared. */
    String sharedText;
    /** The shared files as uri strings (EXTRA_STREAM). */
    final ArrayList<String> sharedUris = new ArrayList<>();

    /** Same list roles as in ContactChooserActivity: the full list, the shown list, the picks. */
    final ArrayList<EntityJDO> allEntities = new ArrayList<>();
    /**
     * This same list object is handed to EntityAdapter2, so it is cleared and refilled in place
     * rather than replaced, and tap positions index into it.
     */
    final ArrayList<EntityJDO> filteredEntities = new ArrayList<>();
    /**
     * Kept in tap order, and the first element's name heads the selection bar. remove relies on
     * EntityJDO equals.
     */
    final ArrayList<EntityJDO> selectedEntities = new ArrayList<>();

    /** Each tap toggles the row in or out of the selection. */
    final ContactSelectionListener itemClickListener = (view, position) -> {
        // A position of -1, which RecyclerView reports for a row that is no longer bound, or a
        // position past the end after a refilter, is ignored.
        if (position < 0 || position >= filteredEntities.size()) {
            return;
        }
        EntityJDO entity = filteredEntities.get(position);
        if (entity == null) {
            return;
        }
        // The selected flag lives on the entity itself, so a ticked row is still ticked when a new
        // query shows it again. selectedEntities keeps the entity even while it is hidden by the
        // filter.
        if (entity.isSelected()) {
            entity.setSelected(false);
            selectedEntities.remove(entity);
        } else {
            entity.setSelected(true);
            selectedEntities.add(entity);
        }
        refreshSelectionBar();
        if (adapter != null) {
            // Only the tapped row is rebound, not the whole list.
            adapter.notifyItemChanged(position);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this).getPreferences();
        // Not signed in (or not synced yet): the splash screen takes the user through login.
        if (!prefs.getBoolean("user_logged_in", false) || !prefs.getBoolean("sync_completed", false)) {
            // NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task, so Back
            // cannot return here. The shared content is dropped.
            Intent splash = new Intent(this, SplashActivity.class);
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splash);
            finish();
            return;
        }
        setContentView(R.layout.activity_native_share);
        recyclerView = findViewById(R.id.share_list);
        searchEditText = findViewById(R.id.share_search);
        previewText = findViewById(R.id.share_preview_text);
        selectionBar = findViewById(R.id.share_selection_bar);
        selectedText = findViewById(R.id.share_selected_text);
        findViewById(R.id.share_close).setOnClickListener(new ToolbarClickListener(this, 10));
        findViewById(R.id.share_send).setOnClickListener(new ActivityClickRouter(this, 12));

        // Runs after the views are bound and before loading starts. finishAndRemoveTask also drops
        // the task, so an empty share leaves nothing in the recents screen.
        if (!readSharedContent(getIntent())) {
            CallDialogs.showToast(this, "Nothing to share");
            finishAndRemoveTask();
            return;
        }
        if (!sharedUris.isEmpty()) {
            int count = sharedUris.size();
            // For example, three uris with the text "hi" give the preview "3 files\nhi", and one
            // uri with no text gives "1 file".
            String files = count == 1 ? "1 file" : count + " files";
            previewText.setText(TextUtils.isEmpty(sharedText) ? files : files + "\n" + sharedText);
        } else {
            previewText.setText(sharedText);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The thread pool executor lets LoadTask run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads EXTRA_TEXT and EXTRA_STREAM of a SEND or SEND_MULTIPLE intent. False when the intent
     * carries neither text nor files.
     */
    boolean readSharedContent(Intent intent) {
        // Text is kept only when it has a non-whitespace character, so a SEND of "   " with no
        // stream returns false. Any action other than the two send actions returns false even when
        // text is present.
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null && text.toString().trim().length() > 0) {
            sharedText = text.toString();
        }
        if (Intent.ACTION_SEND.equals(action)) {
            // SEND carries at most one uri, and a missing one just leaves sharedUris empty.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                sharedUris.add(uri.toString());
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    if (uri != null) {
                        sharedUris.add(uri.toString());
                    }
                }
            }
        } else {
            return false;
        }
        // A SEND with only the text "link" returns true with sharedUris empty, and onCreate then
        // previews the text alone.
        return sharedText != null || !sharedUris.isEmpty();
    }

    /** Case-insensitive name filter over the full list; a blank query shows everything. */
    void filter(String query) {
        // Both the query and the names are lowercased the same way, so " Ann " matches "Joanna".
        // Entities with a null name appear only when the query is blank.
        String searchText = query.trim().toLowerCase();
        filteredEntities.clear();
        for (EntityJDO entity : allEntities) {
            String name = entity.getName();
            if (searchText.isEmpty() || (name != null && name.toLowerCase().contains(searchText))) {
                filteredEntities.add(entity);
            }
        }
        // The first call creates the adapter, whether it comes from LoadTask finishing or from
        // typing before the load ends, when allEntities is still empty.
        refreshList();
    }

    void refreshList() {
        if (adapter == null) {
            adapter = new EntityAdapter2(this, filteredEntities, itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            // The whole list is rebound because filtering can change any rows.
            adapter.notifyDataSetChanged();
        }
    }

    void refreshSelectionBar() {
        if (selectedEntities.isEmpty()) {
            selectionBar.setVisibility(View.GONE);
            return;
        }
        selectionBar.setVisibility(View.VISIBLE);
        // With three picks and "Ann" first, the bar reads "Ann and 2 others".
        String name = selectedEntities.get(0).getName();
        if (selectedEntities.size() == 1) {
            selectedText.setText(name);
        } else {
            selectedText.setText(name + " and " + (selectedEntities.size() - 1) + " others");
        }
    }

    /**
     * Send button (ActivityClickRouter 12): needs a pick and a connection; files also need the
     * storage permission, which a dialog explains before it is asked for.
     */
    public static void checkAndShare(NativeShareActivity activity) {
        // The checks run in order: a pick first, then the network, then the permission, so each
        // toast names only the first unmet condition.
        if (activity.selectedEntities.isEmpty()) {
            CallDialogs.showToast(activity, "Select a chat to share to");
            return;
        }
        if (!MobileHelper2.isNetworkAvailable(activity)) {
            CallDialogs.showToast(activity, "There is no internet connection");
            return;
        }
        // Text-only shares skip the permission entirely. With files, the dialog's OK handler
        // continues the flow, and this call returns without sharing.
        if (!activity.sharedUris.isEmpty() && !activity.hasStoragePermission()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Permission required")
                    .setMessage("Allow access to your files to share them.")
                    .setPositiveButton("OK", new ShareDialogClickListener(activity))
                    .show();
            return;
        }
        activity.share();
    }

    static String storagePermission() {
        // From API 33 the media permission READ_MEDIA_IMAGES is used; older releases use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    boolean hasStoragePermission() {
        return checkSelfPermission(storagePermission()) == PackageManager.PERMISSION_GRANTED;
    }

    void requestStoragePermission() {
        requestPermissions(new String[]{storagePermission()}, REQUEST_STORAGE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, is treated the same as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            share();
        } else {
            CallDialogs.showToast(this, "Storage permission is needed to share files");
        }
    }

    /**
     * Reached from checkAndShare once every check passes, or from a granted permission result.
     */
    void share() {
        ChatHelper.hideKeyboard(this);
        new ShareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Files go to the uploader service, which posts them as file messages to every pick. */
    Intent uploaderIntent() {
        Intent upload = new Intent(this, FileUploaderService.class);
        upload.putExtra("is_aw_file", "uploading_aw_file");
        // Copies of both lists are put in the intent, so the service gets every pick and every uri
        // in one request. EntityJDO travels as a Parcelable.
        upload.putStringArrayListExtra("file_uris", new ArrayList<>(sharedUris));
        upload.putExtra("file_upload_type", FileShareService.UploadType.PRIVATE);
        upload.putExtra("sender_name", prefs.getString("first_name", ""));
        upload.putParcelableArrayListExtra("user_entities", new ArrayList<>(selectedEntities));
        return upload;
    }

    /**
     * Loads the recent chats (recent_users and recent_streams, newest first), then the other active
     * staff and the collabs the user belongs to. Support entities are left out.
     */
    final class LoadTask extends AsyncTask<Void, Void, List<EntityJDO>> {

        @Override
        protected List<EntityJDO> doInBackground(Void... params) {
            List<EntityJDO> entities = new ArrayList<>();
            // Falls back to an empty id, which the membership check below then compares against.
            String userId = prefs.getString("id", "");
            try {
                ObjectMapper mapper = new ObjectMapper();
                List<EntityJDO> recents = new ArrayList<>();
                String users = prefs.getString("recent_users", null);
                if (users != null) {
                    // The stored JSON is a map keyed by string, and only its values are used. A
                    // parse failure in either pref skips all recents, because both share one try.
                    HashMap<String, EntityJDO> map = mapper.readValue(users, new EntityMapTypeReference());
                    recents.addAll(map.values());
                }
                String streams = prefs.getString("recent_streams", null);
                if (streams != null) {
                    HashMap<String, EntityJDO> map = mapper.readValue(streams, new EntityMapTypeReference());
                    recents.addAll(map.values());
                }
                // Sorted by recentChattedTime in descending order, so the newest chats come first.
                // Entries without recent data count as 0 and sort last.
                Collections.sort(recents, (a, b) -> Long.compare(recentTime(b), recentTime(a)));
                entities.addAll(recents);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This has its own try, so a database failure still leaves the recents in the list.
            try {
                entities.addAll(new ContactDao(NativeShareActivity.this).getActiveNonCustomers());
                for (EntityJDO stream : new StreamDao(NativeShareActivity.this).searchStreams(userId, false)) {
                    // Only collabs the user is a member of.
                    if (stream.getLinkedContacts() == null || stream.getLinkedContacts().contains(userId)) {
                        entities.add(stream);
                    }
                }
            } catch (Exception e) {
                SentryReporter.reportException(e);
            }
            // One row per entity (the recent copy wins); no support contacts, no customers.
            List<EntityJDO> result = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (EntityJDO entity : entities) {
                // seen.add returns false for an id already taken, so later copies of an entity are
                // skipped. Entries without an id are dropped.
                if (entity == null || entity.getID() == null || !seen.add(entity.getID())) {
                    continue;
                }
                if (entity.getUserType() == EntityJDO.ContactType.SUPPORT
                        || entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                    continue;
                }
                // Clears any selected flag carried in the loaded data, so the list starts with
                // nothing ticked.
                entity.setSelected(false);
                result.add(entity);
            }
            return result;
        }

        private long recentTime(EntityJDO entity) {
            return entity.getRtmRecentJDO() == null ? 0 : entity.getRtmRecentJDO().getRecentChattedTime();
        }

        @Override
        protected void onPostExecute(List<EntityJDO> result) {
            // Skips touching the views when the activity is already closing, for example after a
            // fast Close.
            if (isFinishing()) {
                return;
            }
            allEntities.clear();
            allEntities.addAll(result);
            // Reapplies the current query, so text typed while the list was loading still filters
            // the new rows.
            filter(searchEditText.getText().toString());
        }
    }

    /**
     * Sends the text as a chat message to each pick and hands the files to the uploader. The first
     * exception stops the remaining sends and is reported.
     */
    final class ShareTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is up before any send
            // starts.
            progressDialog = CallDialogs.showProgressDialog(NativeShareActivity.this, "Sharing");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ChatHelper chatHelper = new ChatHelper(NativeShareActivity.this);
                // Reads selectedEntities from the background thread while the progress dialog
                // covers the screen.
                for (EntityJDO entity : selectedEntities) {
                    if (!TextUtils.isEmpty(sharedText)) {
                        chatHelper.createMessage(NativeShareActivity.this, sharedText, entity, "chat", null, null, null);
                    }
                    // Each pick is saved as a recent chat and broadcast as recently viewed, even
                    // for file-only shares.
                    chatHelper.saveRecentChat(entity);
                    Intent viewed = new Intent("recently_viewed_entity");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity", entity);
                    viewed.putExtra("bundle_detail", bundle);
                    LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(viewed);
                }
                if (!sharedUris.isEmpty()) {
                    // The uploader starts only after every message is sent, so an exception during
                    // messaging means no files are uploaded.
                    startService(uploaderIntent());
                }
                return true;
            } catch (Exception ex) {
                SentryReporter.reportException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // isShowing guards against dismissing a dialog that has already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isSuccess) {
                CallDialogs.showToast(NativeShareActivity.this, "Shared successfully");
                finishAndRemoveTask();
                // Sets the exit animation right after finishAndRemoveTask.
                overridePendingTransition(2130772019, 2130772025);
            } else {
                // On failure the activity stays open with the selection intact, so the user can
                // press send again.
                CallDialogs.showToast(NativeShareActivity.this, "Something went wrong");
            }
        }
    }
}
