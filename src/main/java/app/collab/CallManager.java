/*
 * Shows the team's status posts in a list that loads older pages as the user scrolls down. The
 * user sets their own presence from a status dialog built in code. Network calls run on one
 * background executor, and every result returns to the main thread through mainHandler before any
 * list or view is touched. Row taps are mapped to a post by walking up from the tapped view to its
 * list row. The dialog's unsaved choices live in the fields pendingStatus, takingCalls,
 * untilChosen and untilTime. Static handlers change those fields and showPendingStatus redraws
 * them. The static callStatus keeps the last message shown, for getCallStatus. onViewCreated must
 * run first, because it sets preferences, binding, adapter and dialog.
 */
package app.collab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.NavigationToolbar;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.FeedListAdapter;
import app.api.ApiRequests;
import app.binding.PageLayoutBinding;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.PresenceStatusManager;
import app.chat.SentryReporter;
import app.listeners.ActivityCallbackListener;
import app.listeners.CompanyTimeChangedListener;
import config.ApiEndpoints;

/**
 * The feed tab of NavigationActivity (internal users only): the team's status posts, newest first,
 * with cheers, comments, quotes and attachments, and the user's own status (Available / Busy, an
 * optional end time, taking calls) shown in the toolbar and set from a dialog. The status message is
 * also what {@link #getCallStatus()} reports to screens that must not start a call during one.
 */
public class CallManager extends Fragment {

    /**
     * Each request asks for limit=20, and a page shorter than this sets lastPage, which stops
     * scroll loading.
     */
    private static final int PAGE_SIZE = 20;

    /** The toolbar of the feed page on screen, null while no feed page exists. */
    public static NavigationToolbar navigationToolbar;
    /**
     * The message last passed through showStatus. It is static, so getCallStatus can answer
     * without an instance, and it stays null until showStatus first runs in this process.
     */
    private static String callStatus;

    /**
     * Created in buildStatusDialog, so the handlers that dismiss or cancel it depend on
     * onViewCreated having run.
     */
    public Dialog dialog;
    private PageLayoutBinding binding;
    private SharedPreferences preferences;
    private FeedListAdapter adapter;
    /**
     * Positions in this list match adapter positions, which feedOf relies on. It is changed only
     * on the main thread, in onFeedsLoaded, onActivityResult and the cheer callback.
     */
    private final ArrayList<FeedJDO> feeds = new ArrayList<>();
    /**
     * Keyed by a feed's url preview value and filled from each loaded page. Posts with no entry
     * pass null as preview_jdo.
     */
    private final HashMap<String, PreviewJDO> previews = new HashMap<>();
    /**
     * One thread, so feed loads, cheers and status publishes run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set before a feed request is submitted and cleared in onFeedsLoaded, so no second page
     * request overlaps one in flight.
     */
    private boolean loading;
    private boolean lastPage;

    // status dialog state
    private String pendingStatus = "online";
    /**
     * takingCalls is the dialog's current choice, while savedTakingCalls is the value last
     * published and the one cancel restores.
     */
    private boolean takingCalls = true;
    private boolean savedTakingCalls = true;
    /**
     * untilTime counts only while untilChosen is true. Choosing Available, Reset or a tap on the
     * end-time text clears it.
     */
    private boolean untilChosen;
    private final Calendar untilTime = Calendar.getInstance();
    private TextView untilText;
    private TextView statusChoiceText;
    private CheckBox takingCallsBox;

    /**
     * The user's current status message ("Available", "On a call", ...). Read from the last status
     * the feed tab saw, or from the stored one when the tab has not been shown.
     */
    public static String getCallStatus() {
        if (callStatus != null) {
            return callStatus;
        }
        // With no application context there is nothing to read, so the default message is
        // returned.
        Context context = AWApplication.appContext;
        if (context == null) {
            return "Available";
        }
        // Falls back to the stored user_status_message in the preferences file named after the
        // package, or "Available" when none is stored.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("user_status_message", "Available");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PageLayoutBinding.inflate(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = new PreferenceStore(requireContext()).getPreferences();
        // The static toolbar reference is set to this page's toolbar and cleared in onDestroyView
        // only if it still points here.
        navigationToolbar = binding.toolbar;
        binding.toolbar.setHeading("Updates");
        binding.toolbar.setToggleImage(R.drawable.avatar_online_main);
        // Any stored message other than "Busy" counts as online. For example, "On a call" shows
        // the online avatar with that text.
        showStatus(getCallStatus(), !"Busy".equalsIgnoreCase(getCallStatus()));
        // The status line opens the status dialog; the toggle image composes a post.
        binding.toolbar.getSubHeadingView().setOnClickListener(new DialogClickListener(this, 0));
        binding.toolbar.getHeadingView().setOnClickListener(new ActionClickListener(this, 0));
        binding.toolbar.setOnToggleClickListener(new ActionClickListener(this, 0));
        binding.emptyText.setOnClickListener(new ActionClickListener(this, 1));
        binding.uploadLayout.setVisibility(View.GONE);

        adapter = new FeedListAdapter(requireActivity(), feeds, previews, preferences);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter);
        // Rows are recycled, so click listeners are set again each time a row is attached. Each
        // set replaces the previous listener, so none pile up.
        binding.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View row) {
                bindRowClicks(row);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View row) {
            }
        });
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The next page loads only when scrolling down, with no request in flight and more
                // pages left, and only once the last loaded post is visible. For example, with 20
                // posts, position 19 >= 19 triggers the load.
                if (dy > 0 && manager != null && !loading && !lastPage
                        && manager.findLastVisibleItemPosition() >= feeds.size() - 1) {
                    loadFeeds(false);
                }
            }
        });
        binding.swipeRefresh.setOnRefreshListener(new ActivityCallbackListener(this, 0));
        // The dialog is built before the first load, so status handlers find it once the view
        // exists.
        buildStatusDialog();
        loadFeeds(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only this page's own toolbar is cleared, so one set by a newer feed page stays.
        if (navigationToolbar == binding.toolbar) {
            navigationToolbar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a request still running. Results it posts later stop at the isAdded check.
        executor.shutdownNow();
    }

    /**
     * A row layout may lack any of these views, and missing ones are skipped. A long press on the
     * cheer button quotes the post instead of cheering it.
     */
    private void bindRowClicks(View row) {
        View photo = row.findViewById(R.id.user_image);
        View name = row.findViewById(R.id.user_name);
        View like = row.findViewById(R.id.like_button);
        View attachments = row.findViewById(R.id.attachmentLayout);
        View body = row.findViewById(R.id.tv_details);
        if (photo != null) photo.setOnClickListener(this::onProfileClicked);
        if (name != null) name.setOnClickListener(this::onProfileClicked);
        if (like != null) like.setOnClickListener(this::onCheerFeed);
        if (like != null) like.setOnLongClickListener(v -> {
            onQuoteFeed(v);
            return true;
        });
        if (attachments != null) attachments.setOnClickListener(this::onShowImage);
        if (body != null) body.setOnClickListener(this::onComment);
        row.setOnClickListener(this::onComment);
    }

    /** The feed of the row holding view, or null. */
    @Nullable
    private FeedJDO feedOf(View view) {
        // Walks up the parents until it reaches the list, so child ends as the row root. A view
        // outside the list ends the walk at a non-View parent and yields null.
        if (binding == null || view == null) {
            return null;
        }
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != binding.recyclerView) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent != binding.recyclerView) {
            return null;
        }
        int position = binding.recyclerView.getChildAdapterPosition(child);
        // getChildAdapterPosition gives -1 (NO_POSITION) for a row being removed, and the bounds
        // check turns that into null.
        return position >= 0 && position < feeds.size() ? feeds.get(position) : null;
    }

    // ---- row actions (also reached through NavigationActivity's layout onClick handlers) ----

    public void onProfileClicked(View view) {
        FeedJDO feed = feedOf(view);
        if (feed == null || feed.getUserJdo() == null || getActivity() == null) {
            return;
        }
        ChatHelper.openMentionProfile(getActivity(), "user", feed.getUserJdo().getId(), "StatusFragment", null);
    }

    /** Cheers the post, or takes the cheer back when the user already cheered it. */
    public void onCheerFeed(View view) {
        final FeedJDO feed = feedOf(view);
        if (feed == null || getContext() == null) {
            return;
        }
        if (!new MobileHelper2().isNetworkConnected(getContext())) {
            CallDialogs.showToast(getContext(), "There is no internet connection");
            return;
        }
        final String userId = preferences.getString("id", "");
        // Whether the user already cheered is decided from the local list at tap time. That choice
        // picks UNCHEER_FEED with PUT or CHEER_FEED with POST.
        final boolean cheered = feed.getCheeredList().contains(userId);
        final String token = preferences.getString("fullAuth_accessToken", "");
        executor.execute(() -> {
            boolean ok = false;
            try {
                JSONObject payload = new JSONObject();
                // srcUserId carries the post author's id, or an empty string when the post has no
                // user.
                payload.put("srcUserId", feed.getUserJdo() != null ? feed.getUserJdo().getId() : "");
                HttpHelper response = ApiRequests.sendRequest(cheered ? ApiEndpoints.UNCHEER_FEED : ApiEndpoints.CHEER_FEED,
                        token, cheered ? HttpMethod.PUT : HttpMethod.POST, feed.getID(), payload.toString());
                // Only status 200 counts as success, so a null response, another status or an
                // exception all end in the error toast.
                ok = response != null && response.getResponseStatusCode() == 200;
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            final boolean success = ok;
            mainHandler.post(() -> {
                // Nothing is drawn once the fragment is detached. The local cheer list changes
                // only after the server confirms, so the next tap sends the opposite request.
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    if (cheered) {
                        feed.getCheeredList().remove(userId);
                    } else {
                        feed.getCheeredList().add(userId);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    CallDialogs.showToast(getContext(), "Something went wrong");
                }
            });
        });
    }

    /** Quotes the post into a chat: CommentsActivity with quote_feed. */
    public void onQuoteFeed(View view) {
        FeedJDO feed = feedOf(view);
        if (feed == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CommentsActivity.class);
        intent.putExtra("feed_jdo", feed);
        intent.putExtra("preview_jdo", previews.get(feed.getUrlPreview()));
        intent.putExtra("quote_feed", true);
        startActivity(intent);
    }

    public void onShowImage(View view) {
        FeedJDO feed = feedOf(view);
        // A post without attachments does nothing on tap.
        if (feed == null || getActivity() == null || feed.getAttachmentLinksList().isEmpty()) {
            return;
        }
        Intent intent = new Intent(getActivity(), DisplayImagesActivity.class);
        intent.putExtra("attachment_list", feed.getAttachmentLinksList());
        intent.putExtra("is_aw_file", false);
        startActivity(intent);
    }

    public void onComment(View view) {
        FeedJDO feed = feedOf(view);
        if (feed == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CommentsActivity.class);
        intent.putExtra("feed_jdo", feed);
        intent.putExtra("preview_jdo", previews.get(feed.getUrlPreview()));
        intent.putExtra("comment_feed", true);
        startActivity(intent);
    }

    /** "user_current_status" broadcast: the new status goes to the toolbar. */
    public void onUserStatusChanged(Intent intent) {
        if (intent == null || !intent.hasExtra("status_update")) {
            return;
        }
        PresenceJDO presence = intent.getParcelableExtra("status_update");
        if (presence != null) {
            // A null user status counts as online. An empty message is replaced in showStatus by
            // Available or Busy.
            showStatus(presence.getMessage(), presence.getUserStatus() == null || "online".equalsIgnoreCase(presence.getUserStatus()));
        }
    }

    /** 3003: storage for attachments, 3004: camera; once granted the composer opens with attachments. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored. A single denied permission shows a toast and the
        // composer stays closed.
        if (requestCode != 3003 && requestCode != 3004) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                CallDialogs.showToast(getContext(), "Permission denied");
                return;
            }
        }
        openComposer(true);
    }

    private void showStatus(String message, boolean online) {
        // An empty or null message is derived from the online flag. For example, ("", false)
        // becomes "Busy", while "In a meeting" is kept as given.
        callStatus = message == null || message.isEmpty() ? (online ? "Available" : "Busy") : message;
        // binding is null before the view exists, and then only callStatus changes.
        if (binding != null) {
            binding.toolbar.setSubHeading(callStatus);
            binding.toolbar.setToggleImage(online ? R.drawable.avatar_online_main : R.drawable.ic_busy);
        }
    }

    private void openComposer(boolean withAttachments) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PostFeedActivity.class);
        intent.putExtra("user_status", getCallStatus());
        // The indicator follows the dialog's pendingStatus, not the status shown in the toolbar.
        intent.putExtra("status_indicator", "online".equals(pendingStatus) ? R.drawable.avatar_online_main : R.drawable.ic_busy);
        intent.putExtra("show_attachments", withAttachments);
        // Request code 3005 ties this launch to the branch in onActivityResult.
        startActivityForResult(intent, 3005);
    }

    /** 3005: the composer hands back the post it shared ("new_feed_details"); it goes on top. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3005 && resultCode == android.app.Activity.RESULT_OK && data != null && binding != null) {
            FeedJDO created = data.getParcelableExtra("new_feed_details");
            if (created != null) {
                // Inserted at index 0 because the list runs newest first.
                feeds.add(0, created);
                adapter.notifyDataSetChanged();
                binding.emptyText.setVisibility(View.GONE);
            }
        }
    }

    // ---- feed list ----

    private void loadFeeds(final boolean fromStart) {
        if (loading || getContext() == null) {
            return;
        }
        // Without a network the pull-to-refresh spinner is stopped here, since no load will finish
        // to stop it.
        if (!new MobileHelper2().isNetworkConnected(getContext())) {
            binding.swipeRefresh.setRefreshing(false);
            CallDialogs.showToast(getContext(), "There is no internet connection");
            return;
        }
        loading = true;
        // A fresh load asks for posts before now. A next page asks for posts before the oldest
        // loaded post, so createdAt 1000 sends before=1000.
        final long before = fromStart || feeds.isEmpty() ? System.currentTimeMillis() : feeds.get(feeds.size() - 1).getCreatedAt();
        final String token = preferences.getString("fullAuth_accessToken", "");
        executor.execute(() -> {
            ArrayList<FeedJDO> page = null;
            try {
                HttpHelper request = new HttpHelper();
                request.setURL(ApiEndpoints.ACTIVITY_URL + "?type=activity&before=" + before + "&limit=" + PAGE_SIZE);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                headers.put("Content-Type", "application/json");
                request.setHeaders(headers);
                request.setRequestMethod(HttpMethod.GET);
                HttpHelper response = HttpRequestHelper.sendRequest(request);
                // Any status other than 200 leaves page null, which onFeedsLoaded reports with a
                // toast and no list change.
                if (response.getResponseStatusCode() == 200) {
                    JSONObject data = new JSONObject(response.getResponseData()).optJSONObject("data");
                    // A missing data object or feeds array gives an empty page, which also marks
                    // the last page (0 < 20).
                    JSONArray list = data == null ? null : data.optJSONArray("feeds");
                    // Fields the server adds that FeedJDO or PreviewJDO lack are skipped instead
                    // of failing the whole page.
                    ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    page = list == null ? new ArrayList<>() : mapper.readValue(list.toString(), new TypeReference<ArrayList<FeedJDO>>() {});
                    JSONObject previewData = data == null ? null : data.optJSONObject("previews");
                    if (previewData != null) {
                        HashMap<String, PreviewJDO> loaded = mapper.readValue(previewData.toString(), new TypeReference<HashMap<String, PreviewJDO>>() {});
                        // Posted before the onFeedsLoaded post on the same main looper, so the
                        // previews are merged before the list redraws.
                        mainHandler.post(() -> previews.putAll(loaded));
                    }
                }
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            final ArrayList<FeedJDO> result = page;
            mainHandler.post(() -> onFeedsLoaded(result, fromStart));
        });
    }

    private void onFeedsLoaded(ArrayList<FeedJDO> page, boolean fromStart) {
        // Cleared before the isAdded check, so a fragment that comes back can still load.
        loading = false;
        if (!isAdded() || binding == null) {
            return;
        }
        binding.swipeRefresh.setRefreshing(false);
        if (page == null) {
            CallDialogs.showToast(getContext(), "Something went wrong");
        } else {
            // A fresh load replaces the list, while a next page appends to it.
            if (fromStart) {
                feeds.clear();
            }
            feeds.addAll(page);
            lastPage = page.size() < PAGE_SIZE;
            adapter.notifyDataSetChanged();
        }
        // The empty text is shown only when no posts are loaded, whether or not the request
        // failed.
        binding.emptyText.setText(feeds.isEmpty() ? "No updates yet. Tap to post one" : "");
        binding.emptyText.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // ---- status dialog ----

    private void buildStatusDialog() {
        Context context = requireContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels. At density 2.0 this gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        statusChoiceText = new TextView(context);
        layout.addView(statusChoiceText);
        LinearLayout choices = new LinearLayout(context);
        choices.setGravity(Gravity.CENTER_VERTICAL);
        choices.addView(choiceButton(context, "Available", new ActionClickListener3(this, 0)));
        choices.addView(choiceButton(context, "Busy", new ActionClickListener3(this, 1)));
        choices.addView(choiceButton(context, "Reset", new ActionClickListener3(this, 2)));
        layout.addView(choices);

        takingCallsBox = new CheckBox(context);
        takingCallsBox.setText("Taking calls");
        takingCallsBox.setOnClickListener(new SwitchClickListener(this, 0));
        layout.addView(takingCallsBox);

        untilText = new TextView(context);
        untilText.setPadding(0, pad / 2, 0, pad / 2);
        untilText.setOnClickListener(new SwitchClickListener(this, 1));
        layout.addView(untilText);
        LinearLayout untilChoices = new LinearLayout(context);
        untilChoices.addView(choiceButton(context, "1 hour", new OptionClickListener(this, 0)));
        untilChoices.addView(choiceButton(context, "Pick time", new OptionClickListener(this, 1)));
        layout.addView(untilChoices);

        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.END);
        actions.addView(choiceButton(context, "Cancel", v -> dialog.cancel()));
        actions.addView(choiceButton(context, "Set status", new DialogClickListener(this, 1)));
        layout.addView(actions);

        // Created here but not shown, since opening it is left to the status-line click.
        dialog = new AlertDialog.Builder(context).setTitle("Set your status").setView(layout).create();
        dialog.setOnCancelListener(new FragmentCancelListener(this, 1));
        // Fills the texts with the starting choices: Available, taking calls, no end time.
        showPendingStatus();
    }

    private static TextView choiceButton(Context context, String label, View.OnClickListener listener) {
        TextView button = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(label);
        button.setTextColor(0xFF1E88E5);
        button.setOnClickListener(listener);
        return button;
    }

    private void showPendingStatus() {
        // statusChoiceText is null until buildStatusDialog has run, so early calls return without
        // touching the dialog views.
        if (statusChoiceText == null) {
            return;
        }
        // Any pendingStatus other than "online" displays as Busy.
        statusChoiceText.setText("online".equals(pendingStatus) ? "Available" : "Busy");
        takingCallsBox.setChecked(takingCalls);
        if (untilChosen) {
            untilText.setText("Until " + new SimpleDateFormat("EEE, MMM d h:mm a", Locale.getDefault()).format(untilTime.getTime()));
        } else {
            untilText.setText("No end time");
        }
    }

    /** Available. */
    public static void performFirstAction(CallManager manager) {
        manager.pendingStatus = "online";
        // Choosing Available drops the end time, since handleDialogActionClick sends an end time
        // only for busy.
        manager.untilChosen = false;
        manager.showPendingStatus();
    }

    /** Busy. */
    public static void performSecondAction(CallManager manager) {
        manager.pendingStatus = "busy";
        // Busy keeps any end time already chosen.
        manager.showPendingStatus();
    }

    /** Reset: Available, taking calls, no end time. */
    public static void performDefaultAction(CallManager manager) {
        manager.pendingStatus = "online";
        manager.takingCalls = true;
        manager.untilChosen = false;
        manager.showPendingStatus();
    }

    /** Compose a post. */
    public static void handleActionClick(CallManager manager) {
        manager.openComposer(false);
    }

    /** Empty feed: compose the first post. */
    public static void handleSecondaryActionClick(CallManager manager) {
        manager.openComposer(false);
    }

    /** Taking calls on / off. */
    public static void handleSwitchClick(CallManager manager) {
        // Reads the box after the click has toggled it.
        manager.takingCalls = manager.takingCallsBox.isChecked();
    }

    /** Tap on the end time: drops it. */
    public static void handleSecondarySwitchClick(CallManager manager) {
        manager.untilChosen = false;
        manager.showPendingStatus();
    }

    /** Until one hour from now. */
    public static void performOption(CallManager manager) {
        // One hour is 60 × 60 × 1000 = 3,600,000 ms after now.
        manager.untilTime.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000L);
        manager.untilChosen = true;
        manager.showPendingStatus();
    }

    /** Until a time picked today (tomorrow when it has passed). */
    public static void performDefaultOption(CallManager manager) {
        Context context = manager.getContext();
        if (context == null) {
            return;
        }
        TimePicker picker = new TimePicker(context);
        Calendar now = Calendar.getInstance();
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        picker.setOnTimeChangedListener(new CompanyTimeChangedListener(manager, 1));
        // OK passes the picker's hour and minute to updateSelectedTime.
        new AlertDialog.Builder(context).setView(picker).setPositiveButton("OK",
                (d, which) -> updateSelectedTime(manager, picker.getHour(), picker.getMinute())).show();
    }

    public static void updateSelectedTime(CallManager manager, int hourOfDay, int minute) {
        Calendar until = Calendar.getInstance();
        until.set(Calendar.HOUR_OF_DAY, hourOfDay);
        until.set(Calendar.MINUTE, minute);
        until.set(Calendar.SECOND, 0);
        until.set(Calendar.MILLISECOND, 0);
        // A time not after now moves to the next day. For example, at 14:30 picking 09:00 gives
        // tomorrow at 09:00. Picking the current minute also moves a day, because the seconds are
        // zeroed.
        if (until.getTimeInMillis() <= System.currentTimeMillis()) {
            until.add(Calendar.DAY_OF_MONTH, 1);
        }
        manager.untilTime.setTimeInMillis(until.getTimeInMillis());
        manager.untilChosen = true;
        manager.showPendingStatus();
    }

    /** A date picked for the end time keeps the chosen hour and minute. */
    public static void onDateChanged(CallManager manager, Date date) {
        Calendar picked = Calendar.getInstance();
        picked.setTime(date);
        // Takes the year, month, day, hour and minute all from the given date, with seconds set to
        // 0.
        manager.untilTime.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH),
                picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), 0);
        // A date that is not in the future leaves no end time chosen.
        manager.untilChosen = manager.untilTime.getTimeInMillis() > System.currentTimeMillis();
        manager.showPendingStatus();
    }

    /** Cancelling the dialog forgets the choices made in it. */
    public static void onDialogCancelled(CallManager manager) {
        // Cancel resets the choice from the shown status. "online" or "Available" gives online,
        // and anything else, such as "On a call", gives busy.
        manager.pendingStatus = "online".equalsIgnoreCase(getCallStatus()) || "Available".equalsIgnoreCase(getCallStatus()) ? "online" : "busy";
        manager.takingCalls = manager.savedTakingCalls;
        manager.untilChosen = false;
        manager.showPendingStatus();
    }

    /** "Set status": publishes the chosen status through PresenceStatusManager. */
    public static void handleDialogActionClick(CallManager manager) {
        final Context context = manager.getContext();
        if (context == null) {
            return;
        }
        if (!new MobileHelper2().isNetworkConnected(context)) {
            CallDialogs.showToast(context, "There is no internet connection");
            return;
        }
        final PresenceStatusManager statusManager = new PresenceStatusManager(context.getApplicationContext());
        final PresenceJDO jdo = statusManager.buildPresenceJdo();
        jdo.setUserStatus(manager.pendingStatus);
        // The published message is always Available or Busy, whatever the toolbar showed before.
        jdo.setMessage("online".equals(manager.pendingStatus) ? "Available" : "Busy");
        jdo.setTakingCall(manager.takingCalls);
        // Saved at publish time, so a later cancel restores this value.
        manager.savedTakingCalls = manager.takingCalls;
        if (manager.untilChosen && !"online".equals(manager.pendingStatus)) {
            jdo.setStatusEndsAt(manager.untilTime.getTimeInMillis());
            // Duration is the end minus the start. For example, start 1,000,000 and end 4,600,000
            // give 3,600,000 ms.
            jdo.setStatusDuration(manager.untilTime.getTimeInMillis() - jdo.getStatusStartsAt());
        }
        manager.dialog.dismiss();
        // The toolbar shows the new status before the publish runs on the executor, and the
        // publish result is not checked here.
        manager.showStatus(jdo.getMessage(), "online".equals(jdo.getUserStatus()));
        manager.executor.execute(() -> statusManager.publishStatus(jdo, false));
    }

    /** Pull to refresh. */
    public static void refreshList(CallManager manager) {
        // A refresh clears lastPage, so scroll paging starts again from the first page.
        manager.lastPage = false;
        manager.loadFeeds(true);
    }
}
