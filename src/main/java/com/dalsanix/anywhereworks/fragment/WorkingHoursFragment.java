/*
 * Shows one user's working hours in a list and in a bottom sheet with one line per day, and
 * launches the editor for them. onCreateView first shows hours cached in preferences when user_id
 * matches the stored id. Then, when a network is connected, FetchHoursTask fetches the hours from
 * the API. applyParsedHours orders them Monday first, refreshHours normalizes them and
 * updateAdapter binds the list. Edits come back through onActivityResult or the
 * working_hours_update local broadcast and take the same refreshHours path. workingHours is the
 * shared list: once the adapter may hold it, updates clear and refill it instead of replacing it.
 */
package com.dalsanix.anywhereworks.fragment;

import app.adapter.WorkingHourAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollListView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.collab.EmptyKeyPredicate;

import app.api.ApiRequests;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.TimeUtils;
import compat.CollectionCompat;
import app.listeners.ActivityClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class WorkingHoursFragment extends Fragment {

    private Context context;
    private SharedPreferences preferences;
    private ObjectMapper objectMapper;
    /**
     * The main hours list, changed by every update path. After the adapter is created it may hold
     * this very list, so later updates use clear and addAll rather than assigning a new list.
     */
    private ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();
    /**
     * Subset shown in ViewProfileActivity. It holds the first two entries, or all of them when the
     * hours are consolidated or 24/7. Outside the profile view refreshHours never fills it.
     */
    private ArrayList<WorkingHourJDO> displayedHours = new ArrayList<>();

    private WorkingHourAdapter adapter;
    private LatoTextView editButton, hoursHeader, showHoursButton, statusText;
    private NonScrollListView workingHoursList;
    /**
     * Bottom sheet listing each day's range. Its seven labels are looked up once in onCreateView
     * and filled by toggleHoursDialog.
     */
    private BottomSheetDialog hoursDialog;
    private LatoTextView mondayLabel, tuesdayLabel, wednesdayLabel, thursdayLabel, fridayLabel, saturdayLabel,
            sundayLabel;
    /**
     * Supplies day labels for getDayLabel and parses the API response in FetchHoursTask.
     */
    private ChatHelper hoursParser;
    private TimeUtils timeFormatter;

    /**
     * Request code sent with the editor launch in openEditor. onActivityResult applies a result
     * only when it comes back with this code and RESULT_OK.
     */
    private int activityRequestCode = 1110;
    /**
     * isConsolidated is true when refreshHours collapsed the hours into one WeekDays or AllDays
     * entry. It decides which list the adapter wraps and whether the profile view truncates.
     * is24x7Enabled comes from the editor result, the broadcast or the API's roundTheClock flag.
     */
    private boolean isConsolidated, is24x7Enabled;
    private String userId;

    /**
     * Receives edits published on the working_hours_update local broadcast and applies them the
     * same way as onActivityResult. It is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "working_hours_update":
                        // Refilled in place because the adapter may already hold a reference to
                        // this list.
                        workingHours.clear();
                        workingHours.addAll((ArrayList<WorkingHourJDO>) intent.getSerializableExtra("working_hours_list"));
                        is24x7Enabled = intent.getBooleanExtra("is_enabled_24_7", false);
                        refreshHours();
                        break;
                }
            }
        }
    };

    /**
     * Returns the ChatHelper label for a day code. Any failure is reported to Sentry and yields an
     * empty string, so the dialog line then starts with just the separator and the time range.
     */
    private String getDayLabel(String day) {
        try {
            return hoursParser.getDayLabel(day);
        } catch (Exception e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Applies the hours returned by EditWorkingWorkActivity, which openEditor starts with
     * activityRequestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the current hours untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == activityRequestCode) {
            workingHours.clear();
            // Reads the same extras that openEditor put into the launch intent.
            workingHours.addAll((ArrayList<WorkingHourJDO>) data.getSerializableExtra("working_hours_list"));
            is24x7Enabled = data.getBooleanExtra("is_enabled_24_7", false);
            refreshHours();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the bottom sheet here keeps it from staying open after the fragment's view is
        // gone.
        toggleHoursDialog(false);
        // Pairs with the registration in onCreateView, so no update reaches a destroyed view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        // Clearing the adapter makes the first refreshHours after the view is recreated build a
        // new one bound to the new list view.
        adapter = null;
        AnalyticsTracker.getInstance(context).sendEvent("Working Hours", "Working Hours", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_working_hours, container, false);

        workingHoursList = view.findViewById(R.id.working_hours_list);
        statusText = view.findViewById(R.id.status_text);
        editButton = view.findViewById(R.id.edit_button);
        hoursHeader = view.findViewById(R.id.working_hours_header);
        showHoursButton = view.findViewById(R.id.more_hours_btn);

        // context must be set before the helpers, preferences, dialog and receiver below, all of
        // which use it.
        context = getContext();

        objectMapper = new ObjectMapper();
        hoursParser = new ChatHelper(context);
        timeFormatter = new TimeUtils(context);

        preferences = new PreferenceStore(context).getPreferences();

        // Identifies whose hours are shown; the arguments must be present. Comparing it with the
        // stored id decides whether the viewer owns these hours.
        userId = getArguments().getString("user_id");

        getArguments().getString("user_type");

        // The dialog is built once per view. toggleHoursDialog only fills its labels and shows or
        // cancels it.
        hoursDialog = new BottomSheetDialog(context, R.style.TransparentDialog);
        hoursDialog.setContentView(R.layout.dialog_working_hours);
        hoursDialog.setCanceledOnTouchOutside(true);
        mondayLabel = hoursDialog.findViewById(R.id.monday_label);
        tuesdayLabel = hoursDialog.findViewById(R.id.tuesday_label);
        wednesdayLabel = hoursDialog.findViewById(R.id.wednesday_label);
        thursdayLabel = hoursDialog.findViewById(R.id.thursday_label);
        fridayLabel = hoursDialog.findViewById(R.id.friday_label);
        saturdayLabel = hoursDialog.findViewById(R.id.saturday_label);
        sundayLabel = hoursDialog.findViewById(R.id.sunday_label);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("working_hours_update");
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter);

        // Inside ViewProfileActivity the edit button and status text start hidden. refreshHours
        // shows the status text there only when no hours remain.
        if (context instanceof ViewProfileActivity) {
            editButton.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
        }

        // Only when user_id matches the stored id does the edit button get a click handler.
        // Otherwise it is hidden, whatever the branch above set.
        if (userId != null && userId.equals(preferences.getString("id", ""))) {
            editButton.setOnClickListener(new ActivityClickListener(this, 18));
        } else {
            editButton.setVisibility(View.GONE);
        }

        try {
            if (userId != null && userId.equals(preferences.getString("id", ""))) {
                // Cached hours are stored as a JSON array under working_hours, defaulting to an
                // empty array, and are shown before the network fetch. Replacing the list object
                // here is fine only because this view's adapter is created inside the refreshHours
                // call that follows.
                workingHours = objectMapper.readValue(preferences.getString("working_hours", "[]"), new WorkingHourListTypeReference());
                refreshHours();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();

        // Without a connected active network no fetch is made: the view keeps the cached hours, or
        // none, and the user sees a toast. The thread-pool executor lets the task run alongside
        // other AsyncTasks instead of waiting on the serial default.
        if (currentNetworkInfo != null && currentNetworkInfo.isConnected())
            new FetchHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            CallDialogs.showToast(context, "There is no internet connection");
        // The more-hours button opens the per-day bottom sheet.
        showHoursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHoursDialog(true);
            }
        });

        return view;
    }

    /**
     * Launches the editor with the current hours grouped by time range, plus the 24/7 flag. It
     * starts through the host activity with activityRequestCode, the code onActivityResult checks.
     */
    public static void openEditor(WorkingHoursFragment fragment) {
        Intent editorIntent = new Intent(fragment.context, EditWorkingWorkActivity.class);

        ArrayList<WorkingHourJDO> workingHoursList = fragment.workingHours;
        // A single consolidated WeekDays entry is sent as the fragment's own list, after it is
        // given a start:end key and the five weekday codes. This changes that entry in place, not
        // a copy. Example: start 540 and end 1020 give key 540:1020 and days MO to FR.
        if (fragment.workingHours.size() == 1 && fragment.workingHours.get(0).getDay().equals("WeekDays")) {
            WorkingHourJDO workingHour = fragment.workingHours.get(0);
            workingHour.setKey(workingHour.getStartTime() + ":" + workingHour.getEndTime());
            Set<String> weekDays = new HashSet<>();
            weekDays.add("MO");
            weekDays.add("TU");
            weekDays.add("WE");
            weekDays.add("TH");
            weekDays.add("FR");
            workingHour.setDays(weekDays);
        } else {
            // Otherwise entries are grouped by their start:end string into a fresh list. A probe
            // is built from that string; an unmatched entry is added as a copy, and a matched one
            // adds its day to the existing group through addDays. Whether entries merge depends on
            // how WorkingHourJDO equality compares the probe with the copies.
            workingHoursList = new ArrayList<>();
            for (WorkingHourJDO workingHour : fragment.workingHours) {
                WorkingHourJDO workingHourClone = new WorkingHourJDO(workingHour.getStartTime() + ":" + workingHour.getEndTime());
                if (!workingHoursList.contains(workingHourClone)) {
                    workingHoursList.add(workingHour.copyObject());
                } else {
                    workingHoursList.get(workingHoursList.indexOf(workingHourClone))
                            .addDays(workingHour.getDay());
                }
            }
        }

        // These extra keys are the ones onActivityResult and the update broadcast read back.
        editorIntent.putExtra("working_hours_list", workingHoursList);
        editorIntent.putExtra("is_enabled_24_7", fragment.is24x7Enabled);

        fragment.getActivity().startActivityForResult(editorIntent, fragment.activityRequestCode);
        fragment.getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay_still);
    }

    /**
     * Normalizes workingHours in place and then refreshes the adapter; in ViewProfileActivity it
     * first updates the status text, the more button and displayedHours. Five or seven same-range
     * daily entries collapse into one WeekDays or AllDays entry. A single entry with a day set
     * either collapses the same way or expands into one entry per day, Monday first. Any other
     * size is marked as not consolidated.
     */
    private void refreshHours() {
        ArrayList<WorkingHourJDO> shownHours = displayedHours;

        // Lists of five or seven entries are candidates for collapsing. The probe checks the days
        // by key, and the condition is met whenever entries keyed MO to FR are all found.
        if (workingHours.size() == 5 || workingHours.size() == 7) {
            WorkingHourJDO hour = new WorkingHourJDO("MO");
            if ((workingHours.contains(hour) &&
                    workingHours.contains(hour.setKey("TU")) &&
                    workingHours.contains(hour.setKey("WE")) &&
                    workingHours.contains(hour.setKey("TH")) &&
                    workingHours.contains(hour.setKey("FR"))) ||

                    (workingHours.contains(hour) &&
                    workingHours.contains(hour.setKey("TU")) &&
                    workingHours.contains(hour.setKey("WE")) &&
                    workingHours.contains(hour.setKey("TH")) &&
                    workingHours.contains(hour.setKey("FR")) &&
                    workingHours.contains(hour.setKey("SA")) &&
                    workingHours.contains(hour.setKey("SU")))) {
                // Collapsing also needs every entry to share the first entry's start and end, so
                // one differing range leaves the list unchanged. Example: five entries at 540 to
                // 1020 become one WeekDays entry, but if Friday ends at 960 nothing changes.
                WorkingHourJDO workingHour = workingHours.get(0);
                int startTime = workingHour.getStartTime(),
                        endTime = workingHour.getEndTime();
                boolean isHoursEqual = true;
                for (WorkingHourJDO otherHour: workingHours) {
                    if (startTime != otherHour.getStartTime() || endTime != otherHour.getEndTime()) {
                        isHoursEqual = false;
                        break;
                    }
                }

                // The first entry becomes the single consolidated entry, relabelled by list size:
                // 5 gives WeekDays and 7 gives AllDays.
                if (isHoursEqual) {
                    isConsolidated = true;
                    if (workingHours.size() == 5)
                        workingHour.setDay("WeekDays");
                    else
                        workingHour.setDay("AllDays");
                    workingHours.clear();
                    workingHours.add(workingHour);
                }
            }
        } else if (workingHours.size() == 1) {
            // A single entry carries a set of day codes instead of one day. A fresh entry receives
            // its range and key for the collapsed cases.
            Set<String> days = workingHours.get(0).getDays();
            WorkingHourJDO workingHour = new WorkingHourJDO("MO");
            workingHour.setStartTime(workingHours.get(0).getStartTime());
            workingHour.setEndTime(workingHours.get(0).getEndTime());
            workingHour.setKey(workingHours.get(0).getKey());

            // Exactly the five weekday codes collapse to WeekDays, with the weekday set attached.
            // Exactly all seven collapse to AllDays, and that entry is given no day set here.
            if (days.size() == 5 &&
                    days.contains("MO") &&
                    days.contains("TU") &&
                    days.contains("WE") &&
                    days.contains("TH") &&
                    days.contains("FR")) {
                isConsolidated = true;
                workingHour.setDay("WeekDays");
                Set<String> weekDays = new HashSet<>();
                weekDays.add("MO");
                weekDays.add("TU");
                weekDays.add("WE");
                weekDays.add("TH");
                weekDays.add("FR");
                workingHour.setDays(weekDays);
                workingHours.clear();
                workingHours.add(workingHour);
            } else if (days.size() == 7 &&
                    days.contains("MO") &&
                    days.contains("TU") &&
                    days.contains("WE") &&
                    days.contains("TH") &&
                    days.contains("FR") &&
                    days.contains("SA") &&
                    days.contains("SU")) {
                isConsolidated = true;
                workingHour.setDay("AllDays");
                workingHours.clear();
                workingHours.add(workingHour);
            } else {
                // Any other day set expands into one entry per code, with day and key set to the
                // upper-case code. A code outside MO to SU gives an entry with neither set. An
                // empty set leaves the original entry in the list.
                isConsolidated = false;
                workingHour = workingHours.get(0);
                if (workingHour.getDays().size() > 0) {
                    workingHours.clear();
                    for (String day : workingHour.getDays()) {
                        WorkingHourJDO dayHour = new WorkingHourJDO();
                        dayHour.setStartTime(workingHour.getStartTime());
                        dayHour.setEndTime(workingHour.getEndTime());
                        switch (day.toLowerCase()) {
                            case "mo":
                                dayHour.setDay("MO");
                                dayHour.setKey("MO");
                                break;
                            case "tu":
                                dayHour.setDay("TU");
                                dayHour.setKey("TU");
                                break;
                            case "we":
                                dayHour.setDay("WE");
                                dayHour.setKey("WE");
                                break;
                            case "th":
                                dayHour.setDay("TH");
                                dayHour.setKey("TH");
                                break;
                            case "fr":
                                dayHour.setDay("FR");
                                dayHour.setKey("FR");
                                break;
                            case "sa":
                                dayHour.setDay("SA");
                                dayHour.setKey("SA");
                                break;
                            case "su":
                                dayHour.setDay("SU");
                                dayHour.setKey("SU");
                                break;
                        }
                        workingHours.add(dayHour);
                    }
                }

                // One slot per weekday, Monday first
                ArrayList<WorkingHourJDO> weekSlots = new ArrayList<>();
                weekSlots.add(new WorkingHourJDO());
                weekSlots.add(new WorkingHourJDO());
                weekSlots.add(new WorkingHourJDO());
                weekSlots.add(new WorkingHourJDO());
                weekSlots.add(new WorkingHourJDO());
                weekSlots.add(new WorkingHourJDO());
                weekSlots.add(new WorkingHourJDO());

                // Set iteration order is not guaranteed, so each entry goes into its day's fixed
                // slot; an entry whose key is not a day code lands in no slot and is dropped.
                // Example: days {WE, MO} at 540 to 1020 fill slot 0 with MO and slot 2 with WE,
                // leaving five blank placeholders.
                for (WorkingHourJDO dayHour : workingHours) {
                    switch (dayHour.getKey()) {
                        case "MO":
                            weekSlots.set(0, dayHour);
                            break;
                        case "TU":
                            weekSlots.set(1, dayHour);
                            break;
                        case "WE":
                            weekSlots.set(2, dayHour);
                            break;
                        case "TH":
                            weekSlots.set(3, dayHour);
                            break;
                        case "FR":
                            weekSlots.set(4, dayHour);
                            break;
                        case "SA":
                            weekSlots.set(5, dayHour);
                            break;
                        case "SU":
                            weekSlots.set(6, dayHour);
                            break;
                    }
                }

                // CollectionCompat.removeIf with EmptyKeyPredicate filters the slots only on API
                // 24 and above. On older versions all seven slots stay, blank placeholders
                // included.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CollectionCompat.removeIf(weekSlots, new EmptyKeyPredicate());
                }
                // Replaced in place, so the list now holds the Monday-first result, for example
                // [MO, WE] after filtering in the example above.
                workingHours.clear();
                workingHours.addAll(weekSlots);
            }
        } else {
            // Sizes 0, 2, 3, 4, 6 and above 7 are left as they are and counted as not
            // consolidated.
            isConsolidated = false;
        }

        // Only the profile view trims what is shown. Elsewhere the adapter shows workingHours
        // directly and displayedHours is not touched.
        if (context instanceof ViewProfileActivity) {
            shownHours.clear();
            showHoursButton.setVisibility(View.GONE);

            // With no hours, the status text shows the 24/7 range when that flag is set, and the
            // no-hours message otherwise.
            if (workingHours.size() == 0) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(is24x7Enabled ? "24/7 - 12:00 AM to 11:59 PM " : "No working hours found ");
                showHoursButton.setVisibility(View.GONE);
                updateAdapter();
            } else {
                statusText.setVisibility(View.GONE);
                hoursHeader.setVisibility(View.GONE);
            }

            // Consolidated or 24/7 hours are shown in full. Otherwise only the first two entries
            // appear, and the more button opens the rest in the bottom sheet.
            if (isConsolidated || is24x7Enabled)
                shownHours.addAll(workingHours);
            else {
                if (workingHours.size() > 0) {
                    shownHours.add(workingHours.get(0));

                    if (workingHours.size() > 1)
                        shownHours.add(workingHours.get(1));
                }

                showHoursButton.setVisibility(View.VISIBLE);
            }
        }

        updateAdapter();
    }

    /**
     * Creates the adapter on first use and afterwards only notifies it. The wrapped list is chosen
     * at creation: displayedHours in the profile view when not consolidated, else workingHours. A
     * later change of isConsolidated does not switch it until onDestroyView clears the adapter and
     * the view is rebuilt.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new WorkingHourAdapter(context, R.layout.item_hours, (context instanceof ViewProfileActivity) && !isConsolidated ?
                    displayedHours : workingHours, false);
            workingHoursList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the parsed entries to workingHours in Monday-to-Sunday order, taking the first entry
     * found for each day key and skipping missing days, then refreshes. The caller clears
     * workingHours first, so the result is the parsed week in order; an empty parse just refreshes
     * the empty list.
     */
    private void applyParsedHours(ArrayList<WorkingHourJDO> parsedHours) {
        try {
            if (!parsedHours.isEmpty()) {
                // One probe object is reused, with its key changed before each lookup.
                WorkingHourJDO hour = new WorkingHourJDO();
                hour.setKey("MO");
                if (parsedHours.contains(hour))
                    workingHours.add(parsedHours.get(parsedHours.indexOf(hour)));
                hour.setKey("TU");
                if (parsedHours.contains(hour))
                    workingHours.add(parsedHours.get(parsedHours.indexOf(hour)));
                hour.setKey("WE");
                if (parsedHours.contains(hour))
                    workingHours.add(parsedHours.get(parsedHours.indexOf(hour)));
                hour.setKey("TH");
                if (parsedHours.contains(hour))
                    workingHours.add(parsedHours.get(parsedHours.indexOf(hour)));
                hour.setKey("FR");
                if (parsedHours.contains(hour))
                    workingHours.add(parsedHours.get(parsedHours.indexOf(hour)));
                hour.setKey("SA");
                if (parsedHours.contains(hour))
                    workingHours.add(parsedHours.get(parsedHours.indexOf(hour)));
                hour.setKey("SU");
                if (parsedHours.contains(hour))
                    workingHours.add(parsedHours.get(parsedHours.indexOf(hour)));

                objectMapper.writeValueAsString(workingHours);
            }
            refreshHours();
        } catch (IOException e) {
            e.printStackTrace();
            refreshHours();
        }
    }

    /**
     * Fills the seven day labels from workingHours and shows the bottom sheet, or cancels it when
     * show is false. A label with no matching entry keeps whatever text it already had.
     */
    @SuppressLint("SetTextI18n")
    private void toggleHoursDialog(boolean show) {
        if (show) {
            // A single AllDays entry writes its one range into all seven labels, using getDayLabel
            // for each day code.
            if (workingHours.size() == 1 && workingHours.get(0).getDay().equalsIgnoreCase("AllDays")) {
                WorkingHourJDO workingHour = workingHours.get(0);
                int startTime = workingHour.getStartTime(),
                        endTime = workingHour.getEndTime();
                mondayLabel.setText(getDayLabel("mo") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endTime));
                tuesdayLabel.setText(getDayLabel("tu") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endTime));
                wednesdayLabel.setText(getDayLabel("we") + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endTime));
                thursdayLabel.setText(getDayLabel("th") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endTime));
                fridayLabel.setText(getDayLabel("fr") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endTime));
                saturdayLabel.setText(getDayLabel("sa") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endTime));
                sundayLabel.setText(getDayLabel("su") + " " + timeFormatter.formatMinuteOfDay(startTime) + " to " + timeFormatter.formatMinuteOfDay(endTime));
            } else {
                // Otherwise each entry fills the label of its own day, matched without regard to
                // case. A WeekDays entry fills Monday to Friday with fixed day names, and entries
                // with any other day value are ignored.
                for (WorkingHourJDO workingHour : workingHours) {
                    switch (workingHour.getDay().toLowerCase()) {
                        case "mo":
                            mondayLabel.setText(getDayLabel(workingHour.getDay()) + " " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                        case "tu":
                            tuesdayLabel.setText(getDayLabel(workingHour.getDay()) + " " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                        case "we":
                            wednesdayLabel.setText(getDayLabel(workingHour.getDay()) + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                        case "th":
                            thursdayLabel.setText(getDayLabel(workingHour.getDay()) + " " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                        case "fr":
                            fridayLabel.setText(getDayLabel(workingHour.getDay()) + " " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                        case "sa":
                            saturdayLabel.setText(getDayLabel(workingHour.getDay()) + " " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                        case "su":
                            sundayLabel.setText(getDayLabel(workingHour.getDay()) + " " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                        case "weekdays":
                            mondayLabel.setText("Monday       - " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            tuesdayLabel.setText("Tuesday       - " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            wednesdayLabel.setText("Wednesday - " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            thursdayLabel.setText("Thursday     - " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            fridayLabel.setText("Friday           - " + timeFormatter.formatMinuteOfDay(workingHour.getStartTime()) +
                                    " to " + timeFormatter.formatMinuteOfDay(workingHour.getEndTime()));
                            break;
                    }
                }
            }
            hoursDialog.show();
        } else {
            hoursDialog.cancel();
        }
    }

    /**
     * Fetches the user's account record off the main thread, then applies its awhours section on
     * the main thread in onPostExecute.
     */
    private class FetchHoursTask extends AsyncTask<Void, Void, HttpHelper> {

        @Override
        protected HttpHelper doInBackground(Void... voids) {
            try {
                // Uses the stored access token and userId. Any failure is reported and becomes a
                // null result, which onPostExecute treats as an error.
                return ApiRequests.getAccountOrUser(preferences.getString("fullAuth_accessToken", ""), userId, false);
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HttpHelper result) {
            super.onPostExecute(result);
            try {
                // A 200 with a weekDayConfig replaces the hours with the parsed ones. A 200
                // without it clears them and takes the roundTheClock flag when present. A 404
                // refreshes with the current, possibly cached, hours, and a null result or any
                // other status only shows a toast.
                if (result != null && result.getResponseStatusCode() == 200) {
                    JSONObject response = new JSONObject(result.getResponseData());
                    // A response lacking data or awhours throws a JSONException here, which is
                    // only reported, leaving the current hours on screen.
                    if (response.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
                        ArrayList<WorkingHourJDO> parsedHours = hoursParser.parseWorkingHours(userId, response);
                        // Cleared before applyParsedHours, which appends rather than replaces.
                        // is24x7Enabled keeps its previous value on this path.
                        workingHours.clear();
                        applyParsedHours(parsedHours);
                        objectMapper.writeValueAsString(workingHours);
                    } else {
                        if (response.getJSONObject("data").getJSONObject("awhours").has("roundTheClock")) {
                            is24x7Enabled = (response.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock"));
                        }
                        // With no day configuration the list is emptied, so the profile view's
                        // status text shows either the 24/7 range or the no-hours message.
                        workingHours.clear();
                        refreshHours();
                    }
                } else if (result != null && result.getResponseStatusCode() == 404) {
                    refreshHours();
                } else {
                    CallDialogs.showToast(context, "Something went wrong");
                }
            } catch (Exception e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
        }
    }

}
