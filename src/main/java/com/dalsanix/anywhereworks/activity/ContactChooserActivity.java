/*
 * Lets the user pick contacts and streams from a searchable list, then either returns the picks to
 * the caller as a result or, when started with an interaction extra, sends each pick a chat
 * message sharing that interaction. onCreate wires the views and starts ContactLoadTask, which
 * fills allContacts in the background. Its onPostExecute copies allContacts into filteredContacts
 * and builds the adapter through refreshList. The search watcher narrows filteredContacts, while
 * itemClickListener flips selection flags and keeps selectedContacts and the selection bar in
 * step. submit ends the flow either with an "entity_list" result or by running ShareTask, which
 * finishes the activity on success.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;

import app.adapter.EntityAdapter2;
import app.callbacks.ContactSelectionListener;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MediaUrlResolver;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.image.GlideOptions;
import app.listeners.ContextMenuClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ContactChooserActivity extends FragmentActivity {

    RecyclerView recyclerView;
    EntityAdapter2 adapter;
    SharedPreferences prefs;
    EditText searchEditText;
    AppCompatImageView previewImage, backButton;
    TextView titleText, selectedText;
    /**
     * Full loaded list in display order, with recent staff contacts first once loading finishes;
     * the search rebuilds filteredContacts from it.
     */
    ArrayList<EntityJDO> allContacts = new ArrayList<>();
    /**
     * The list the adapter shows, so adapter positions index into it; it holds the same EntityJDO
     * objects as allContacts, not copies.
     */
    ArrayList<EntityJDO> filteredContacts = new ArrayList<>();
    /**
     * Selections in the order they were made; the first entry names the selection bar label.
     */
    ArrayList<EntityJDO> selectedContacts = new ArrayList<>();
    private RelativeLayout selectionBar;

    private ContactChooserActivity self;
    /**
     * Set only from the "file_url" extra, where it drives the preview image; otherwise it stays
     * empty.
     */
    String fileUrl = "";
    // this is to share messages to users inside app
    private boolean shareMode = false;
    /**
     * Read from the extra only in share mode; ShareTask puts its interaction id and account id
     * into every message payload.
     */
    private Interaction interaction;




    /**
     * Because filteredContacts and allContacts share the same objects, flipping the tapped entry's
     * flag marks it in both lists. The bounds check ignores positions past the current filtered
     * size.
     */
    ContactSelectionListener itemClickListener = (view, position) -> {

        if (filteredContacts != null && filteredContacts.size() > position) {
            EntityJDO contact = filteredContacts.get(position);

            if (contact != null) {

                // check whether the contact is already selected
                if (contact.isSelected()) {
                    selectedContacts.remove(contact);
                    contact.setSelected(false);

                    // The bar hides only when the last selection is removed; deselecting to zero
                    // leaves the label text as it was.
                    if (selectedContacts.size() == 0) {
                        selectionBar.setVisibility(View.GONE);
                    }
                } else {
                    // it is not selected yet
                    contact.setSelected(true);
                    selectionBar.setVisibility(View.VISIBLE);
                    selectedContacts.add(contact);
                }
                // refresh views
                if (selectedContacts.size() == 1) {
                    // One selection shows the full name with no truncation.
                    selectedText.setText(selectedContacts.get(0).getName());
                } else if (selectedContacts.size() > 1) {
                    // Example: selecting "Ann" and then two more gives "Ann and 2 others"; a first
                    // name longer than 30 characters is cut to 30 characters plus "...".
                    String contactName = selectedContacts.get(0).getName();
                    if (contactName.length() > 30) {
                        contactName = contactName.substring(0, 30) + "...";
                    }
                    selectedText.setText(contactName + " and " + (selectedContacts.size() - 1) + " others");
                }
                // These write back the object already held at each index, so the list contents
                // don't change; the row is then rebound to show the new flag.
                filteredContacts.set(position, contact);
                allContacts.set(allContacts.indexOf(contact), contact);

                if (adapter != null)
                    adapter.notifyItemChanged(position);
            }
        }
    };

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558470);
        // Preferences supply the user's "id" for stream and collab filtering and the
        // "all_recent_list" JSON used for reordering.
        prefs = new PreferenceStore(this).getPreferences();
        recyclerView = findViewById(R.id.item_list);
        searchEditText = findViewById(R.id.search);
        backButton = findViewById(R.id.back);
        titleText = findViewById(R.id.title_text);
        previewImage = findViewById(R.id.preview_image);
        selectionBar = findViewById(R.id.selection_bar);
        selectedText = findViewById(R.id.selected_text);
        self = this;


        // If both extras are present only "file_url" is used, since this is an else-if; the
        // attachment URL is resolved through MediaUrlResolver before Glide loads it, with a
        // fallback drawable on error. Without either extra, submit returns the selection as a
        // result.
        if (getIntent().hasExtra("file_url")) {
            fileUrl = getIntent().getStringExtra("file_url");

            previewImage.setVisibility(View.VISIBLE);
            String url = MediaUrlResolver.resolveUrl(this, fileUrl, MediaUrlResolver.AttachmentSource.AW);
            Glide.with(self)
                    .load(url)
                    .apply(new GlideOptions())
                    .error((self.getResources().getDrawable(2131231579))).into(previewImage);
        } else if (getIntent().hasExtra("interacton_intent")) {
            titleText.setText("Share");
            shareMode = true;
            interaction = getIntent().getParcelableExtra("interacton_intent");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard from whichever view holds focus, then confirmExit decides
                // whether to ask before leaving.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                confirmExit();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag hides the keyboard; flinging and settling leave it as
                // is.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // hide the keyboard while the list is dragged
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {


            // Query length before the current edit, captured in beforeTextChanged so onTextChanged
            // can tell whether the query grew.
            private int previousLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousLength = searchEditText.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // The query is lowercased and each name is trimmed and lowercased, so matching
                    // is a case-insensitive substring test; a blank or whitespace-only query
                    // restores the full list.
                    String searchText = searchEditText.getText().toString().toLowerCase();
                    final ArrayList<EntityJDO> tempList = new ArrayList<>();

                    if (searchText.trim().equals("")) {
                        filteredContacts.clear();
                        filteredContacts.addAll(allContacts);
                        refreshList(ContactChooserActivity.this);
                    } else {

                        // A shorter or equal-length query rescans allContacts, because earlier
                        // narrowing removed entries that may match again. A longer query only
                        // narrows filteredContacts. For example, "ann" to "an" rescans everything,
                        // while "an" to "ann" rescans just the "an" hits.
                        if (previousLength >= searchText.length()) {
                            tempList.addAll(allContacts);
                        } else {
                            tempList.addAll(filteredContacts);
                        }

                        filteredContacts.clear();
                        for (EntityJDO entityJDO : tempList) {
                            try {
                                // An exception on one entry, such as a null name, skips only that
                                // entry and the loop goes on.
                                if (entityJDO.getName().trim().toLowerCase().contains(searchText.toLowerCase())) {
                                    filteredContacts.add(entityJDO);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        refreshList(ContactChooserActivity.this);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleText.setOnClickListener(new ContextMenuClickListener(this, 4));


        // load contacts and streams in the background
        ContactLoadTask teamLoadTask = new ContactLoadTask();
        // The thread pool executor lets the load run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        teamLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * doInBackground builds allContacts from active non-customer contacts followed by the user's
     * streams, then reorders it and prunes it; onPostExecute runs on the main thread, drops some
     * collab entries and publishes the list.
     */
    final class ContactLoadTask extends AsyncTask<Void, Void, Void> {
        final ContactChooserActivity activity = ContactChooserActivity.this;

        @Override
        protected Void doInBackground(Void... params) {

            // load all contacts in contact list
            ContactDao contactDao = new ContactDao(ContactChooserActivity.this);
            allContacts.addAll(contactDao.getActiveNonCustomers());

            // load all streams in contact list

            StreamDao streamDao = new StreamDao(ContactChooserActivity.this);
            ArrayList<EntityJDO> allStreams = streamDao.searchStreams(prefs.getString("id", ""), false);

            allContacts.addAll(allStreams);

            try {
                // move recently used contacts to top if the data is available

                if (prefs.getString("all_recent_list", null) != null) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Jackson parses the stored JSON into EntityJDO objects; only active staff
                    // contacts from it are moved.
                    List<EntityJDO> recentList = objectMapper.readValue(prefs.getString("all_recent_list", "[]"), new EntityListTypeRef());

                    List<EntityJDO> tempList = new ArrayList<>();
                    for (EntityJDO entityJDO : recentList) {

                        // Any exception from here on skips the remaining reordering and the
                        // support removal. The list loaded so far is kept. An entry with a null
                        // active status is not moved.
                        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT && entityJDO.getUserType() == EntityJDO.ContactType.STAFF && "ACTIVE".equals(entityJDO.getContactActiveStatus())) {
                            tempList.add(entityJDO);
                        }
                    }


                    // Example: loaded [A, B, C] with recent [C, X], both qualifying, gives [C, X,
                    // A, B]. removeAll relies on EntityJDO equality to find C, and the entries put
                    // in front are the objects parsed from preferences, including X even though it
                    // was not loaded.
                    allContacts.removeAll(tempList);
                    allContacts.addAll(0, tempList);
                }

                //remove support entities
                ArrayList<EntityJDO> support = new ArrayList<>();
                support.clear();
                for (EntityJDO entityJDO : allContacts) {
                    if (entityJDO.getUserType() == EntityJDO.ContactType.SUPPORT) {
                        support.add(entityJDO);
                    }
                }
                allContacts.removeAll(support);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty result hides both the search box and the list instead of showing an empty
            // adapter.
            if (allContacts != null && allContacts.size() > 0) {
                List<EntityJDO> removableList = new ArrayList<>();
                // The stream filter runs only on API 24 and up, so on older devices removableList
                // stays empty and no collab entry is removed. Collab entries with null linked
                // contacts are always kept; the others are kept only when their linked contacts
                // include the user's "id".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    removableList = allContacts.stream()
                            .filter(entityJDO -> entityJDO.getType() == EntityJDO.EntityType.COLLAB && entityJDO.getLinkedContacts() != null && !entityJDO.getLinkedContacts().contains(prefs.getString("id", "")))
                            .collect(Collectors.toList());
                }

                allContacts.removeAll(removableList);

                // clear filtered and add all contacts
                filteredContacts.clear();
                filteredContacts.addAll(allContacts);

                searchEditText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshList(ContactChooserActivity.this);
            } else {
                searchEditText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter is built over filteredContacts itself, so later calls only need
     * notifyDataSetChanged because the search code changes that same list in place.
     */
    static void refreshList(ContactChooserActivity activity) {
        if (activity.adapter == null) {
            activity.adapter = new EntityAdapter2(activity, activity.filteredContacts, activity.itemClickListener);
            activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            activity.recyclerView.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * In share mode an active connection is required, and an empty selection still runs ShareTask,
     * which sends nothing, reports success and finishes. In the other mode the activity returns
     * only when at least one entity is selected; with none, nothing happens.
     */
    public static void submit(ContactChooserActivity activity) {
        ArrayList<EntityJDO> selectedEntityList = activity.selectedContacts;
        if (activity.shareMode) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) activity.self.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                CallDialogs.showToast(activity.self, "There is no internet connection");
            } else {
                activity.new ShareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                ChatHelper.hideKeyboard(activity);
            }
        } else {
            if (selectedEntityList.size() > 0) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("entity_list", selectedEntityList);
                activity.setResult(RESULT_OK, returnIntent);
                ChatHelper.hideKeyboard(activity);
                activity.finish();
                activity.overridePendingTransition(2130772019, 2130772025);
            }

        }

    }

    /**
     * Asks for confirmation only when something is selected. "Yes" finishes with the same
     * transition as the no-selection path, and "no" just lets the dialog close.
     */
    private void confirmExit() {
        if (selectedContacts != null && selectedContacts.size() > 0)
            new AlertDialog.Builder(ContactChooserActivity.this).setTitle("Alert message").setMessage("Are you sure to go back?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        finish();
                        overridePendingTransition(2130772019, 2130772025);
                    })
                    .setNegativeButton("no", new NoOpClickListener())
                    .show();
        else {
            finish();
            overridePendingTransition(2130772019, 2130772025);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through confirmExit and returns false; every other key returns true
        // after the superclass has seen it.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return false;

            default:
                break;
        }

        return true;
    }
    /**
     * Shows a progress dialog, sends one chat message per selected entity in the background, then
     * on the main thread dismisses the dialog and either finishes on success or shows a failure
     * toast.
     */
    private final class ShareTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = CallDialogs.showProgressDialog(self, "Sharing interaction");
        }

        @Override
        protected Boolean doInBackground(Void... objects) {
            try {
                ChatHelper chatHelper = new ChatHelper(self);

                // prepare the json structure of the message
                JSONObject payLoad = new JSONObject();
                payLoad.put("interactionId", interaction.getInteractionId());
                payLoad.put("accountId", interaction.getAccountId());

                JSONObject inbound = new JSONObject();
                JSONObject actionUrl = new JSONObject();
                actionUrl.put("payload", payLoad);
                actionUrl.put("label", "inbound-view-message");
                actionUrl.put("type", "inboundMsg");
                inbound.put("inbound", actionUrl);

                for (EntityJDO entity : selectedContacts) {

                    String messageBody = "";
                    // The greeting uses the first name when present and falls back to the full
                    // name.
                    if (entity.getFirstName() == null) {
                         messageBody = " Hi " + entity.getName() + ", I wanted to share this Inbound interaction with you.";
                    } else {
                         messageBody = " Hi " + entity.getFirstName() + ", I wanted to share this Inbound interaction with you.";
                    }

                    // send to each selected entity
                    chatHelper.createMessage(self, messageBody, entity, "chat", inbound, null, null);

                    // add to recently viewed
                    Intent intent = new Intent("recently_viewed_entity");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity", entity);
                    intent.putExtra("bundle_detail", bundle);
                    LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                }

                return true;
            } catch (Exception ex) {
                SentryReporter.SentryEvents.captureException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // On failure the activity stays open with the selection intact.
            if (isSuccess) {
                CallDialogs.showToast(self, "Shared interaction successfully");
                finish();
                overridePendingTransition(2130772019, 2130772025);
            } else
                CallDialogs.showToast(self, "Something went wrong");
        }
    }

}
