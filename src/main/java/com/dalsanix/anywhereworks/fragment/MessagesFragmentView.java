/*
 * Runs the inbox screen as a view over MessageFragmentPresenterImpl. onViewCreated binds the views
 * and connects each button to an app.collab listener with an index. It also readies the three
 * folder repos and the presenter, then starts loading accounts and the inbox. The presenter
 * answers through the public methods: showInteractionList, refreshView, showAccounts,
 * onInteractionsMoved and updateUnreadCount. Local sync broadcasts are handed to the presenter
 * while it has an interaction manager. Screen state lives in fields: the multi-select list, the
 * paging guard, and a presence draft that the status panel edits until it is published.
 */
package com.dalsanix.anywhereworks.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapter.InteractionAdapter;
import app.chat.AnalyticsTracker;
import app.collab.FragmentCancelListener;
import app.collab.MessagesAttachClickListener;
import app.collab.MessagesBarClickListener;
import app.collab.MessagesCloseListener;
import app.collab.MessagesDismissListener;
import app.collab.MessagesEmojiClickListener;
import app.collab.MessagesHeaderClickListener;
import app.collab.MessagesHeightAnimator;
import app.collab.MessagesInputClickListener;
import app.collab.MessagesMenuClickListener;
import app.collab.MessagesPanelClickListener;
import app.collab.MessagesRetryClickListener;
import app.collab.MessagesRunnable;
import app.collab.MessagesScrollClickListener;
import app.collab.MessagesSendClickListener;
import app.interaction.InteractionRepo;
import app.listeners.ItemClickListener;
import app.listeners.TimeChangedListener;
import presenter.MessageFragmentPresenterImpl;

/**
 * The inbox tab: the interaction list of the inbox folder with its account chooser, filters,
 * multi-select actions (read, unread, archive, trash), the way into the Archive and Trash folders,
 * and the user's own presence status. The list itself is kept by the presenter; this view only
 * shows it. The click listeners of app.collab reach the screen through the static handlers below.
 */
public class MessagesFragmentView extends Fragment {

    /**
     * STATE_VISIBLE: the list is scrolled away from its top, so the host shows its jump button.
     */
    public enum ViewState {
        STATE_VISIBLE, STATE_HIDDEN
    }

    /**
     * Called only when the state really changes, because setViewState drops repeats.
     */
    public interface StateListener {
        void onStateChanged(ViewState viewState);
    }

    /**
     * Order matters here. applyFilterViews highlights filterViews[i] when i equals the ordinal, so
     * these entries must match the order of the three filter views: all, unread, conclusion.
     */
    public enum FilterType {
        ALL, UNREAD, CALL_CONCLUSION
    }

    /**
     * onActivityResult ignores results with any other request code.
     */
    private static final int REQUEST_MESSAGE_DETAIL = 110;
    private static final int MOVED_PANEL_HEIGHT = 125;
    /**
     * The relative-time refresh runs every 60 seconds. It is first posted in onViewCreated and
     * then re-posted by runScheduledUpdate.
     */
    private static final long TIME_REFRESH_INTERVAL = 60_000L;

    /**
     * Kept for the process, like the repos' selected account, so a recreated tab keeps its filter.
     */
    private static FilterType filterType = FilterType.ALL;

    private StateListener stateListener;
    private ViewState viewState = ViewState.STATE_HIDDEN;
    private MessageFragmentPresenterImpl presenter;
    private InteractionAdapter interactionAdapter;
    /**
     * Holds the same Interaction objects as the presenter's list, with their selected flags kept
     * in step. getSelectedInteractions hands out this list itself.
     */
    private final ArrayList<Interaction> selectedInteractions = new ArrayList<>();
    private boolean selectionMode = false;
    /**
     * Paging guard. loadMore and showLoading set it; refreshView and showInteractionList clear it.
     * So the scroll listener requests one page at a time.
     */
    private boolean loading = false;

    private RecyclerView messagesList;
    private SwipeRefreshLayout swipeRefresh;
    private View panelLayout;
    private TextView movedText;
    private TextView accountText;
    private TextView unreadCountText;
    private View header;
    private View selectionBar;
    private TextView selectedCountText;
    private View filterBar;
    private TextView[] filterViews;
    private TextView statusText;
    private View statusOptions;
    private TextView untilText;
    private CheckBox takingCallsBox;
    private View emptyLayout;
    private View progressView;
    private View jumpTopView;
    private View loadMoreView;

    /**
     * Kept so the chooser can be dismissed after a pick, and cleared when it is cancelled.
     */
    private AlertDialog accountDialog;
    private AlertDialog statusMessageDialog;
    private AlertDialog timeDialog;

    /**
     * A draft of the status the panel edits. Nothing is sent before publishStatus, and closing the
     * panel keeps the draft.
     */
    private String pendingStatus = "online";
    private String pendingMessage = "Available";
    /**
     * True once an until time has been put into the presenter's calendar by the buttons or
     * pickers. Only then does publishStatus append it.
     */
    private boolean untilChosen = false;
    /**
     * Set by prepareRetry. runDelayedTask refreshes only while it is set, and clears it.
     */
    private boolean pendingRetry = false;

    /**
     * All delayed and cross-thread work is posted here, so onDestroyView can drop it in one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeRefresher = new MessagesRunnable(this, 0);

    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the presenter has no interaction manager are dropped,
            // not queued.
            if (presenter == null || presenter.getInteractionManager() == null) {
                return;
            }
            // Update and added broadcasts go to the presenter with their data. A re-sync only
            // triggers refresh.
            if ("action_sync_update".equals(intent.getAction()) || "interaction_added".equals(intent.getAction())) {
                presenter.handleUpdateIntent(intent);
            } else if ("action_re_sync".equals(intent.getAction())) {
                presenter.refresh();
            }
        }
    };

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Static because the filter is a static field, so callers can ask without an instance.
     */
    public static boolean isFilterApplied() {
        return filterType != FilterType.ALL;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public boolean isCallConclusionNeeded() {
        return filterType == FilterType.CALL_CONCLUSION;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        header = view.findViewById(R.id.inbox_header);
        accountText = view.findViewById(R.id.inbox_account_text);
        unreadCountText = view.findViewById(R.id.inbox_unread_count);
        selectionBar = view.findViewById(R.id.inbox_selection_bar);
        selectedCountText = view.findViewById(R.id.inbox_selected_count);
        filterBar = view.findViewById(R.id.inbox_filter_bar);
        // The array order is all, unread, conclusion. It must match FilterType's order for
        // applyFilterViews.
        filterViews = new TextView[]{view.findViewById(R.id.inbox_filter_all),
                view.findViewById(R.id.inbox_filter_unread), view.findViewById(R.id.inbox_filter_conclusion)};
        statusText = view.findViewById(R.id.inbox_status_text);
        statusOptions = view.findViewById(R.id.inbox_status_options);
        untilText = view.findViewById(R.id.inbox_until_text);
        takingCallsBox = view.findViewById(R.id.inbox_taking_calls);
        panelLayout = view.findViewById(R.id.inbox_moved_panel);
        movedText = view.findViewById(R.id.inbox_moved_text);
        swipeRefresh = view.findViewById(R.id.inbox_swipe_refresh);
        messagesList = view.findViewById(R.id.inbox_recycler_view);
        emptyLayout = view.findViewById(R.id.inbox_empty_layout);
        progressView = view.findViewById(R.id.inbox_progress);
        jumpTopView = view.findViewById(R.id.inbox_jump_top);
        loadMoreView = view.findViewById(R.id.inbox_load_more);

        accountText.setOnClickListener(new MessagesHeaderClickListener(this, 0));
        view.findViewById(R.id.inbox_search).setOnClickListener(new MessagesHeaderClickListener(this, 1));
        view.findViewById(R.id.inbox_select_icon).setOnClickListener(new MessagesHeaderClickListener(this, 2));
        view.findViewById(R.id.inbox_filter).setOnClickListener(new MessagesHeaderClickListener(this, 3));

        view.findViewById(R.id.inbox_selection_close).setOnClickListener(new MessagesBarClickListener(this, 0));
        view.findViewById(R.id.inbox_mark_read).setOnClickListener(new MessagesBarClickListener(this, 1));
        view.findViewById(R.id.inbox_mark_unread).setOnClickListener(new MessagesBarClickListener(this, 2));
        view.findViewById(R.id.inbox_select_all).setOnClickListener(new MessagesBarClickListener(this, 3));
        view.findViewById(R.id.inbox_archive_selected).setOnClickListener(new MessagesMenuClickListener(this, 0));
        view.findViewById(R.id.inbox_trash_selected).setOnClickListener(new MessagesMenuClickListener(this, 1));
        view.findViewById(R.id.inbox_open_archive).setOnClickListener(new MessagesMenuClickListener(this, 2));
        view.findViewById(R.id.inbox_open_trash).setOnClickListener(new MessagesMenuClickListener(this, 3));

        filterViews[0].setOnClickListener(new MessagesAttachClickListener(this, 0));
        filterViews[1].setOnClickListener(new MessagesAttachClickListener(this, 1));
        filterViews[2].setOnClickListener(new MessagesAttachClickListener(this, 2));

        statusText.setOnClickListener(new MessagesPanelClickListener(this, 0));
        view.findViewById(R.id.inbox_status_available).setOnClickListener(new MessagesPanelClickListener(this, 1));
        view.findViewById(R.id.inbox_status_busy).setOnClickListener(new MessagesPanelClickListener(this, 2));
        view.findViewById(R.id.inbox_status_message).setOnClickListener(new MessagesEmojiClickListener(this, 0));
        view.findViewById(R.id.inbox_status_clear).setOnClickListener(new MessagesEmojiClickListener(this, 1));
        view.findViewById(R.id.inbox_until_hour).setOnClickListener(new MessagesInputClickListener(this, 0));
        view.findViewById(R.id.inbox_until_tomorrow).setOnClickListener(new MessagesInputClickListener(this, 1));
        view.findViewById(R.id.inbox_until_date).setOnClickListener(new MessagesInputClickListener(this, 2));
        view.findViewById(R.id.inbox_until_time).setOnClickListener(new MessagesInputClickListener(this, 3));
        view.findViewById(R.id.inbox_status_publish).setOnClickListener(new MessagesSendClickListener(this, 0));
        takingCallsBox.setOnClickListener(new MessagesSendClickListener(this, 1));
        view.findViewById(R.id.inbox_status_cancel).setOnClickListener(new MessagesSendClickListener(this, 2));

        jumpTopView.setOnClickListener(new MessagesScrollClickListener(this, 0));
        loadMoreView.setOnClickListener(new MessagesScrollClickListener(this, 1));
        view.findViewById(R.id.inbox_retry).setOnClickListener(new MessagesRetryClickListener(this, 1));
        emptyLayout.setOnClickListener(new MessagesRetryClickListener(this, 0));

        Context context = requireContext();
        // The three folder repos are shared with the Archive/Trash screens; they need a context
        // before their first load.
        InteractionRepo.getInboxRepo().init(context.getApplicationContext());
        InteractionRepo.getArchiveRepo().init(context.getApplicationContext());
        InteractionRepo.getTrashRepo().init(context.getApplicationContext());

        // The presenter is created and initialised before the adapter, because the adapter is
        // built from presenter.getInteractions(). That is the list every position-based handler
        // below indexes into.
        presenter = new MessageFragmentPresenterImpl(context, this);
        presenter.init();
        interactionAdapter = new InteractionAdapter(context, presenter.getInteractions(), adapterListener, false,
                InteractionRepo.RepoType.INBOX);
        messagesList.setLayoutManager(new LinearLayoutManager(context));
        messagesList.setAdapter(interactionAdapter);
        messagesList.addOnScrollListener(scrollListener);
        // The refresh work is posted rather than run inside the listener, so onDestroyView can
        // cancel it if it is still pending.
        swipeRefresh.setOnRefreshListener(() -> handler.post(new MessagesRunnable(this, 1)));

        // The static filter may survive from an earlier instance, so its highlight is drawn before
        // any data arrives. Presence from preferences fills the status until onUserStatusChanged
        // brings a newer one.
        applyFilterViews();
        showPresence(presenceFromPreferences());
        showProgress();
        // Asks for the accounts, then the inbox, then a refresh; the spinner shown just above
        // stays until the presenter answers.
        presenter.getAllAssetAccountLivedata();
        presenter.loadInbox();
        presenter.refresh();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_sync_update");
        filter.addAction("interaction_added");
        filter.addAction("action_re_sync");
        // Registered after the presenter exists, since the receiver forwards every accepted
        // broadcast to it.
        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver, filter);
        // The first relative-time refresh comes one interval later. Each later one is posted by
        // runScheduledUpdate.
        handler.postDelayed(timeRefresher, TIME_REFRESH_INTERVAL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the minute refresher, pending refresh posts and posted unread counts, so none of
        // them touches views that are gone.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver);
        // detachView is called only when the presenter has an interaction manager.
        if (presenter != null && presenter.getInteractionManager() != null) {
            presenter.detachView();
        }
    }

    private final InteractionAdapter.InteractionListener adapterListener = new InteractionAdapter.InteractionListener() {
        @Override
        public void onItemClick(int position) {
            // In selection mode a tap toggles the row instead of opening it.
            if (selectionMode) {
                toggleSelection(position);
            } else {
                openInteraction(position);
            }
        }

        @Override
        public void onFolderChanged(InteractionRepo.RepoType folder, int position) {
            // Out-of-range positions are ignored, so a stale callback after the list shrank does
            // nothing.
            if (position >= 0 && position < presenter.getInteractions().size()) {
                presenter.moveInteraction(folder, presenter.getInteractions().get(position));
            }
        }

        @Override
        public void onItemMark(int position) {
            // Both the mark and delete gestures only start selection with this row. The actual
            // action waits for the selection bar.
            enterSelectionMode();
            toggleSelection(position);
        }

        @Override
        public void onItemDelete(int position) {
            enterSelectionMode();
            toggleSelection(position);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager == null) {
                return;
            }
            int first = manager.findFirstVisibleItemPosition();
            // Any first visible row past 0 counts as scrolled away, for example row 3 gives
            // STATE_VISIBLE.
            setViewState(first > 0 ? ViewState.STATE_VISIBLE : ViewState.STATE_HIDDEN);
            // The listener only hides the jump view, once the first row is back at the top.
            if (first == 0) {
                jumpTopView.setVisibility(View.GONE);
            }
            int last = manager.findLastVisibleItemPosition();
            int size = presenter.getInteractions().size();
            // For example, with 20 rows the load-more view shows while scrolling down with row 19
            // in view. It is hidden whenever dy is not positive.
            loadMoreView.setVisibility(size > 0 && last >= size - 1 && dy > 0 ? View.VISIBLE : View.GONE);
            // Paging starts when the last three rows come into view.
            if (!loading && dy > 0 && size > 0 && last >= size - 3) {
                // For example, with 20 rows loaded, a downward scroll that shows row 17 (at least
                // 20 - 3) and no load running requests one page. The loading flag then blocks more
                // requests until the presenter answers.
                loadMore();
            }
        }
    };

    private void setViewState(ViewState state) {
        if (state != viewState) {
            // Stored before notifying, so a listener that calls back sees the new state.
            viewState = state;
            if (stateListener != null) {
                stateListener.onStateChanged(state);
            }
        }
    }

    private void loadMore() {
        loading = true;
        // The offset is the number of rows already fetched for the current view. With a filter it
        // is the filtered list's size; without one it is the full list's size. For example, 40
        // rows and no filter asks for rows from 40 on.
        if (isFilterApplied()) {
            presenter.getInteractionOnFilter(presenter.getFilteredInteractions().size(),
                    filterType == FilterType.UNREAD, isCallConclusionNeeded());
        } else {
            presenter.insertInteractionsAt(presenter.getInteractions().size());
        }
    }

    private void openInteraction(int position) {
        Activity activity = getActivity();
        // Returns without action when detached or when the position no longer exists in the list.
        if (activity == null || position < 0 || position >= presenter.getInteractions().size()) {
            return;
        }
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(activity);
        // Each open sends two analytics events: the view itself, and that it came from a tap.
        tracker.sendEvent("Message Viewed", "Inbox", "");
        tracker.sendEvent("Message View Mode", "By Tap", "");
        Intent intent = new Intent(activity, MessageDetailActivityNew.class);
        Bundle bundle = new Bundle();
        // The whole loaded list goes along with the tapped position, the folder type and the
        // accounts, inside one bundle under "bundle_detail".
        bundle.putParcelableArrayList("interaction_list", presenter.getInteractions());
        bundle.putInt("current_interaction_position", position);
        bundle.putSerializable("inbox_type", InteractionRepo.RepoType.INBOX);
        bundle.putParcelableArrayList("asset_account_list", presenter.getAccounts());
        intent.putExtra("bundle_detail", bundle);
        // Started from the activity so that request 110 comes back to NavigationActivity, which
        // hands it to onActivityResult here.
        activity.startActivityForResult(intent, REQUEST_MESSAGE_DETAIL);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openFolder(InteractionRepo.RepoType type) {
        Intent intent = new Intent(requireActivity(), ArchiveOrTrashActivity.class);
        intent.putExtra("inbox_type", type);
        Bundle bundle = new Bundle();
        // The accounts and the selected account number go to the folder screen with the folder
        // type.
        bundle.putParcelableArrayList("asset_account_list", presenter.getAccounts());
        intent.putExtra("bundle_detail", bundle);
        intent.putExtra("account_number", presenter.getSelectedAccount());
        startActivity(intent);
    }

    // ---- selection ----

    private void enterSelectionMode() {
        // Does nothing when already selecting, so a second mark gesture only toggles its row.
        if (!selectionMode) {
            selectionMode = true;
            header.setVisibility(View.GONE);
            selectionBar.setVisibility(View.VISIBLE);
            updateSelectedCount();
        }
    }

    private void exitSelectionMode() {
        selectionMode = false;
        // Flags are cleared on the selected objects and again on every loaded row. This also
        // covers selected rows that have since left the list.
        for (Interaction interaction : selectedInteractions) {
            interaction.setSelected(false);
        }
        selectedInteractions.clear();
        for (Interaction interaction : presenter.getInteractions()) {
            interaction.setSelected(false);
        }
        selectionBar.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        // A full rebind, because any number of rows may have changed their flag.
        interactionAdapter.notifyDataSetChanged();
    }

    private void toggleSelection(int position) {
        List<Interaction> interactions = presenter.getInteractions();
        if (position < 0 || position >= interactions.size()) {
            return;
        }
        Interaction interaction = interactions.get(position);
        // Membership uses the list's contains, which relies on Interaction.equals.
        if (selectedInteractions.contains(interaction)) {
            selectedInteractions.remove(interaction);
            interaction.setSelected(false);
        } else {
            selectedInteractions.add(interaction);
            interaction.setSelected(true);
        }
        interactionAdapter.notifyItemChanged(position);
        // Deselecting the last row leaves selection mode and restores the header.
        if (selectedInteractions.isEmpty()) {
            exitSelectionMode();
        } else {
            updateSelectedCount();
        }
    }

    private void updateSelectedCount() {
        selectedCountText.setText(selectedInteractions.size() + " selected");
    }

    public ArrayList<Interaction> getSelectedInteractions() {
        return selectedInteractions;
    }

    /**
     * Moves need the server: offline only a toast is shown.
     */
    public boolean canMoveInteractions() {
        // Checked before a move, since moves need the server. Offline, the caller gets false and
        // the toast explains why.
        if (!isNetworkAvailable()) {
            showMessage("There is no internet connection");
            return false;
        }
        return true;
    }

    private boolean isNetworkAvailable() {
        Context context = getContext();
        // A detached fragment has no context and counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- what the presenter calls ----

    public void showMessage(String message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        // The moved-panel text also takes the message, so the panel shows the latest one.
        if (movedText != null) {
            movedText.setText(message);
        }
    }

    /**
     * After a move: the selection ends and the "Moved to …" panel opens from fromHeight to
     * toHeight pixels; it closes again a second after it opened.
     */
    public void onInteractionsMoved(int fromHeight, int toHeight) {
        // Selection ends before the panel animates, so the moved rows lose their checked state
        // first.
        if (selectionMode) {
            exitSelectionMode();
        }
        resizePanel(fromHeight, toHeight);
    }

    public void resizePanel(int fromHeight, int toHeight) {
        // Before the views are bound there is no panel, and the call does nothing.
        if (panelLayout == null) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setDuration(250);
        animator.addUpdateListener(new MessagesHeightAnimator(this));
        // Only an opening animation, with a positive toHeight, gets MessagesAnimationListener. A
        // closing one runs without it.
        if (toHeight > 0) {
            animator.addListener(new MessagesAnimationListener(this));
        }
        animator.start();
    }

    public View getPanelLayout() {
        return panelLayout;
    }

    /**
     * Returns the same view as getPanelLayout.
     */
    public View getAnimatedLayout() {
        return panelLayout;
    }

    public RecyclerView getMessagesList() {
        return messagesList;
    }

    public InteractionAdapter getInteractionAdapter() {
        return interactionAdapter;
    }

    public MessageFragmentPresenterImpl getViewModel() {
        return presenter;
    }

    public void onAccountSelected(AssetAccount account) {
        String title = account.getTitle();
        // A null, blank or "All" title shows "All Accounts". For example, "All" becomes "All
        // Accounts" and "Sales" stays "Sales".
        accountText.setText(title == null || title.trim().isEmpty() || "All".equals(title) ? "All Accounts" : title);
        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
        }
        // Shows the loading state, then refreshes for the chosen account.
        showLoading();
        presenter.refresh();
    }

    /**
     * May be called from a background thread (the filtered fetch), so it posts to the main thread.
     */
    public void updateUnreadCount(int unread) {
        handler.post(() -> {
            if (unreadCountText != null) {
                // Zero or less clears the badge text instead of showing 0.
                unreadCountText.setText(unread > 0 ? String.valueOf(unread) : "");
            }
        });
    }

    public void refreshView() {
        // Clearing the guard here lets the scroll listener page again after any answer.
        loading = false;
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Null checks on each view and the presenter let this run when only part of the screen is
        // bound.
        if (emptyLayout != null && presenter != null) {
            emptyLayout.setVisibility(presenter.getInteractions().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshList() {
        if (interactionAdapter != null) {
            interactionAdapter.notifyDataSetChanged();
        }
    }

    public void notifyInteractionChanged(int position) {
        if (interactionAdapter != null) {
            interactionAdapter.notifyItemChanged(position);
        }
    }

    public void showLoading() {
        loading = true;
        // The spinner appears only over an empty list, so a reload keeps the current rows visible.
        if (progressView != null && presenter.getInteractions().isEmpty()) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void showInteractionList(boolean hasItems) {
        loading = false;
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // Unlike refreshView, no view is null-checked here, so this expects onViewCreated to have
        // run.
        progressView.setVisibility(View.GONE);
        messagesList.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    /**
     * The account chooser is offered only when there is more than one account to choose from.
     */
    public void showAccounts(ArrayList<AssetAccount> accounts) {
        progressView.setVisibility(View.GONE);
        // The selected value is compared with equals, so getSelectedAccount must not be null here.
        String selected = presenter.getSelectedAccount();
        for (AssetAccount account : accounts) {
            if (selected.equals(account.getAccountNo())) {
                accountText.setText(account.getTitle());
            }
        }
        // "All Accounts" matches no single account and replaces any title matched above.
        if ("All Accounts".equals(selected)) {
            accountText.setText("All Accounts");
        }
        // With one account or none, the title cannot be tapped, matching showAccountChooser's own
        // early return.
        accountText.setEnabled(accounts.size() > 1);
    }

    private void showAccountChooser() {
        ArrayList<AssetAccount> accounts = presenter.getAccounts();
        // Fewer than two accounts leaves nothing to choose, so no dialog opens.
        if (accounts.size() < 2) {
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        for (AssetAccount account : accounts) {
            String number = account.getAccountNo() == null ? "" : account.getAccountNo().trim();
            // For example, title "Sales" with number " 123 " becomes "Sales  123" (two spaces). A
            // null or blank number shows only "Sales".
            titles.add(number.isEmpty() ? account.getTitle() : account.getTitle() + "  " + number);
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        // There is one row per account, in presenter.getAccounts() order, so a tapped position
        // indexes that list directly.
        listView.setOnItemClickListener(new ItemClickListener(this, 1));
        accountDialog = new AlertDialog.Builder(requireContext())
                .setTitle("Accounts")
                .setView(listView)
                .create();
        accountDialog.setOnCancelListener(new FragmentCancelListener(this, 0));
        accountDialog.show();
    }

    // ---- filters ----

    private void applyFilter(FilterType type) {
        // Tapping the active filter again does nothing and starts no reload.
        if (filterType == type) {
            return;
        }
        // Stored in the static field, so it outlives this fragment and shows again in a recreated
        // tab.
        filterType = type;
        applyFilterViews();
        showLoading();
        if (type == FilterType.ALL) {
            // Switching back to all clears the filtered rows, so the next filtered load starts at
            // offset 0.
            presenter.getFilteredInteractions().clear();
        }
        presenter.refresh();
    }

    private void applyFilterViews() {
        if (filterViews == null) {
            return;
        }
        for (int i = 0; i < filterViews.length; i++) {
            // The active filter is drawn blue and the others dark grey, matched by index against
            // the ordinal.
            filterViews[i].setTextColor(i == filterType.ordinal() ? 0xFF1565C0 : 0xFF212121);
        }
        // This only ever shows the bar. The header toggle and handleBackPressed hide it.
        if (isFilterApplied()) {
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    // ---- presence ----

    private PresenceJDO presenceFromPreferences() {
        PresenceJDO presence = new PresenceJDO();
        // The stored status is not read. The screen always starts as online, with the stored
        // message or "Available".
        presence.setUserStatus("online");
        String message = presenter.getMPreference().getString("user_status_message", "Available");
        presence.setMessage(message == null ? "Available" : message);
        return presence;
    }

    public void onUserStatusChanged(Intent intent) {
        // Intents without a "status_update" PresenceJDO leave the display unchanged.
        if (intent != null && intent.hasExtra("status_update")) {
            PresenceJDO presence = intent.getParcelableExtra("status_update");
            if (presence != null) {
                showPresence(presence);
            }
        }
    }

    private void showPresence(PresenceJDO presence) {
        if (statusText == null) {
            return;
        }
        // A missing status counts as online.
        String status = presence.getUserStatus() == null ? "online" : presence.getUserStatus();
        String message = presence.getMessage();
        boolean online = "online".equalsIgnoreCase(status);
        // For example, status "busy" with an empty message shows "Busy" in red. "ONLINE" with no
        // message shows "Available" in green, because the compare ignores case.
        statusText.setText(message == null || message.isEmpty() ? (online ? "Available" : "Busy") : message);
        statusText.setTextColor(online ? 0xFF2E7D32 : 0xFFC62828);
    }

    private void showUntil() {
        // Shows weekday, month, day and a 12-hour time with AM or PM, in the device locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d h:mm a", Locale.getDefault());
        untilText.setText("Until " + format.format(presenter.getCalendar().getTime()));
    }

    private void publishStatus() {
        // Offline, nothing is sent, and the draft and panel stay as they are.
        if (!isNetworkAvailable()) {
            showMessage("There is no internet connection");
            return;
        }
        String message = pendingMessage;
        // The until time is appended only for a non-online status. For example, busy with "In a
        // meeting" becomes "In a meeting until " plus the formatted time; an online draft is sent
        // without it.
        if (untilChosen && !"online".equals(pendingStatus)) {
            SimpleDateFormat format = new SimpleDateFormat("MMM d h:mm a", Locale.getDefault());
            message = message + " until " + format.format(presenter.getCalendar().getTime());
        }
        // The taking-calls box is read only now. Toggling it earlier only logs an analytics event.
        presenter.sendPresence(pendingStatus, message, takingCallsBox.isChecked());
        presenter.trackStatusChange("online".equals(pendingStatus) ? "Available" : "Busy");
        // The new status is drawn at once, without waiting for the server.
        PresenceJDO shown = new PresenceJDO();
        shown.setUserStatus(pendingStatus);
        shown.setMessage(message);
        showPresence(shown);
        // Closing resets the until choice but keeps the draft status and message for the next
        // edit.
        closeStatusOptions();
    }

    private void closeStatusOptions() {
        statusOptions.setVisibility(View.GONE);
        // The calendar keeps its time. Only the flag that lets publishStatus use it is cleared.
        untilChosen = false;
        untilText.setText("");
    }

    private void showStatusMessageDialog() {
        EditText input = new EditText(requireContext());
        input.setHint("What's your status?");
        input.setText(pendingMessage);
        statusMessageDialog = new AlertDialog.Builder(requireContext())
                .setTitle("Status message")
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    // A blank entry keeps the previous draft message.
                    if (!text.isEmpty()) {
                        pendingMessage = text;
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        // Runs after OK and after Cancel, so the shown text always follows the draft afterwards.
        statusMessageDialog.setOnDismissListener(new MessagesCloseListener(this));
        statusMessageDialog.show();
    }

    private void showTimePicker() {
        TimePicker picker = new TimePicker(requireContext());
        // The picker starts at the calendar's current time, 24-hour fields.
        Calendar calendar = presenter.getCalendar();
        picker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(calendar.get(Calendar.MINUTE));
        picker.setOnTimeChangedListener(new TimeChangedListener(this, 2));
        timeDialog = new AlertDialog.Builder(requireContext())
                .setView(picker)
                .setPositiveButton("OK", null)
                .create();
        // OK has no handler of its own. Any dismissal goes to this listener, which redraws the
        // until text.
        timeDialog.setOnDismissListener(new MessagesDismissListener(this));
        timeDialog.show();
    }

    private void showDatePicker() {
        Calendar calendar = presenter.getCalendar();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // The picked day is applied to a copy of the current calendar, so its time of day
            // survives.
            picked.setTimeInMillis(presenter.getCalendar().getTimeInMillis());
            picked.set(year, month, day);
            onDateSelected(this, picked.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Cancelling reaches onDialogCancelled like the account chooser.
        dialog.setOnCancelListener(new FragmentCancelListener(this, 0));
        dialog.show();
    }

    // ---- host calls ----

    /**
     * The host's floating button: jump back to the newest message.
     */
    public void onFabClicked() {
        if (messagesList != null) {
            messagesList.smoothScrollToPosition(0);
        }
        // The state is set at once, not when the smooth scroll ends, so the host can hide its
        // button right away.
        setViewState(ViewState.STATE_HIDDEN);
    }

    /**
     * Back closes, in this order, the selection, the status options and an applied filter.
     */
    public boolean handleBackPressed() {
        // Returns true when something was closed, so the host knows the back press was used here.
        if (selectionMode) {
            exitSelectionMode();
            return true;
        }
        if (statusOptions != null && statusOptions.getVisibility() == View.VISIBLE) {
            closeStatusOptions();
            return true;
        }
        if (isFilterApplied()) {
            applyFilter(FilterType.ALL);
            // applyFilter never hides the bar, so back hides it here.
            filterBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Result of the detail screen (request 110): the interactions it changed. Those that left the
     * inbox (archived, trashed or deleted) are dropped, the others replaced in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful detail result with a "bundle_interaction" bundle is handled. Anything
        // else leaves the list as it is.
        if (requestCode != REQUEST_MESSAGE_DETAIL || resultCode != Activity.RESULT_OK || data == null
                || data.getBundleExtra("bundle_interaction") == null || presenter == null) {
            return;
        }
        ArrayList<Interaction> changed = data.getBundleExtra("bundle_interaction").getParcelableArrayList("interaction_list");
        if (changed == null) {
            return;
        }
        ArrayList<Interaction> left = new ArrayList<>();
        for (Interaction interaction : changed) {
            // Null entries in the returned list are skipped.
            if (interaction == null) {
                continue;
            }
            // Deleted rows and rows now labelled Archive or Trash are collected to leave the
            // inbox.
            if (interaction.isInteractionDeleted() || ARCHIVE_LABEL_ID.equals(interaction.getLabelId())
                    || TRASH_LABEL_ID.equals(interaction.getLabelId())) {
                left.add(interaction);
            } else {
                // Every other changed row is swapped in place through the presenter.
                presenter.replaceInteraction(interaction);
            }
        }
        if (!left.isEmpty()) {
            // Removed from the presenter's list and, when there is one, from the interaction
            // manager.
            presenter.getInteractions().removeAll(left);
            if (presenter.getInteractionManager() != null) {
                presenter.getInteractionManager().removeInteractions(left);
            }
        }
        // The adapter is redrawn first, then refreshView updates the empty state from the new
        // size.
        refreshList();
        refreshView();
    }

    /** Label ids of the Archive and Trash folders, as the sync updates carry them. */
    private static final String ARCHIVE_LABEL_ID = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    private static final String TRASH_LABEL_ID = "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec";

    public void prepareRetry() {
        // Only arms the flag and shows loading. The refresh itself waits for runDelayedTask.
        pendingRetry = true;
        showLoading();
    }

    // ---- static handlers reached from the app.collab / app.listeners dispatchers ----

    /** Header: the account chooser. */
    public static void onHeaderClick(MessagesFragmentView view) {
        view.showAccountChooser();
    }

    /** Header: inbound search. */
    public static void onHeaderItemClick(MessagesFragmentView view) {
        view.startActivity(new Intent(view.requireActivity(), InboundSearchActivity.class));
    }

    /** Header: selection mode. */
    public static void onHeaderActionClick(MessagesFragmentView view) {
        view.enterSelectionMode();
    }

    /** Header: shows or hides the filters. */
    public static void onHeaderOptionClick(MessagesFragmentView view) {
        // Only shows or hides the bar; the active filter stays as it is.
        view.filterBar.setVisibility(view.filterBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Selection bar: leave selection mode. */
    public static void onBarClick(MessagesFragmentView view) {
        view.exitSelectionMode();
    }

    /** Selection bar: mark the selection read. */
    public static void onBarItemClick(MessagesFragmentView view) {
        // Needs an interaction manager and a non-empty selection. Otherwise the tap does nothing
        // and selection mode stays on.
        if (view.presenter.getInteractionManager() != null && !view.selectedInteractions.isEmpty()) {
            view.presenter.markSelectedRead();
            // Only marking read is reported to analytics; marking unread is not.
            view.presenter.trackStatusChange("Mark as read");
            view.exitSelectionMode();
        }
    }

    /** Selection bar: mark the selection unread. */
    public static void onBarActionClick(MessagesFragmentView view) {
        if (view.presenter.getInteractionManager() != null && !view.selectedInteractions.isEmpty()) {
            view.presenter.markSelectedUnread();
            view.exitSelectionMode();
        }
    }

    /** Selection bar: select every loaded interaction. */
    public static void onBarOptionClick(MessagesFragmentView view) {
        // Only rows already loaded are selected. With none loaded, the count reads "0 selected"
        // and selection mode stays on.
        view.selectedInteractions.clear();
        for (Interaction interaction : view.presenter.getInteractions()) {
            interaction.setSelected(true);
            view.selectedInteractions.add(interaction);
        }
        view.interactionAdapter.notifyDataSetChanged();
        view.updateSelectedCount();
    }

    /** Move the selection to Archive. */
    public static void onMenuClick(MessagesFragmentView view) {
        // Selection mode stays on here. onInteractionsMoved ends it once the presenter reports the
        // move.
        if (view.presenter.getInteractionManager() != null && !view.selectedInteractions.isEmpty()) {
            view.presenter.moveSelected(false);
        }
    }

    /** Move the selection to Trash. */
    public static void onMenuItemClick(MessagesFragmentView view) {
        if (view.presenter.getInteractionManager() != null && !view.selectedInteractions.isEmpty()) {
            view.presenter.moveSelected(true);
        }
    }

    /** Open the Archive folder. */
    public static void onMenuActionClick(MessagesFragmentView view) {
        view.openFolder(InteractionRepo.RepoType.ARCHIVE);
    }

    /** Open the Trash folder. */
    public static void onMenuOptionClick(MessagesFragmentView view) {
        view.openFolder(InteractionRepo.RepoType.TRASH);
    }

    /** Filter: all messages. */
    public static void onAttachClick(MessagesFragmentView view) {
        view.applyFilter(FilterType.ALL);
    }

    /** Filter: unread only. */
    public static void onAttachItemClick(MessagesFragmentView view) {
        view.applyFilter(FilterType.UNREAD);
    }

    /** Filter: calls that need a conclusion. */
    public static void onAttachActionClick(MessagesFragmentView view) {
        view.applyFilter(FilterType.CALL_CONCLUSION);
    }

    /** Status: open or close the status options. */
    public static void onPanelClick(MessagesFragmentView view) {
        // Closing through this toggle also resets the until choice, as closeStatusOptions does.
        if (view.statusOptions.getVisibility() == View.VISIBLE) {
            view.closeStatusOptions();
        } else {
            view.statusOptions.setVisibility(View.VISIBLE);
        }
    }

    /** Status: available. */
    public static void onPanelItemClick(MessagesFragmentView view) {
        // Resets the draft to online and "Available", and drops any until choice.
        view.pendingStatus = "online";
        view.pendingMessage = "Available";
        view.untilChosen = false;
        view.untilText.setText("");
    }

    /** Status: busy. */
    public static void onPanelActionClick(MessagesFragmentView view) {
        view.pendingStatus = "busy";
        // A custom message is kept; only the default "Available" becomes "Busy". The until choice
        // stays.
        if ("Available".equals(view.pendingMessage)) {
            view.pendingMessage = "Busy";
        }
    }

    /** Status: write a status message. */
    public static void onEmojiClick(MessagesFragmentView view) {
        view.showStatusMessageDialog();
    }

    /** Status: clear the status message. */
    public static void onEmojiItemClick(MessagesFragmentView view) {
        // Resets the message to the default for the draft status.
        view.pendingMessage = "online".equals(view.pendingStatus) ? "Available" : "Busy";
    }

    /** Status until: one hour from now. */
    public static void onInputClick(MessagesFragmentView view) {
        // Adds 60 minutes to the presenter's calendar and marks the time as chosen for publishing.
        view.presenter.addMinutes(60);
        view.untilChosen = true;
        view.showUntil();
    }

    /** Status until: the number of days in the tapped view's tag, at this time of day. */
    public static void onInputViewClick(MessagesFragmentView view, View clicked) {
        // Defaults to one day when the view has no tag.
        int days = 1;
        if (clicked != null && clicked.getTag() != null) {
            try {
                // For example, a tag "7" gives seven days. A tag that is not a number keeps the
                // default of 1.
                days = Integer.parseInt(clicked.getTag().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        view.presenter.addDays(days);
        view.untilChosen = true;
        view.showUntil();
    }

    /** Status until: pick a date. */
    public static void onInputActionClick(MessagesFragmentView view) {
        view.showDatePicker();
    }

    /** Status until: pick a time of day. */
    public static void onInputOptionClick(MessagesFragmentView view) {
        view.showTimePicker();
    }

    /** Status: publish. */
    public static void onSendClick(MessagesFragmentView view) {
        view.publishStatus();
    }

    /** Status: the "taking calls" box was toggled; it goes out with the next publish. */
    public static void onSendItemClick(MessagesFragmentView view) {
        // Only logs the change. The box's state is sent with the next publish.
        view.presenter.trackStatusChange(view.takingCallsBox.isChecked() ? "Taking calls" : "Not taking calls");
    }

    /** Status: cancel. */
    public static void onSendActionClick(MessagesFragmentView view) {
        // Resets the draft but leaves the shown status text as it was.
        view.pendingStatus = "online";
        view.pendingMessage = "Available";
        view.closeStatusOptions();
    }

    /** Jump to the newest message. */
    public static void onScrollClick(MessagesFragmentView view) {
        view.jumpTopView.setVisibility(View.GONE);
        // Jumps instantly, unlike onFabClicked, which scrolls smoothly.
        view.messagesList.scrollToPosition(0);
        view.setViewState(ViewState.STATE_HIDDEN);
    }

    /** Load the next page. */
    public static void onScrollItemClick(MessagesFragmentView view) {
        view.loadMoreView.setVisibility(View.GONE);
        // Calls loadMore directly, without the scroll listener's guard.
        view.loadMore();
    }

    /** Retry the load at once. */
    public static void onRetryClick(MessagesFragmentView view) {
        view.showLoading();
        view.presenter.refresh();
    }

    /** The retry posted 300 ms after prepareRetry. */
    public static void runDelayedTask(MessagesFragmentView view) {
        if (view.pendingRetry && view.isAdded()) {
            // Clearing the flag means repeated posts refresh only once.
            view.pendingRetry = false;
            view.presenter.refresh();
        }
    }

    /** Once a minute: rebinds the rows so their relative times stay current. */
    public static void runScheduledUpdate(MessagesFragmentView view) {
        if (view.isAdded() && view.interactionAdapter != null) {
            view.interactionAdapter.notifyDataSetChanged();
            // The next run is posted only from here. The cycle stops once the fragment is detached
            // or the adapter is gone.
            view.handler.postDelayed(view.timeRefresher, TIME_REFRESH_INTERVAL);
        }
    }

    /** The asset accounts changed (LiveData of the presenter). */
    public static void onMessagesChanged(MessagesFragmentView view, List<AssetAccount> accounts) {
        // A null update from the LiveData is ignored.
        if (accounts == null) {
            return;
        }
        // The new accounts are stored before fetchAccountsTask runs, since it works on the
        // presenter's list.
        view.presenter.setAccounts(accounts);
        view.presenter.fetchAccountsTask();
    }

    /** An account was tapped in the chooser. */
    public static void onMessageClick(MessagesFragmentView view, int position) {
        // The position indexes presenter.getAccounts(), in the chooser's row order.
        view.presenter.selectAccount(position);
        if (view.accountDialog != null) {
            view.accountDialog.dismiss();
        }
    }

    /** The chooser or the date picker was cancelled. */
    public static void onDialogCancelled(MessagesFragmentView view) {
        // Only the account dialog reference is cleared, whichever dialog was cancelled.
        view.accountDialog = null;
    }

    /** The status message dialog closed: show the chosen message. */
    public static void onCloseDialogDismissed(MessagesFragmentView view) {
        view.statusMessageDialog = null;
        // The draft message is shown right away, even before it is published.
        view.statusText.setText(view.pendingMessage);
    }

    /** The time picker closed. */
    public static void onDialogDismissed(MessagesFragmentView view) {
        view.timeDialog = null;
        // The until text is redrawn only when a time has been chosen.
        if (view.untilChosen) {
            view.showUntil();
        }
    }

    public static void onDateSelected(MessagesFragmentView view, Date date) {
        Calendar picked = Calendar.getInstance();
        picked.setTime(date);
        Calendar calendar = view.presenter.getCalendar();
        // Only year, month and day are copied; the time of day in the calendar stays.
        calendar.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        view.untilChosen = true;
        view.showUntil();
    }

    public static void onTimeSelected(MessagesFragmentView view, int hourOfDay, int minute) {
        Calendar calendar = view.presenter.getCalendar();
        // The date is saved before setTimeOfDay, which works from today.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        view.presenter.setTimeOfDay(hourOfDay, minute);
        // setTimeOfDay starts from today; a date picked before is kept.
        view.presenter.getCalendar().set(year, month, day);
        // showUntil is not called here; onDialogDismissed redraws the text when the time dialog
        // closes.
        view.untilChosen = true;
    }
}
