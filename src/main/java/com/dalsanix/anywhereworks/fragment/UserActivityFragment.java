/*
 * Loads a contact's activity in pages on a single background thread and shows it in a RecyclerView
 * whose adapter is built over the activities list. Each load starts in loadPage on the main
 * thread, runs the request on the executor, and returns the parsed page to onPageLoaded through
 * the main-looper handler, so rows, flags and views are only changed on the main thread. The flags
 * loading, lastPage, collapsed and failed are the shared state that showState turns into the
 * visibility of the list, the empty/error text and the "View more" text. onViewCreated binds every
 * view before it starts the first load itself.
 */
package com.dalsanix.anywhereworks.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.models.Activity;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.ActivityListAdapter;
import app.api.ApiRequests;
import app.chat.CallDialogs;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.collab.DispatchClickListener;
import app.collab.FragmentClickHandler;
import app.listeners.ActivityClickRouter;
import app.listeners.ToolbarClickListener;

/**
 * A contact's recent activity (calls, voicemails, texts, answering-service calls) shown under the
 * profile in ViewProfileActivity (argument "entity_jdo"). Pages are fetched newest first from the
 * contact's activities endpoint; "View more" asks for the page older than the last row. Tapping a
 * row that belongs to an inbox interaction opens it in MessageDetailActivityNew.
 */
public class UserActivityFragment extends Fragment {

    /**
     * Rows asked for per request; a reply shorter than this marks the last page, e.g. 20 rows keep
     * "View more" available while 7 rows hide it.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Rows in display order, newest first; changed only in onPageLoaded, and the last row's
     * createdAt is the cursor for the next page.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    /**
     * One worker thread, so requests run one at a time in the order they were queued; shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EntityJDO entity;
    private SharedPreferences preferences;
    private ActivityListAdapter adapter;
    private RecyclerView activityList;
    private LatoTextView emptyText;
    private LatoTextView moreText;
    private ProgressBar progressBar;
    /**
     * True from the start of a request until its result is handled; loadPage returns early while
     * it is set, so repeated taps can't start a second request.
     */
    private boolean loading;
    /**
     * Set when the latest page came back shorter than PAGE_SIZE; onActionClick then fetches
     * nothing more.
     */
    private boolean lastPage;
    /**
     * Header toggle; while set, showState hides the list and both texts.
     */
    private boolean collapsed;
    /**
     * Set after no network or a failed request; it lets handleClick treat a tap on the empty text
     * as a retry.
     */
    private boolean failed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the first loadPage, which takes the access token from these preferences.
        preferences = new PreferenceStore(requireContext()).getPreferences();
        if (getArguments() != null) {
            // Without this argument entity stays null and loadPage returns at once, so no rows are
            // ever fetched.
            entity = getArguments().getParcelable("entity_jdo");
        }
        activityList = view.findViewById(R.id.user_activity_list);
        emptyText = view.findViewById(R.id.user_activity_empty);
        moreText = view.findViewById(R.id.user_activity_more);
        progressBar = view.findViewById(R.id.user_activity_progress);
        adapter = new ActivityListAdapter(requireContext(), this, activities);
        activityList.setLayoutManager(new LinearLayoutManager(requireContext()));
        activityList.setAdapter(adapter);

        view.findViewById(R.id.user_activity_title).setOnClickListener(new FragmentClickHandler(this, 1));
        view.findViewById(R.id.user_activity_refresh).setOnClickListener(new DispatchClickListener(this, 3));
        emptyText.setOnClickListener(new ActivityClickRouter(this, 22));
        moreText.setOnClickListener(new ToolbarClickListener(this, 24));
        // First page, counted back from the current time.
        loadPage(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts a running request; a result that is still posted afterwards is dropped by the
        // isAdded check in onPageLoaded.
        executor.shutdownNow();
    }

    /** Opens the interaction the tapped row belongs to; rows without one only say so. */
    public void onActivityItemClick(int position) {
        // Rejects RecyclerView.NO_POSITION (-1), which handleImageClick can pass, and positions
        // left over after the rows were replaced.
        if (position < 0 || position >= activities.size() || getActivity() == null) {
            return;
        }
        Activity activity = activities.get(position);
        String interactionId = activity.getInteraction_id();
        if (interactionId == null || interactionId.isEmpty()) {
            CallDialogs.showToast(getActivity(), "No details for this activity");
            return;
        }
        Intent intent = new Intent(getActivity(), MessageDetailActivityNew.class);
        intent.putExtra("interactionID", interactionId);
        startActivity(intent);
    }

    /** A tap on an image inside a row (layout onClick) opens that row like a row tap. */
    public void handleImageClick(View view) {
        if (activityList == null || view == null) {
            return;
        }
        View child = view;
        ViewParent parent = view.getParent();
        // Climbs from the tapped view until its parent is the list, so child ends as the row view;
        // if the climb leaves the view tree without meeting the list, nothing is opened.
        while (parent instanceof View && parent != activityList) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent == activityList) {
            onActivityItemClick(activityList.getChildAdapterPosition(child));
        }
    }

    /** "Refresh": reloads from the newest activity. */
    public void onActionClicked() {
        loadPage(true);
    }

    /** Header tap: shows or hides the list. */
    public static void onHeaderClicked(UserActivityFragment fragment) {
        fragment.collapsed = !fragment.collapsed;
        fragment.showState();
    }

    /** Tap on the error text: tries the failed page again. */
    public static void handleClick(UserActivityFragment fragment) {
        if (fragment.failed) {
            // With no rows shown it retries the first page, otherwise the next older page.
            fragment.loadPage(fragment.activities.isEmpty());
        }
    }

    /** "View more": fetches the page older than the last row. */
    public static void onActionClick(UserActivityFragment fragment) {
        if (!fragment.lastPage) {
            fragment.loadPage(false);
        }
    }

    private void loadPage(boolean fromStart) {
        // Skips while a request runs, when there is no contact, or when the fragment is detached.
        if (loading || entity == null || getContext() == null) {
            return;
        }
        // No request is sent; the empty text becomes a retry prompt instead.
        if (!new MobileHelper2().isNetworkConnected(getContext())) {
            failed = true;
            emptyText.setText("There is no internet connection. Tap to retry");
            showState();
            return;
        }
        loading = true;
        failed = false;
        progressBar.setVisibility(View.VISIBLE);
        // Cursor: the current time for a fresh load, otherwise the oldest shown row's createdAt,
        // e.g. a last row created at 1700 asks for rows before 1700.
        final long before = fromStart || activities.isEmpty()
                ? System.currentTimeMillis() : activities.get(activities.size() - 1).getCreatedAt();
        // Token and contact id are read here on the main thread and captured for the worker.
        final String token = preferences.getString("fullAuth_accessToken", "");
        final String userId = entity.getID();
        executor.execute(() -> {
            ArrayList<Activity> page = null;
            try {
                JSONObject payload = new JSONObject();
                payload.put("contactId", userId);
                payload.put("before", before);
                payload.put("limit", PAGE_SIZE);
                HttpHelper response = ApiRequests.postData(token, userId, payload.toString());
                // Any status other than 200 leaves page null, which onPageLoaded reports as a
                // failure.
                if (response.getResponseStatusCode() == 200) {
                    JSONObject body = new JSONObject(response.getResponseData());
                    JSONObject data = body.optJSONObject("data");
                    // Accepts the list under data.activities or at the top level; with neither,
                    // the page is empty, which ends paging.
                    JSONArray list = data != null ? data.optJSONArray("activities") : body.optJSONArray("activities");
                    page = list == null ? new ArrayList<>()
                            : new Gson().fromJson(list.toString(), new TypeToken<ArrayList<Activity>>() {}.getType());
                }
            } catch (Exception e) {
                // Network or parse errors are reported and also leave page null.
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            final ArrayList<Activity> result = page;
            // Views may only be touched on the main thread, so the result goes back through the
            // handler along with fromStart.
            mainHandler.post(() -> onPageLoaded(result, fromStart));
        });
    }

    private void onPageLoaded(ArrayList<Activity> page, boolean fromStart) {
        // Cleared before the isAdded check so the flag never stays set after a result arrives.
        loading = false;
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (page == null) {
            failed = true;
            emptyText.setText("Could not load activity. Tap to retry");
        } else {
            // A fresh load replaces the rows; a "View more" load appends the older page after
            // them.
            if (fromStart) {
                activities.clear();
            }
            activities.addAll(page);
            lastPage = page.size() < PAGE_SIZE;
            // Overwrites any earlier error message; showState shows it only when the list is
            // empty.
            emptyText.setText("No recent activity");
            adapter.notifyDataSetChanged();
        }
        showState();
    }

    private void showState() {
        if (activityList == null) {
            return;
        }
        activityList.setVisibility(collapsed ? View.GONE : View.VISIBLE);
        // The empty text doubles as the error prompt: shown when expanded, not loading, and either
        // failed or without rows, e.g. a successful empty first page shows "No recent activity".
        emptyText.setVisibility(!collapsed && (failed || activities.isEmpty()) && !loading ? View.VISIBLE : View.GONE);
        // Hidden after a failure, so the retry text is the only action, and once the last page has
        // arrived.
        moreText.setVisibility(!collapsed && !failed && !lastPage && !activities.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
