/*
 * Lets the user edit weekly working-hour entries, each holding a start time, an end time and a set
 * of day codes, either for a user or, in account mode, for the account. onCreate fills
 * workingHours from the launching intent or from cached preferences and shows them through
 * WorkingHourAdapter. FetchHoursTask then replaces them with the server's copy. Row time edits go
 * through TimePickListener to the bottom-sheet picker and return through setPendingTime and
 * confirmTimeSelection. The static helpers take the activity explicitly and change its shared
 * fields. validateAndSave starts SaveHoursTask, which PUTs the JSON from buildPayload, caches the
 * server's answer and closes the screen.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.WorkingHourAdapter;
import app.api.ApiRequests;
import app.chat.CallDialogs;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.listeners.ActionClickRouter;
import app.listeners.ActivityClickRouter;
import app.listeners.CommonActivityClickRouter;
import app.listeners.TimeChangedListener;
import app.listeners.WorkingWorkCheckedListener;

import config.ApiEndpoints;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollListView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpRequestHelper;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditWorkingWorkActivity extends FragmentActivity {
    /**
     * Made visible by set24By7Mode, confirmTimeSelection and TimePickListener.onTimesChanged after
     * an edit; its clicks go to ActionClickRouter with code 5.
     */
    LatoTextView loadingView;
    private LatoTextView timezoneView;
    private LatoTextView titleView;
    private EditWorkingWorkActivity self;
    private ObjectMapper mapper;
    private WorkingHourAdapter hoursAdapter;
    /**
     * When true, the list is hidden and buildPayload leaves out weekDayConfig. It gates
     * validateAndSave and addWorkingHour and is overwritten by each server response.
     */
    private boolean is24By7;
    /**
     * Chooses account versus user mode: which id FetchHoursTask sends, the payload's type, and
     * which preference keys responses are cached under.
     */
    private boolean isAccount;
    private NonScrollListView hoursList;
    private LatoTextView addHourButton;
    private LatoTextView doneButton;
    TimePicker timePicker;
    /**
     * Row listener recorded by TimePickListener.showTimePicker; confirmTimeSelection delivers the
     * chosen time to it.
     */
    WorkingHourAdapter.TimeSetListener pendingTimeCallback;
    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    /**
     * After refreshHoursList first creates the adapter, this class only changes this list in place
     * with clear and add and never reassigns the field.
     */
    private ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();
    private SwitchCompat is24HoursSwitch;
    private MobileHelper2 connectivityHelper;
    private SharedPreferences prefs;
    /**
     * Holds the last time passed to setPendingTime until confirmTimeSelection reads it.
     */
    private int selectedMinute;
    private int selectedHour;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558457);
        loadingView = (LatoTextView) findViewById(R.id.id_loading_indicator);
        addHourButton = (LatoTextView) findViewById(R.id.id_add_button);
        timezoneView = (LatoTextView) findViewById(R.id.id_timezone);
        hoursList = (NonScrollListView) findViewById(R.id.id_hours_list);
        is24HoursSwitch = (SwitchCompat) findViewById(R.id.id_switch_247);
        titleView = (LatoTextView) findViewById(R.id.id_working_hours_title);
        self = this;
        connectivityHelper = new MobileHelper2();
        prefs = new PreferenceStore(this).getPreferences();
        mapper = new ObjectMapper();
        bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(self, 2132017463);
        bottomSheetDialog.setContentView(2131558760);
        timePicker = (TimePicker) bottomSheetDialog.findViewById(R.id.time_picker);
        doneButton = (LatoTextView) bottomSheetDialog.findViewById(R.id.id_done);
        Intent intent = getIntent();
        // Launched with a list: user hours come from the extras, and the timezone label comes from
        // the cached time_zone key or else the device zone.
        if (intent.hasExtra("working_hours_list")) {
            workingHours = ((ArrayList<WorkingHourJDO>) intent.getSerializableExtra("working_hours_list"));
            is24By7 = intent.getBooleanExtra("is_enabled_24_7", false);
            is24HoursSwitch.setChecked(is24By7);
            isAccount = intent.getBooleanExtra("business_hours", false);
            titleView.setText("Working Hours");
            timezoneView.setText(prefs.getString("time_zone", Calendar.getInstance().getTimeZone().getID()));
        } else if (intent.hasExtra("business_hours")) {
            try {
                titleView.setText("Business Hours");
                isAccount = true;
                is24By7 = prefs.getBoolean("business_working_24_7", false);
                is24HoursSwitch.setChecked(is24By7);
                workingHours = mapper.readValue(prefs.getString("business_hours", "[]"), new WorkingHourListType());
                timezoneView.setText(prefs.getString("business_time_zone", Calendar.getInstance().getTimeZone().getID()));
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        // Shows the local copy at once; the fetch started below overwrites it when the server
        // answers.
        refreshHoursList();
        MobileHelper2 mobileHelper = connectivityHelper;
        EditWorkingWorkActivity context = self;
        mobileHelper.getClass();
        if (MobileHelper2.isNetworkAvailable(context)) {
            new FetchHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            CallDialogs.showToast(self, "There is no internet connection");
        }
        // Listeners are attached only after the setChecked calls above, so restoring the saved
        // 24/7 state does not reach WorkingWorkCheckedListener.
        timePicker.setOnTimeChangedListener(new TimeChangedListener(this, 1));
        doneButton.setOnClickListener(new ActivityClickRouter(this, 8));
        loadingView.setOnClickListener(new ActionClickRouter(this, 5));
        addHourButton.setOnClickListener(new CommonActivityClickRouter(this, 3));
        is24HoursSwitch.setOnCheckedChangeListener(new WorkingWorkCheckedListener(this));
    }

    /**
     * The first call creates the adapter and wires each row's time requests to TimePickListener.
     * Later calls only notify the existing adapter.
     */
    private void refreshHoursList() {
        if (hoursAdapter == null) {
            hoursAdapter = new WorkingHourAdapter(self, 2131558573, workingHours, true);
            hoursList.setAdapter(hoursAdapter);
            hoursAdapter.setTimeListener(new TimePickListener(this));
        } else {
            hoursAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the normal back handling, then applies the same exit animation pair used after a
     * successful save.
     */
    public void backButtonPress(View view) {
        onBackPressed();
        overridePendingTransition(2130772019, 2130772025);
    }

    /**
     * After the day check, the save starts only when MobileHelper2 reports a network; otherwise it
     * shows a toast and nothing is sent.
     */
    public static void validateAndSave(EditWorkingWorkActivity dst) {
        // Unless 24/7 is on, at least one entry must have a day selected
        if (!dst.is24By7) {
            Iterator<WorkingHourJDO> it = dst.workingHours.iterator();
            // The loop stops at the first entry with one or more days, so entries with {} and {MO}
            // pass. An empty list, or one where every entry has no days, gets the toast. Only one
            // entry needs days here, while addWorkingHour requires all of them to have days.
            do {
                if (!it.hasNext()) {
                    CallDialogs.showToast(dst.self, "Please select at least one day");
                    return;
                }
            } while (it.next().getDays().size() <= 0);
        }
        MobileHelper2 mobileHelper = dst.connectivityHelper;
        EditWorkingWorkActivity self = dst.self;
        mobileHelper.getClass();
        if (MobileHelper2.isNetworkAvailable(self)) {
            dst.new SaveHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        CallDialogs.showToast(dst.self, "There is no internet connection");
    }

    /**
     * Returns the PUT body as a string, or null if building it throws. weekDayConfig maps each day
     * code to {"hours":[{"start","end"}]}, and every day of one entry shares the same object. For
     * example, an entry 480–1020 with days MO and TU puts that same range under both MO and TU.
     */
    static String buildPayload(EditWorkingWorkActivity dst) {
        JSONObject payload = new JSONObject();
        try {
            if (!dst.is24By7 && dst.workingHours.size() > 0) {
                JSONObject weekDays = new JSONObject();
                for (WorkingHourJDO entry : dst.workingHours) {
                    JSONArray hours = new JSONArray();
                    JSONObject timeRange = new JSONObject();
                    timeRange.put("start", entry.getStartTime());
                    timeRange.put("end", entry.getEndTime());
                    hours.put(timeRange);
                    JSONObject hoursWrapper = new JSONObject();
                    hoursWrapper.put("hours", hours);
                    Iterator<String> dayIt = entry.getDays().iterator();
                    while (dayIt.hasNext()) {
                        // If a day appears in two entries, the later entry's range wins, because
                        // JSONObject.put replaces the earlier value.
                        weekDays.put(dayIt.next(), hoursWrapper);
                    }
                }
                weekDays.length();
                payload.put("weekDayConfig", weekDays);
            }
            // The timezone is read back from the label, so it is whatever onCreate or
            // FetchHoursTask last displayed.
            payload.put("timezone", dst.timezoneView.getText().toString());
            payload.put("type", dst.isAccount ? "account" : "user");
            payload.put("roundTheClock", dst.is24By7);
        } catch (Exception ex) {
            int defaultCode2 = SentryReporter.defaultCode;
            SentryReporter.SentryEvents.captureException(ex);
            ex.printStackTrace();
            return null;
        }
        return payload.toString();
    }

    /**
     * Hands the time last stored by setPendingTime to the row that opened the picker, then shows
     * loadingView. The sheet is dismissed even when no row is waiting.
     */
    public static void confirmTimeSelection(EditWorkingWorkActivity dst) {
        if (dst.pendingTimeCallback != null) {
            dst.pendingTimeCallback.onTimeSet(dst.selectedHour, dst.selectedMinute);
            dst.loadingView.setVisibility(View.VISIBLE);
        }
        dst.bottomSheetDialog.dismiss();
    }

    /**
     * Only stores the time; no row sees it until confirmTimeSelection runs.
     */
    public static void setPendingTime(EditWorkingWorkActivity dst, int hour, int minute) {
        dst.selectedHour = hour;
        dst.selectedMinute = minute;
    }

    /**
     * Turning 24/7 on only hides the list; the entries are kept. Turning it off
     * with an empty list seeds one Monday–Friday entry with key "480:1020".
     */
    public static void set24By7Mode(EditWorkingWorkActivity dst, boolean enable24by7) {
        // Shown whichever way the switch moves.
        dst.loadingView.setVisibility(View.VISIBLE);
        if (enable24by7) {
            dst.hoursList.setVisibility(View.GONE);
            dst.is24By7 = true;
            return;
        }
        dst.is24By7 = false;
        // Seeding happens only for an empty list, so entries hidden while 24/7 was on come back
        // unchanged.
        if (dst.workingHours.size() == 0) {
            HashSet<String> defaultDays = new HashSet<>();
            defaultDays.add("MO");
            defaultDays.add("TU");
            defaultDays.add("WE");
            defaultDays.add("TH");
            defaultDays.add("FR");
            WorkingHourJDO defaultBusinessHours = new WorkingHourJDO(480, 1020, defaultDays);
            defaultBusinessHours.setKey(defaultBusinessHours.getStartTime() + ":" + defaultBusinessHours.getEndTime());
            dst.workingHours.add(defaultBusinessHours);
            dst.refreshHoursList();
        }
        dst.hoursList.setVisibility(View.VISIBLE);
    }

    /**
     * With an empty list, an entry is added straight away. Otherwise the loop exits silently, with
     * no toast, at the first entry whose day set is empty. A new entry has start 480, end 1020,
     * key "480:1020" and no days, so days must be picked before another entry can be added.
     */
    public static void addWorkingHour(EditWorkingWorkActivity dst) {
        // A new entry is only added once every existing entry has at least one day
        if (!dst.is24By7) {
            Iterator<WorkingHourJDO> it = dst.workingHours.iterator();
            do {
                if (!it.hasNext()) {
                    // Caps the list at seven entries.
                    if (dst.workingHours.size() < 7) {
                        WorkingHourJDO newEntry = new WorkingHourJDO();
                        newEntry.setStartTime(480);
                        newEntry.setEndTime(1020);
                        newEntry.setKey(newEntry.getStartTime() + ":" + newEntry.getEndTime());
                        dst.workingHours.add(newEntry);
                        dst.refreshHoursList();
                    } else {
                        CallDialogs.showToast(dst.self, "Can't customize more than 7 working hours");
                    }
                    break;
                }
            } while (it.next().getDays().size() != 0);
        }
        // In 24/7 mode nothing is added; instead the switch is turned off, which fires its change
        // listener.
        if (dst.is24By7) {
            dst.is24HoursSwitch.setChecked(!dst.is24By7);
        }
    }

    /**
     * Loads the stored hours for the current mode and replaces the local list with them, grouping
     * days that share a time range into one entry.
     */
    final class FetchHoursTask extends AsyncTask<Void, Void, HttpHelper> {
        Dialog dialog;

        @Override
        protected final HttpHelper doInBackground(Void... voids) {
            HttpHelper fetchTask;
            try {
                String accessToken = prefs.getString("fullAuth_accessToken", "");
                // Account mode asks by account_id and user mode by id; isAccount is also passed on
                // to getAccountOrUser.
                if (isAccount) {
                    fetchTask = ApiRequests.getAccountOrUser(accessToken, prefs.getString("account_id", ""), isAccount);
                } else {
                    fetchTask = ApiRequests.getAccountOrUser(accessToken, prefs.getString("id", ""), isAccount);
                }
            } catch (Exception ex) {
                int defaultCode2 = SentryReporter.defaultCode;
                SentryReporter.SentryEvents.captureException(ex);
                ex.printStackTrace();
                // A null result makes onPostExecute skip both status branches and only schedule
                // the delayed runnable.
                return null;
            }
            return fetchTask;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            dialog = CallDialogs.showProgressDialog(self, "Fetching your details");
        }

        @Override
        protected final void onPostExecute(HttpHelper fetchResult) {
            JSONObject response;
            super.onPostExecute(fetchResult);
            EditWorkingWorkActivity dst = EditWorkingWorkActivity.this;
            try {
                if (fetchResult != null && fetchResult.getResponseStatusCode() == 200) {
                    response = new JSONObject(fetchResult.getResponseData());
                    if (response.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
                        fetchResult.getResponseData();
                        // weekDayConfig is taken as a string and parsed by Jackson into a map from
                        // day code to {hours:[...]}.
                        HashMap<String, Object> dayMap = dst.mapper.readValue(response.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
                        // Cleared before rebuilding, so the intent or cached entries are replaced,
                        // not merged.
                        dst.workingHours.clear();
                        Iterator<Map.Entry<String, Object>> entryIt = dayMap.entrySet().iterator();
                        while (entryIt.hasNext()) {
                            Map.Entry<String, Object> entry = entryIt.next();
                            WorkingHourJDO timeSlot = new WorkingHourJDO();
                            HashMap<String, Object> dayValue = (HashMap) entry.getValue();
                            List hoursList = (List) dayValue.get("hours");
                            // Only each day's first range is used; any further ranges are ignored.
                            HashMap range = (HashMap) hoursList.get(0);
                            timeSlot.setKey(range.get("start") + ":" + range.get("end"));
                            // The probe holds only its "start:end" key, so grouping depends on
                            // WorkingHourJDO.equals matching on that key. In that case MO and TU
                            // at 480–1020 become one entry with days {MO, TU}, and WE at 540–1020
                            // becomes a second entry.
                            int existingIndex = dst.workingHours.indexOf(timeSlot);
                            if (existingIndex >= 0) {
                                WorkingHourJDO existing = dst.workingHours.get(existingIndex);
                                existing.addDays(entry.getKey());
                            } else {
                                timeSlot.setStartTime((Integer) range.get("start"));
                                timeSlot.setEndTime((Integer) range.get("end"));
                                timeSlot.addDays(entry.getKey());
                                dst.workingHours.add(timeSlot);
                            }
                        }
                    } else {
                        // A response without weekDayConfig leaves no entries.
                        dst.workingHours.clear();
                    }
                    String timezone = response.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                    dst.is24By7 = response.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
                    // This runs after onCreate has attached WorkingWorkCheckedListener, so if the
                    // state changes here, that listener is called.
                    dst.is24HoursSwitch.setChecked(dst.is24By7);
                    dst.timezoneView.setText(timezone);
                    // Cached under the business_* keys in account mode only; onCreate's "business_hours"
                    // path reads these keys back.
                    if (dst.isAccount) {
                        dst.prefs.edit().putString("business_hours", dst.mapper.writeValueAsString(dst.workingHours)).putString("business_time_zone", timezone).putBoolean("business_working_24_7", dst.is24By7).apply();
                    }
                    dst.refreshHoursList();
                } else if (fetchResult != null && fetchResult.getResponseStatusCode() == 404) {
                    // A 404 appends one 480–1020 entry with no days to the current list without
                    // clearing it.
                    WorkingHourJDO defaultHour = new WorkingHourJDO(480, 1020);
                    dst.workingHours.add(defaultHour);
                    dst.refreshHoursList();
                }
                // Scheduled 500 ms later on this thread's Handler for every outcome that does not
                // throw, including a null result or another status code.
                new Handler().postDelayed(new DismissDialogRunnable(this), 500L);
            } catch (Exception ex) {
                int defaultCode = SentryReporter.defaultCode;
                SentryReporter.SentryEvents.captureException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * PUTs buildPayload's JSON to WORKING_HOURS_URL with a bearer token. On a 200 it caches the
     * returned state and closes the screen.
     */
    private final class SaveHoursTask extends AsyncTask<Void, Void, HttpHelper> {
        Dialog dialog;

        @Override
        protected final HttpHelper doInBackground(Void... voids) {
            EditWorkingWorkActivity dst = EditWorkingWorkActivity.this;
            try {
                String accessToken = prefs.getString("fullAuth_accessToken", "");
                String payload = EditWorkingWorkActivity.buildPayload(dst);
                HttpHelper req = new HttpHelper();
                req.setURL(ApiEndpoints.WORKING_HOURS_URL);
                req.setRequestMethod(HttpMethod.PUT);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");
                req.setHeaders(headers);
                req.setPayload(payload);
                return HttpRequestHelper.sendRequest(req);
            } catch (IOException ex) {
                int defaultCode = SentryReporter.defaultCode;
                SentryReporter.SentryEvents.captureException(ex);
                ex.printStackTrace();
                // A null result reaches onPostExecute's else branch, which shows the generic error
                // toast.
                return null;
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            dialog = CallDialogs.showProgressDialog(self, "Updating Hours ");
        }

        /**
         * In user mode the response is rebuilt as one entry per day, keyed by the day code and
         * ordered MO to SU. Day codes outside those seven are dropped. The list is cached under
         * the user keys and returned with RESULT_OK. In account mode the weekDayConfig branch
         * is skipped.
         */
        @Override
        protected final void onPostExecute(HttpHelper saveResult) {
            super.onPostExecute(saveResult);
            Dialog dialog2 = dialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
            if (saveResult != null && saveResult.getResponseStatusCode() == 200) {
                try {
                    ObjectMapper hoursMapper = new ObjectMapper();
                    saveResult.getResponseData();
                    JSONObject response = new JSONObject(saveResult.getResponseData());
                    String timezone = response.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                    is24By7 = response.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
                    ArrayList<WorkingHourJDO> savedHours = new ArrayList<>();
                    if (response.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig") && !isAccount) {
                        HashMap<String, Object> dayData = hoursMapper.readValue(response.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
                        ArrayList<WorkingHourJDO> parsedHours = new ArrayList<>();
                        Iterator<Map.Entry<String, Object>> it = dayData.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> entry = it.next();
                            WorkingHourJDO hourEntry = new WorkingHourJDO();
                            // Each parsed entry stands for a single day: its day and key are both
                            // the day code, which lets the ordering below look entries up by day.
                            hourEntry.setDay(entry.getKey());
                            List hourRanges = (List) ((HashMap) entry.getValue()).get("hours");
                            HashMap firstRange = (HashMap) hourRanges.get(0);
                            hourEntry.setStartTime((Integer) firstRange.get("start"));
                            hourEntry.setEndTime((Integer) firstRange.get("end"));
                            hourEntry.setKey(entry.getKey());
                            parsedHours.add(hourEntry);
                        }
                        // Order the saved entries Monday to Sunday
                        WorkingHourJDO dayKey = new WorkingHourJDO();
                        dayKey.setKey("MO");
                        // For example, response days SU and MO give savedHours [MO, SU]. contains
                        // and indexOf depend on WorkingHourJDO.equals comparing keys.
                        if (parsedHours.contains(dayKey)) {
                            savedHours.add(parsedHours.get(parsedHours.indexOf(dayKey)));
                        }
                        dayKey.setKey("TU");
                        if (parsedHours.contains(dayKey)) {
                            savedHours.add(parsedHours.get(parsedHours.indexOf(dayKey)));
                        }
                        dayKey.setKey("WE");
                        if (parsedHours.contains(dayKey)) {
                            savedHours.add(parsedHours.get(parsedHours.indexOf(dayKey)));
                        }
                        dayKey.setKey("TH");
                        if (parsedHours.contains(dayKey)) {
                            savedHours.add(parsedHours.get(parsedHours.indexOf(dayKey)));
                        }
                        dayKey.setKey("FR");
                        if (parsedHours.contains(dayKey)) {
                            savedHours.add(parsedHours.get(parsedHours.indexOf(dayKey)));
                        }
                        dayKey.setKey("SA");
                        if (parsedHours.contains(dayKey)) {
                            savedHours.add(parsedHours.get(parsedHours.indexOf(dayKey)));
                        }
                        dayKey.setKey("SU");
                        if (parsedHours.contains(dayKey)) {
                            savedHours.add(parsedHours.get(parsedHours.indexOf(dayKey)));
                        }
                    } else if (!isAccount) {
                        workingHours.clear();
                    }
                    hoursMapper.writeValueAsString(savedHours);
                    if (isAccount) {
                        // Account mode caches workingHours as edited locally, not the response's
                        // day map, under the keys that onCreate's business path reads.
                        prefs.edit().putString("business_hours", hoursMapper.writeValueAsString(workingHours)).putString("business_time_zone", timezone).putBoolean("business_working_24_7", is24By7).apply();
                    } else {
                        // User mode caches the per-day list under the user keys and returns it in
                        // the same extras that onCreate reads on launch.
                        prefs.edit().putString("working_hours", hoursMapper.writeValueAsString(savedHours)).putString("time_zone", timezone).putBoolean("working_24_7", is24By7).apply();
                        setResult(RESULT_OK, new Intent().putExtra("working_hours_list", savedHours).putExtra("is_enabled_24_7", is24By7));
                    }
                    // The screen closes only if parsing succeeded; an exception above leaves it
                    // open.
                    finish();
                    overridePendingTransition(2130772019, 2130772025);
                } catch (Exception ex) {
                    int defaultCode = SentryReporter.defaultCode;
                    SentryReporter.SentryEvents.captureException(ex);
                    ex.printStackTrace();
                }
            } else {
                // Covers both a null result and any non-200 status.
                CallDialogs.showToast(self, "Something went wrong");
            }
        }
    }
}
