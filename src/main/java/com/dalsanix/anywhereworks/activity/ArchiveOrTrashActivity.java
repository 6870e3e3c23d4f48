/*
 * Shows a paged list of interactions for the folder type passed in the launching intent, and lets
 * the user select up to 20 of them and move the selection to the inbox. The repository resolved
 * from that folder type loads pages into the shared interactions list and reports back through
 * onListUpdated, onInteraction and onReset. The activity registers as the repository's listener in
 * onCreate and removes itself in onDestroy. Local broadcasts trigger full reloads or merge changed
 * rows read from the database. toggleSelection and clearSelection keep selectedInteractions, the
 * Interaction selected flags and the toolbar views in step, and onActivityResult merges the detail
 * screen's results back into the list.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.InteractionAdapter;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.PreferenceStore;
import app.chat.SyncPointStore;
import app.sorting.InteractionComparator;
import diffutil.InteractionDiffCallback;
import app.interaction.InteractionListener;
import app.interaction.InteractionRepo;
import labels.LabelNameResolver;
import app.listeners.BackgroundTaskRouter;
import app.listeners.ContextMenuClickListener;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class ArchiveOrTrashActivity extends AppCompatActivity implements InteractionListener<Interaction> {

    /**
     * Folder type read from the intent extra inbox_type; it picks the repository and sets the
     * title and the trash label's visibility.
     */
    InteractionRepo.RepoType inboxType;
    InteractionRepo interactionLoader;
    /**
     * Backing list handed to the adapter and to every repository load; it is only mutated in place
     * and never reassigned.
     */
    ArrayList<Interaction> interactions = new ArrayList<>();
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    AppCompatImageView selectModeIcon;
    LatoTextView welcomeText;
    private LatoTextView trashLabel;
    private LatoTextView actionText;
    AppCompatImageView selectionCancelIcon;
    private LatoTextView selectedCountText;
    private LatoTextView titleText;

    private InteractionAdapter adapter;
    /**
     * True while a page requested by scrolling is in flight. It blocks both scroll paging and
     * pull-to-refresh until onListUpdated or onReset clears it.
     */
    private boolean loading = false;
    /**
     * Gates scroll paging. It is set false after returning from the detail screen and set back to
     * true at the end of every scroll event, so it only holds off the next scroll callback's
     * paging check.
     */
    private boolean hasMore = true;
    /**
     * While true, item clicks toggle selection instead of opening the detail screen, and back
     * clears the selection instead of closing.
     */
    private boolean selectionMode = false;
    /**
     * Raw list of selected Interaction objects, capped at 20 by toggleSelection and rebuilt after
     * each list update so it only holds rows still present.
     */
    private ArrayList selectedInteractions = new ArrayList<>();
    /**
     * Stays null unless the intent carries bundle_detail; it is only passed through to the detail
     * screen.
     */
    private ArrayList<AssetAccount> assetAccounts = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_trash);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        LatoTextView noDataText = findViewById(R.id.nodata_text);
        welcomeText = findViewById(R.id.welcomeText);
        LatoTextView messageText = findViewById(R.id.no_message_text);
        loadingLayout = findViewById(R.id.loading_layout);
        emptyLayout = findViewById(R.id.nodata_layout);
        trashLabel = findViewById(R.id.trash_label);
        actionText = findViewById(R.id.action_text);
        selectionCancelIcon = findViewById(R.id.selection_cancel_icon);
        selectModeIcon = findViewById(R.id.select_mode_icon);
        selectedCountText = findViewById(R.id.selected_count_text);
        titleText = findViewById(R.id.title);

        SharedPreferences preferences = new PreferenceStore(this).getPreferences();
        new SyncPointStore(this);
        String ownerName = preferences.getString("first_name", "") + " " + preferences.getString("last_name", "");
        welcomeText.setText("Welcome, " + ownerName + "!");
        actionText.setOnClickListener(new ContextMenuClickListener(this, 1));

        if (getIntent() != null) {
            Intent intent = getIntent();

            inboxType = (InteractionRepo.RepoType) intent.getSerializableExtra("inbox_type");

            // Both the presence of the extra and a non-null bundle are checked before the account
            // list is read.
            if (intent.hasExtra("bundle_detail") && intent.getBundleExtra("bundle_detail") != null) {
                assetAccounts = intent.getBundleExtra("bundle_detail").getParcelableArrayList("asset_account_list");
            }
            if (inboxType == InteractionRepo.RepoType.TRASH) {
                trashLabel.setVisibility(View.VISIBLE);
            } else {
                trashLabel.setVisibility(View.GONE);
            }

            intent.getStringExtra("account_number");

            // The repository is chosen from the folder type and this activity registers as its
            // listener; onDestroy removes it again.
            interactionLoader = InteractionRepo.RepoResolver.resolve(inboxType);
            interactionLoader.addListener(this);
        }
        findViewById(R.id.back_menu_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArchiveOrTrashActivity.this.onBackPressed();
            }
        });

        TextView title = findViewById(R.id.title);
        title.setText(inboxType.getLabel());

        // Pull-to-refresh requests offset -1, unlike 0 for the first load and the list size for
        // paging. If a page is already loading, no request is made and the spinner is stopped at
        // once.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (!loading) {
                interactionLoader.loadInteractions(-1, interactions);
            } else if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Last visible position from the previous scroll event, used to detect movement toward
            // the end.
            int lastVisiblePosition = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentItemCount = linearLayoutManager.findLastVisibleItemPosition();

                // Paging fires only when the last visible position moved forward onto the final
                // row. Example: with 20 rows, moving from position 18 to 19 requests offset 20;
                // scrolling back up to 19 does not.
                if (!interactions.isEmpty() && (lastVisiblePosition < currentItemCount) && currentItemCount == interactions.size() - 1) {
                    if (!loading && hasMore) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loading = true;
                        interactionLoader.loadInteractions(interactions.size(), interactions);
                    }
                }
                lastVisiblePosition = currentItemCount;
                // Runs after the check above, so a false value set in onActivityResult only blocks
                // the first scroll event that follows.
                hasMore = true;
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("interaction_added");
        filter.addAction("action_sync_update");
        filter.addAction("action_re_sync");

        // Registered here and unregistered in onDestroy. The receiver's switch handles only the
        // re-sync and sync-update actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
        // The adapter is created before the first load so that repository callbacks which notify
        // it find an adapter.
        setupAdapter();

        interactionLoader.loadInteractions(0, interactions);
    }

    /**
     * Row callbacks from the adapter. In selection mode a tap toggles the row; otherwise it opens
     * the detail screen.
     */
    InteractionAdapter.InteractionListener adapterListener = new InteractionAdapter.InteractionListener() {
        @Override
        public void onItemClick(int position) {
            if (selectionMode) {
                toggleSelection(ArchiveOrTrashActivity.this, position);
            } else {
                AnalyticsTracker firebaseTracker = AnalyticsTracker.getInstance(ArchiveOrTrashActivity.this);
                firebaseTracker.sendEvent("Message Viewed", "Archive", "");
                firebaseTracker.sendEvent("Message View Mode", "By Tap", "");
                // The whole list and the tapped position go to the detail screen under request
                // code 110, which onActivityResult checks.
                Intent intent = new Intent(ArchiveOrTrashActivity.this, MessageDetailActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("interaction_list", interactions);
                bundle.putInt("current_interaction_position", position);
                bundle.putSerializable("inbox_type", interactionLoader.getType());
                bundle.putParcelableArrayList("asset_account_list", assetAccounts);
                intent.putExtra("bundle_detail", bundle);
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

        @Override
        public void onItemDelete(int position) {
            if (!selectionMode) {
                selectionMode = true;
            }
            toggleSelection(ArchiveOrTrashActivity.this, position);
        }

        @Override
        public void onItemMark(int position) {
            if (!selectionMode) {
                selectionMode = true;
            }

            toggleSelection(ArchiveOrTrashActivity.this, position);
        }

        @Override
        public void onFolderChanged(InteractionRepo.RepoType type, int position) {

        }
    };

    /**
     * Flips the selected state of the row at position and syncs the toolbar. Example: with 20 rows
     * already selected, tapping a 21st unselected row shows the limit toast and returns before any
     * view changes. Tapping a selected row removes it; if it was the last one, selection mode ends
     * and the title and select icon return.
     */
    static void toggleSelection(ArchiveOrTrashActivity activity, int position) {
        ArrayList selection = activity.selectedInteractions;
        Interaction interaction = activity.interactions.get(position);
        if (!interaction.isSelected()) {
            if (!selection.contains(interaction) && selection.size() < 20) {
                selection.add(interaction);
                interaction.setSelected(true);
            } else if (selection.size() >= 20) {
                String message = "Reached maximum limit of 20 ";
                CallDialogs.showToast(activity, message);
                return;
            }
        } else {
            selection.remove(interaction);
            interaction.setSelected(false);
        }
        // The title and select icon are hidden on every toggle and shown again only when the
        // selection becomes empty.
        activity.selectModeIcon.setVisibility(View.GONE);
        activity.titleText.setVisibility(View.GONE);
        activity.interactions.set(position, interaction);
        activity.adapter.notifyItemChanged(position);
        if (selection.isEmpty()) {
            activity.selectionMode = false;
            activity.actionText.setVisibility(View.GONE);
            activity.selectionCancelIcon.setVisibility(View.GONE);
            activity.titleText.setVisibility(View.VISIBLE);
            activity.selectModeIcon.setVisibility(View.VISIBLE);
            activity.selectedCountText.setText("");
        } else {
            activity.selectedCountText.setText(String.valueOf(selection.size()));
            activity.actionText.setVisibility(View.VISIBLE);
            activity.selectionCancelIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unmarks every selected row still in the list, empties the selection and restores the normal
     * toolbar. It is used by back and by reloadInbox.
     */
    private void clearSelection() {
        ArrayList list = interactions;
        selectionMode = false;
        ArrayList arrayList = selectedInteractions;
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Interaction interaction = (Interaction) it.next();
                // Rows are found through equals; a selected item no longer in the list is skipped.
                int position = list.indexOf(interaction);
                if (position != -1) {
                    Interaction item = (Interaction) list.get(position);
                    item.setSelected(false);
                    try {
                        // When no adapter exists yet, one is created over the current list instead
                        // of notifying.
                        if (adapter == null) {
                            setupAdapter();
                        } else {
                            adapter.notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            arrayList.clear();
            // The selection was just cleared, so this depends only on the list being empty.
            if (arrayList.isEmpty() && list.isEmpty()) {
                showEmptyState(true);
            }
        }
        selectedCountText.setText("");
        actionText.setVisibility(View.GONE);
        selectionCancelIcon.setVisibility(View.GONE);
        selectModeIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter over the shared list and sets it on the RecyclerView, replacing any
     * earlier one.
     */
    private void setupAdapter() {
        adapter = new InteractionAdapter(this, interactions, adapterListener, false,
                InteractionRepo.RepoType.ARCHIVE);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        interactionLoader.removeListener(this);
    }

    /**
     * Exceptions in either branch are printed and swallowed here rather than propagated.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    // A full re-sync empties the list and reloads from offset 0.
                    case "action_re_sync":
                        try {
                            interactions.clear();
                            interactionLoader.loadInteractions(0, interactions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "action_sync_update":
                        try {
                            // When ignore_locale_updates is true, this whole branch is skipped,
                            // including the top-up loads and the adapter refresh.
                            if (!intent.getBooleanExtra("ignore_locale_updates", false)) {
                                if (intent.hasExtra("updated_interaction_ids")) {
                                    List updatedInteractionIds =
                                            intent.getStringArrayListExtra("updated_interaction_ids");
                                    if (updatedInteractionIds != null && !updatedInteractionIds.isEmpty()) {
                                        InteractionDao db = new InteractionDao(ArchiveOrTrashActivity.this);
                                        boolean shouldSort = false;
                                        // Each id is looked up in the database. Rows already
                                        // listed are replaced or removed, and new rows are
                                        // appended, which forces a sort.
                                        for (int i = 0; i < updatedInteractionIds.size(); i++) {
                                            String interactionId = (String) updatedInteractionIds.get(i);
                                            // An id can arrive as JSON array text. The first
                                            // element is read, so "[\"a\"]" gives "a". Any
                                            // failure is caught by the surrounding try.
                                            if (interactionId.contains("[") || interactionId.contains("]")) {
                                                JSONArray arrWithBraceses = new JSONArray((String) updatedInteractionIds.get(i));
                                                interactionId = arrWithBraceses.get(0).toString();
                                            }
                                            Interaction interaction = db.getInteractionById(interactionId);

                                            if (interaction != null) {
                                                if (interactions.contains(interaction)) {
                                                    int index = interactions.indexOf(interaction);
                                                    // Rows whose label id equals this constant are
                                                    // removed from the list, and such rows are never
                                                    // appended below.
                                                    if (interaction.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead")) {
                                                        interactions.remove(interaction);
                                                    } else {
                                                        interactions.set(index, interaction);
                                                    }
                                                } else if (interactions != null && !interaction.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead")) {
                                                    shouldSort = true;
                                                    interactions.add(interaction);
                                                }
                                            }
                                        }
                                        // The list is sorted only when rows were appended; rows
                                        // that were only replaced keep their position.
                                        if (shouldSort) {
                                            try {
                                                Collections.sort(interactions, new InteractionComparator(1));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // Example: if the updates leave 12 rows, the loading bar is shown
                                // and the next page is requested at offset 12. With 0 rows a fresh
                                // load from 0 starts. With 20 or more no load is made.
                                if (interactions != null && interactions.isEmpty()) {
                                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                    }
                                    interactionLoader.loadInteractions(0, interactions);
                                } else if (interactions != null && interactions.size() < 20) {
                                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                    }
                                    showEmptyState(false);

                                    interactionLoader.loadInteractions(interactions.size(), interactions);
                                } else {
                                    showEmptyState(false);
                                }
                                // The whole adapter is refreshed because rows may have been
                                // replaced, removed, added and re-sorted.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Even on failure the adapter is refreshed, so it reflects any changes
                            // made before the exception.
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onInteraction(Interaction interaction) {
        int position = interactions.indexOf(interaction);
        if (position != -1) {
            interactions.set(position, interaction);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onListUpdated(ArrayList list, boolean b, boolean shouldScroll) {
        // The diff compares the current contents with the new list, so it is computed before the
        // clear below.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new InteractionDiffCallback(interactions, list));
        runOnUiThread(new BackgroundTaskRouter(0, this, diffResult));

        interactions.clear();
        interactions.addAll(list);

        // Selections carry over only for items still present. Their copies in the new list are
        // flagged selected, and newList keeps the previously selected objects.
        ArrayList newList = new ArrayList<>();
        ArrayList selectedList = selectedInteractions;
        if (selectedList != null) {
            Iterator it = selectedList.iterator();
            while (it.hasNext()) {
                Interaction interaction = (Interaction) it.next();
                if (interactions.contains(interaction)) {
                    int index = interactions.indexOf(interaction);
                    interactions.get(index).setSelected(true);
                    newList.add(interaction);
                }
            }
        }

        selectedList.clear();
        selectedList.addAll(newList);
        // A non-empty result hides the empty state and returns early. An empty one resets loading
        // when b is false and then shows the empty state.
        if (!interactions.isEmpty()) {
            showEmptyState(false);
            if (!b) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                loading = false;
            }
            if (shouldScroll) {
                runOnUiThread(new ArchiveScrollRunnable(this));
            }
            return;
        }
        if (!b) {
            onReset();
        }
        showEmptyState(true);
    }

    @Override
    public void onReset() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        loading = false;
    }

    /**
     * The empty layout and the refreshable list are shown as alternatives; true shows the empty
     * layout.
     */
    private void showEmptyState(boolean b) {
        if (b) {
            emptyLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Merges the list edited on the detail screen back in. Rows still carrying this folder's label
     * id are replaced, and the others are removed, with the empty state updated.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 110 matches the request code used when the detail screen is launched.
        if (intent != null && requestCode == 110 && resultCode == RESULT_OK && intent.getExtras() != null && intent.getBundleExtra("bundle_interaction") != null) {
            Bundle bundle = intent.getBundleExtra("bundle_interaction");
            List returnedInteractions = bundle.getParcelableArrayList("interaction_list");
            int index = bundle.getInt("current_interaction_position");
            if (returnedInteractions != null) {
                Iterator iterator = returnedInteractions.iterator();
                while (iterator.hasNext()) {
                    Interaction interaction = (Interaction) iterator.next();
                    if (interaction != null) {
                        int interactionPos = interactions.indexOf(interaction);
                        if (interactionPos >= 0) {
                            // Compared case-insensitively with the label id resolved from this
                            // folder's label.
                            String labelId = LabelNameResolver.toLabelId(inboxType.getLabel());
                            if (labelId.equalsIgnoreCase(interaction.getLabelId())) {
                                interactions.set(interactionPos, interaction);
                                try {
                                    if (adapter == null) {
                                        setupAdapter();
                                    } else {
                                        adapter.notifyItemChanged(interactionPos);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                interactions.remove(interaction);
                                try {
                                    if (adapter == null) {
                                        setupAdapter();
                                    } else {
                                        adapter.notifyItemRemoved(interactionPos);
                                    }
                                    if (interactions.isEmpty()) {
                                        showEmptyState(true);
                                    } else {
                                        showEmptyState(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Paging is held off and the list jumps to the position the detail screen last showed.
            hasMore = false;
            recyclerView.scrollToPosition(index);
        }
    }

    @Override
    public void onBackPressed() {
        if (selectionMode) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static entry point that applies a precomputed diff to this activity's adapter.
     */
    public static void applyDiffResult(ArchiveOrTrashActivity activity, DiffUtil.DiffResult result) {
        result.dispatchUpdatesTo(activity.adapter);
    }

    /**
     * Moves every selected interaction to the inbox through the repository, then clears the
     * selection and restores the toolbar.
     */
    public static void reloadInbox(ArchiveOrTrashActivity activity) {
        ArrayList selected = activity.selectedInteractions;
        selected.toString();
        activity.interactionLoader.moveInteractions(InteractionRepo.RepoType.INBOX, selected, false);
        activity.clearSelection();
    }
}
