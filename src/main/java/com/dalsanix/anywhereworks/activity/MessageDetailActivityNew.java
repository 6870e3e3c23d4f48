/*
 * Shows one or more inbox interactions in a ViewPager2, and the field "interaction" always holds
 * the page on screen, since showInteraction sets it on every page change and each action reads it.
 * readIntent chooses one of three ways to start; on the interactionID path nothing appears until
 * the presenter calls setupInteraction. Every local change (read state, folder label, feedback,
 * reminder) is recorded by markChanged and handed back to the caller by finish. Clicks reach the
 * public static handlers at the bottom through dispatcher objects from app.listeners. Reminder
 * loads and deletes come back through the reminder helper's LiveData observers registered in
 * onCreate.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.data_model.BlockUnblockProfileBody;
import com.dalsanix.anywhereworks.data_model.BlockUnblockVerification;
import com.dalsanix.anywhereworks.data_model.ReminderJDO;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.Interaction;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.adapter.InteractionInfoAdapter;
import app.adapter.InteractionPagerAdapter;
import app.chat.AnalyticsTracker;
import app.chat.CallDialogs;
import app.chat.ChatHelper;
import app.chat.MobileHelper2;
import app.chat.PreferenceStore;
import app.chat.ReminderHelper;
import app.interaction.InteractionRepo;
import app.listeners.DialogColorListener;
import app.listeners.LiveDataObserver;
import app.listeners.MessageActionClickListener;
import app.listeners.MessageDetailActionListener;
import app.listeners.MessageDetailActionListener2;
import app.listeners.MessageDetailClickListener;
import app.listeners.MessageDetailClickListener2;
import app.listeners.MessageDetailClickRouter;
import app.listeners.MessageDetailSheetClickListener;
import app.listeners.ObserverAdapter;
import app.network.retrofit.ViewProfileGatewayProvider;
import contracts.DialogOwner;
import contracts.InfoDialogHost;
import listeners.ContactStateListener;
import presenter.MessageDetailPresenter;
import retrofit2.Response;

/**
 * One inbox interaction, or a list of them to swipe through (one MessageDetailFragment a page).
 * Started with bundle_detail{interaction_list, current_interaction_position, inbox_type,
 * asset_account_list} from a folder list (request 110), with bundle_detail{message_detail_intent}
 * plus show_single_interaction from a notification or a link, or with interactionID (and
 * asset_account) from chat, in which case the interaction is looked up by the presenter. On
 * finishing it returns bundle_interaction{interaction_list, current_interaction_position}: the
 * interactions changed here.
 */
public class MessageDetailActivityNew extends AppCompatActivity
        implements InfoDialogHost, InteractionInfoAdapter.InteractionListener, ContactStateListener {

    /**
     * moveTo stamps these label ids on a moved interaction: TRASH and ARCHIVE get their own id,
     * and every other target gets INBOX_LABEL_ID.
     */
    private static final String TRASH_LABEL_ID = "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec";
    private static final String ARCHIVE_LABEL_ID = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    private static final String INBOX_LABEL_ID = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
    /**
     * onActivityResult reloads the current page's details when AddNotesActivity returns RESULT_OK
     * for this request.
     */
    private static final int REQUEST_ADD_NOTES = 7;

    public MobileHelper2 mMobileHelper;
    public ReminderHelper mReminderHelper;
    public View mReminderProgress;
    /**
     * The active reminder of the current page, or null when there is none or it is complete; the
     * menu label and handleReminderAction branch on it.
     */
    public ReminderJDO reminder;
    /**
     * The interaction on screen; null until the first page is shown.
     */
    public Interaction interaction;

    private MessageDetailPresenter presenter;
    private SharedPreferences preferences;
    private Dialog dialog;
    /**
     * The pages, in the same order as the pager adapter's items.
     */
    private final ArrayList<Interaction> interactions = new ArrayList<>();
    /**
     * Interactions changed here, each at most once, with the most recently changed last; finish
     * returns this list.
     */
    private final ArrayList<Interaction> changedInteractions = new ArrayList<>();
    /**
     * May be replaced by the intent's list or the presenter's, or filled in place by
     * observeAssetAccounts.
     */
    private ArrayList<AssetAccount> assetAccounts = new ArrayList<>();
    /**
     * Chooses the repository that read, unread and move calls go through, and is left out of the
     * "Move to" choices. It stays INBOX when the intent gives no inbox_type.
     */
    private InteractionRepo.RepoType inboxType = InteractionRepo.RepoType.INBOX;
    private int currentPosition = 0;
    private InteractionPagerAdapter pagerAdapter;
    /**
     * The pending reminder time that the pickers edit and saveReminderTime sends;
     * updateSelectedDateText is what writes it.
     */
    private final Calendar reminderCalendar = Calendar.getInstance();
    /**
     * "good" or "bad" once a rating is picked, null otherwise; it is reset on every page change.
     */
    private String feedbackRating;
    /**
     * Once hideFeedBackViews sets this, the feedback layout stays hidden for every later page as
     * well.
     */
    private boolean feedbackHidden = false;
    /**
     * Starts false and changes only after a block or unblock call succeeds; the menu's fifth item
     * reads it.
     */
    private boolean customerBlocked = false;

    private ViewPager2 viewPager;
    private TextView titleText;
    private TextView customerText;
    private View readToggle;
    private TextView reminderText;
    private TextView reminderAction;
    private View reminderPicker;
    private TextView reminderDateText;
    private TextView reminderTimeText;
    private View feedbackLayout;
    private View feedbackInputLayout;
    private EditText feedbackInput;
    private TextView feedbackGood;
    private TextView feedbackSad;

    /** The audio notification's buttons (AudioPlayerReceiver's "action_audio_player") act on the shown page's player. */
    private final BroadcastReceiver audioActions = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive before any page is shown, for example on the interactionID
            // path while the lookup runs.
            if (interaction == null || pagerAdapter == null) {
                return;
            }
            String id = interaction.getInteractionId();
            // String.valueOf turns a missing extra into "null", which falls to the default branch
            // instead of making the String switch throw a NullPointerException.
            switch (String.valueOf(intent.getStringExtra("action_play_or_pause"))) {
                case "play":
                    pagerAdapter.startPlayer(id);
                    break;
                case "pause":
                    pagerAdapter.pausePlayer(id);
                    break;
                case "forward":
                    pagerAdapter.fastForwardPlayer(id);
                    break;
                case "backward":
                    pagerAdapter.rewindPlayer(id);
                    break;
                case "dismiss":
                    pagerAdapter.stopPlayer(id);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_new);
        preferences = new PreferenceStore(this).getPreferences();
        mMobileHelper = new MobileHelper2();
        mReminderHelper = ReminderHelper.Companion.obtain(this);
        presenter = new MessageDetailPresenter(this, this);

        viewPager = findViewById(R.id.detail_view_pager);
        titleText = findViewById(R.id.detail_title);
        customerText = findViewById(R.id.detail_customer_text);
        readToggle = findViewById(R.id.detail_read_toggle);
        mReminderProgress = findViewById(R.id.detail_reminder_progress);
        reminderText = findViewById(R.id.detail_reminder_text);
        reminderAction = findViewById(R.id.detail_reminder_action);
        reminderPicker = findViewById(R.id.detail_reminder_picker);
        reminderDateText = findViewById(R.id.detail_reminder_date);
        reminderTimeText = findViewById(R.id.detail_reminder_time);
        feedbackLayout = findViewById(R.id.detail_feedback_layout);
        feedbackInputLayout = findViewById(R.id.detail_feedback_input_layout);
        feedbackInput = findViewById(R.id.detail_feedback_input);
        feedbackGood = findViewById(R.id.detail_feedback_good);
        feedbackSad = findViewById(R.id.detail_feedback_sad);

        findViewById(R.id.detail_back).setOnClickListener(v -> onBackPressed());
        readToggle.setOnClickListener(new MessageActionClickListener(this, 1));
        findViewById(R.id.detail_menu).setOnClickListener(new MessageDetailClickListener2(this, 1));
        titleText.setOnClickListener(new MessageDetailClickListener2(this, 0));
        customerText.setOnClickListener(new MessageDetailClickRouter(this, 0));
        reminderAction.setOnClickListener(new MessageDetailActionListener2(this, 0));
        reminderDateText.setOnClickListener(v -> pickReminderDate());
        reminderTimeText.setOnClickListener(v -> pickReminderTime());
        findViewById(R.id.detail_reminder_save).setOnClickListener(v -> saveReminderTime(this));
        feedbackGood.setOnClickListener(new MessageDetailActionListener(this, 0));
        feedbackSad.setOnClickListener(new MessageDetailClickListener(this, 0));
        findViewById(R.id.detail_feedback_question).setOnClickListener(new MessageDetailClickRouter(this, 2));
        findViewById(R.id.detail_feedback_cancel).setOnClickListener(v -> hideFeedBackIfVisible(this));
        findViewById(R.id.detail_feedback_submit).setOnClickListener(new MessageActionClickListener(this, 0));
        findViewById(R.id.detail_add_note).setOnClickListener(v -> openAddNotes(this));
        findViewById(R.id.detail_move).setOnClickListener(new MessageDetailActionListener2(this, 1));
        findViewById(R.id.detail_trash).setOnClickListener(new MessageDetailClickRouter(this, 1));

        mReminderHelper.getReminderResult().observe(this, new ObserverAdapter(this, 1));
        mReminderHelper.getStatusResult().observe(this, new LiveDataObserver(this, 1));

        // The receiver is registered before readIntent and unregistered in onDestroy, so it lives
        // as long as the activity does.
        LocalBroadcastManager.getInstance(this).registerReceiver(audioActions, new IntentFilter("action_audio_player"));
        readIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(audioActions);
        super.onDestroy();
    }

    private void readIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle_detail");
        // From a folder list: the whole list and the starting position are passed in.
        if (bundle != null && bundle.containsKey("interaction_list")) {
            ArrayList<Interaction> list = bundle.getParcelableArrayList("interaction_list");
            if (list != null) {
                interactions.addAll(list);
            }
            // The position is not checked here; showInteractions resets an out-of-range value to
            // 0.
            currentPosition = bundle.getInt("current_interaction_position", 0);
            readCommonExtras(bundle);
            showInteractions();
        } else if (bundle != null && bundle.containsKey("message_detail_intent")) {
            Interaction single = bundle.getParcelable("message_detail_intent");
            if (single != null) {
                interactions.add(single);
            }
            readCommonExtras(bundle);
            // A notification or link may carry no accounts, so the presenter's list is taken
            // instead.
            if (assetAccounts.isEmpty()) {
                presenter.fetchAssetAccountList();
                assetAccounts = presenter.getAssetAccounts();
            }
            showInteractions();
        } else if (intent.hasExtra("interactionID")) {
            String interactionId = intent.getStringExtra("interactionID");
            // A chat message names the asset account it came from; it may be viewed from there.
            boolean fromOtherAccount = intent.hasExtra("asset_account");
            // Without an asset_account extra, the signed-in account's stored id is used; it is ""
            // if that was never stored.
            String uniquePin = fromOtherAccount ? intent.getStringExtra("asset_account")
                    : preferences.getString("asset_account_id", "");
            // The screen stays empty until the presenter calls setupInteraction with the result.
            presenter.fetchMessageInteraction(uniquePin, interactionId, fromOtherAccount);
        } else {
            // With no recognised extra the activity closes at once, which still returns an empty
            // result through finish.
            finish();
        }
    }

    private void readCommonExtras(Bundle bundle) {
        // Leaves inboxType at INBOX when the bundle has no inbox_type.
        if (bundle.getSerializable("inbox_type") != null) {
            inboxType = (InteractionRepo.RepoType) bundle.getSerializable("inbox_type");
        }
        // A missing account list keeps whatever assetAccounts already holds.
        ArrayList<AssetAccount> accounts = bundle.getParcelableArrayList("asset_account_list");
        if (accounts != null) {
            assetAccounts = accounts;
        }
    }

    private void showInteractions() {
        // No page to show (for example a null parcel) closes the screen.
        if (interactions.isEmpty()) {
            finish();
            return;
        }
        // An out-of-range start position falls back to the first page: position 5 with 3
        // interactions shows page 0.
        if (currentPosition < 0 || currentPosition >= interactions.size()) {
            currentPosition = 0;
        }
        // The adapter is given the current interactions and assetAccounts lists and this activity
        // as both of its listeners.
        pagerAdapter = new InteractionPagerAdapter(this, interactions, inboxType, assetAccounts, this, this);
        viewPager.setAdapter(pagerAdapter);
        // false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showInteraction(position);
            }
        });
        // The start page's header, read state, feedback and reminder are set up directly here as
        // well.
        showInteraction(currentPosition);
    }

    private void showInteraction(int position) {
        if (position < 0 || position >= interactions.size()) {
            return;
        }
        // Only a real page change stops the previous page's player: swiping from page 0 to 1 stops
        // page 0's audio. On the first call interaction is null, so nothing is stopped.
        if (interaction != null && pagerAdapter != null && position != currentPosition) {
            pagerAdapter.stopPlayer(interaction.getInteractionId());
        }
        currentPosition = position;
        interaction = interactions.get(position);
        String name = interaction.getCustomerName();
        // With no title the customer name is used as the title, and with no name the caller id is
        // shown as the customer line.
        titleText.setText(TextUtils.isEmpty(interaction.getTitle()) ? name : interaction.getTitle());
        customerText.setText(TextUtils.isEmpty(name) ? interaction.getCallerId() : name);
        // Viewing an unread interaction marks it read on the server, and also locally even when no
        // repository resolves, so the returned list shows it as read.
        if (!interaction.isRead()) {
            InteractionRepo repo = InteractionRepo.RepoResolver.INSTANCE.resolve(inboxType);
            if (repo != null) {
                repo.markAsRead(Collections.singletonList(interaction), false);
            }
            interaction.setRead(true);
            markChanged(interaction);
        }
        updateReadToggle();
        feedbackRating = null;
        feedbackInputLayout.setVisibility(View.GONE);
        // The feedback prompt shows only when feedback was not hidden for this screen and the
        // agent has not already given feedback on this interaction.
        feedbackLayout.setVisibility(feedbackHidden || interaction.isHasAgentFeedback() ? View.GONE : View.VISIBLE);
        showReminder();
    }

    private void updateReadToggle() {
        // Full opacity means read and half opacity means unread.
        readToggle.setContentDescription(interaction.isRead() ? "Mark as unread" : "Mark as read");
        readToggle.setAlpha(interaction.isRead() ? 1f : 0.5f);
    }

    private void markChanged(Interaction changed) {
        // Removing first keeps a single entry, which moves to the end; matching depends on
        // Interaction's equals.
        changedInteractions.remove(changed);
        changedInteractions.add(changed);
    }

    /**
     * The reminder's id is the last one stored in the interaction's reminder info; the reminder
     * itself comes back through onReminderLoaded.
     */
    private void showReminder() {
        // Cleared before any fetch so a page never shows the previous page's reminder while its
        // own loads.
        reminder = null;
        reminderPicker.setVisibility(View.GONE);
        reminderText.setText("No reminder");
        reminderAction.setText("Set reminder");
        String reminderId = reminderIdOf(interaction);
        // With no reminder id, or while offline, the page simply shows "No reminder".
        if (reminderId != null && mMobileHelper.isNetworkAvailable(this)) {
            mReminderProgress.setVisibility(View.VISIBLE);
            mReminderHelper.fetchReminderId(reminderId);
        }
    }

    @Nullable
    private static String reminderIdOf(Interaction pInteraction) {
        // Expects a JSON array whose first element holds actionCustomProperty.ReminderId as an
        // array, and returns that array's last entry: ["a","b"] gives "b". Empty or missing parts,
        // or text that does not parse, give null; parse errors are only logged.
        String info = pInteraction.getReminderInfo();
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(info);
            if (array.length() == 0) {
                return null;
            }
            JSONObject property = array.getJSONObject(0).optJSONObject("actionCustomProperty");
            JSONArray ids = property == null ? null : property.optJSONArray("ReminderId");
            if (ids != null && ids.length() > 0) {
                return ids.getString(ids.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void pickReminderDate() {
        // Changing the date keeps the time of day already in reminderCalendar, because the new
        // Calendar starts as a copy of it.
        new DatePickerDialog(this, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.setTimeInMillis(reminderCalendar.getTimeInMillis());
            // month arrives 0-based from the picker, which is the form Calendar.set expects.
            picked.set(year, month, day);
            updateSelectedDateText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()), this,
                    new SimpleDateFormat("h:mm a", Locale.getDefault()),
                    new SimpleDateFormat("EEE, MMM d", Locale.getDefault()), picked.getTime());
        }, reminderCalendar.get(Calendar.YEAR), reminderCalendar.get(Calendar.MONTH),
                reminderCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickReminderTime() {
        // false shows a 12-hour picker; the picked hour is still 0–23 and is stored with seconds
        // zeroed.
        new TimePickerDialog(this, (view, hour, minute) -> {
            Calendar picked = Calendar.getInstance();
            picked.setTimeInMillis(reminderCalendar.getTimeInMillis());
            picked.set(Calendar.HOUR_OF_DAY, hour);
            picked.set(Calendar.MINUTE, minute);
            picked.set(Calendar.SECOND, 0);
            updateSelectedDateText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()), this,
                    new SimpleDateFormat("h:mm a", Locale.getDefault()),
                    new SimpleDateFormat("EEE, MMM d", Locale.getDefault()), picked.getTime());
        }, reminderCalendar.get(Calendar.HOUR_OF_DAY), reminderCalendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Moves the current interaction through the repository of the folder it was opened from, then
     * relabels it locally and closes the screen, so the caller receives it in the changed list.
     */
    private void moveTo(InteractionRepo.RepoType target) {
        if (interaction == null) {
            return;
        }
        // The offline check comes before any change, so nothing is moved or relabelled without a
        // connection.
        if (!mMobileHelper.isNetworkAvailable(this)) {
            CallDialogs.showToast(this, "There is no internet connection");
            return;
        }
        InteractionRepo repo = InteractionRepo.RepoResolver.INSTANCE.resolve(inboxType);
        if (repo != null) {
            repo.moveInteractions(target, Collections.singletonList(interaction), false);
        }
        // The local label mirrors the move, so the returned interaction already belongs to its new
        // folder.
        interaction.setLabelId(target == InteractionRepo.RepoType.TRASH ? TRASH_LABEL_ID
                : target == InteractionRepo.RepoType.ARCHIVE ? ARCHIVE_LABEL_ID : INBOX_LABEL_ID);
        markChanged(interaction);
        AnalyticsTracker.getInstance(this).sendEvent("Message Moved", target.getLabel(), "");
        CallDialogs.showToast(this, "Moved to " + target.getLabel());
        finish();
    }

    /**
     * Sends a block or unblock for the current customer on a plain background thread, because the
     * Retrofit call runs synchronously with execute(). The outcome is posted back to the main
     * thread before any UI or field is touched.
     */
    private void setBlocked(boolean block) {
        if (interaction == null || TextUtils.isEmpty(interaction.getCustomerId())) {
            return;
        }
        if (!mMobileHelper.isNetworkAvailable(this)) {
            CallDialogs.showToast(this, "There is no internet connection");
            return;
        }
        BlockUnblockProfileBody body = new BlockUnblockProfileBody(interaction.getCustomerId(),
                preferences.getString("asset_account_id", ""), block);
        String token = "Bearer " + preferences.getString("fullAuth_accessToken", "");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean success = false;
            try {
                Response<BlockUnblockVerification> response = ViewProfileGatewayProvider.INSTANCE
                        .provideViewProfileGatewayService().blockUnblockCusProfiel(token, body).execute();
                // Success needs a 2xx response, a body, and that body's success flag; an exception
                // leaves it false.
                success = response.isSuccessful() && response.body() != null && response.body().getPIsSucess();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lambda below needs an effectively final copy of success.
            boolean done = success;
            main.post(() -> {
                if (done) {
                    // customerBlocked flips only when the server confirms, so a failure leaves the
                    // menu label unchanged.
                    customerBlocked = block;
                    showToast(this, block ? "Contact blocked" : "Contact unblocked");
                } else {
                    showToast(this, "Something went wrong");
                }
            });
        }).start();
    }

    @Override
    public void finish() {
        // Every way of closing, the back button included, returns RESULT_OK with the changed
        // interactions and the last shown position.
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("interaction_list", changedInteractions);
        bundle.putInt("current_interaction_position", currentPosition);
        result.putExtra("bundle_interaction", bundle);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open feedback input and only leaves the screen on the next press.
        if (feedbackInputLayout.getVisibility() == View.VISIBLE) {
            hideFeedBackIfVisible(this);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
    }

    // ---- DialogOwner ----

    @Nullable
    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void setDialog(@Nullable Dialog dialog) {
        this.dialog = dialog;
    }

    // ---- what the presenter calls ----

    public void showToast(Context context, String message) {
        DialogOwner.DialogUtils.showToast(context, message);
    }

    public void dismissLoader(Context context, boolean finish) {
        DialogOwner.DialogUtils.dismissDialog(this, finish, context);
    }

    /**
     * A looked-up interaction (started with interactionID) is shown as a single page.
     */
    public void setupInteraction(Interaction pInteraction, ArrayList<AssetAccount> accounts) {
        // Any existing pages are replaced by the looked-up interaction, which becomes page 0.
        interactions.clear();
        interactions.add(pInteraction);
        assetAccounts = accounts;
        currentPosition = 0;
        showInteractions();
    }

    public void hideFeedBackViews() {
        // Also hides the prompt for all pages shown afterwards, through feedbackHidden.
        feedbackHidden = true;
        feedbackLayout.setVisibility(View.GONE);
    }

    public void trackContactVerification(String result) {
        AnalyticsTracker.getInstance(this).sendEvent("Contact Verification", "Inbound", result);
    }

    public void updateVerifiedStatus(Interaction pInteraction, boolean verified) {
        // A result arriving before the pager exists is dropped.
        if (pagerAdapter != null) {
            pagerAdapter.setContactVerified(pInteraction.getInteractionId(), verified);
        }
    }

    public void observeAssetAccounts(LiveData<List<AssetAccount>> data) {
        // The list is filled in place rather than replaced, so code already holding the
        // assetAccounts object sees the new accounts.
        data.observe(this, accounts -> {
            if (accounts != null) {
                assetAccounts.clear();
                assetAccounts.addAll(accounts);
            }
        });
    }

    /**
     * A reminder was set on an interaction: if it is one of the pages, its reminder is shown.
     */
    public void checkSameInteraction(Interaction pInteraction) {
        // indexOf matches through Interaction's equals, so the updated copy replaces the stored
        // one.
        int index = interactions.indexOf(pInteraction);
        if (index >= 0) {
            interactions.set(index, pInteraction);
            markChanged(pInteraction);
            // Only the page on screen refetches its reminder; other pages just keep the updated
            // object for when they are shown.
            if (index == currentPosition) {
                interaction = pInteraction;
                showReminder();
            }
        }
    }

    // ---- InteractionInfoAdapter.InteractionListener ----

    private String customerNumber() {
        if (interaction == null) {
            return "";
        }
        // The caller id is preferred, then the customer's phone number, trimmed; "" means there is
        // nothing to act on.
        String number = interaction.getCallerId();
        if (TextUtils.isEmpty(number)) {
            number = interaction.getCustomerPhoneNumber();
        }
        return number == null ? "" : number.trim();
    }

    /**
     * The caller's number was tapped: call, text or copy it.
     */
    @Override
    public void onNumberClicked() {
        String number = customerNumber();
        if (number.isEmpty()) {
            return;
        }
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the current screen density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        String[] labels = {"Call " + number, "Send SMS", "Copy number"};
        for (int i = 0; i < labels.length; i++) {
            TextView option = new TextView(this);
            option.setText(labels[i]);
            option.setPadding(padding, padding, padding, padding);
            option.setTextSize(16);
            // The third option copies the number through MessageDetailSheetClickListener; the
            // first dials and the second opens SMS.
            if (i == 2) {
                option.setOnClickListener(new MessageDetailSheetClickListener(this, number, true, sheet));
            } else {
                boolean call = i == 0;
                option.setOnClickListener(v -> onPhoneOptionClicked(this, number, call, sheet));
            }
            options.addView(option);
        }
        sheet.setContentView(options);
        sheet.show();
    }

    @Override
    public void onNumberLongPressed(boolean enabled) {
        String number = customerNumber();
        if (!number.isEmpty()) {
            // A long press copies the number directly, and enabled decides whether a toast
            // confirms it.
            onPhoneOptionTapped(this, number, enabled, null);
        }
    }

    @Override
    public void onVerifyRequested(boolean isVerified) {
        if (interaction != null) {
            presenter.contactVerificationUpdate(interaction, isVerified);
        }
    }

    // ---- ContactStateListener ----

    @Override
    public void onNoteStatusChanged(String interactionId, boolean isEmpty, boolean noTitle) {
        // Events for a page that is no longer on screen are ignored.
        if (interaction != null && interaction.getInteractionId().equals(interactionId)) {
            // A message without a title and without notes has nothing to give feedback on.
            if (isEmpty && noTitle) {
                feedbackLayout.setVisibility(View.GONE);
            }
        }
    }

    // ---- static handlers reached from the app.listeners dispatchers ----

    public static void submitFeedback(MessageDetailActivityNew activity) {
        // Submitting needs a picked rating; without one only a toast is shown and nothing is sent.
        if (activity.interaction == null || activity.feedbackRating == null) {
            activity.showToast(activity, "Please choose a rating");
            return;
        }
        if (!activity.mMobileHelper.isNetworkAvailable(activity)) {
            activity.showToast(activity, "There is no internet connection");
            return;
        }
        String comment = activity.feedbackInput.getText().toString().trim();
        // The local state below is updated right away without waiting for the presenter's result,
        // so the prompt closes and the interaction is returned as having feedback.
        activity.presenter.addMessageFeedback(activity.feedbackRating, comment, activity.interaction, activity.inboxType);
        activity.interaction.setHasAgentFeedback(true);
        activity.markChanged(activity.interaction);
        activity.feedbackInput.setText("");
        activity.feedbackLayout.setVisibility(View.GONE);
        activity.showToast(activity, "Thanks for your feedback");
    }

    public static void selectGoodFeedback(MessageDetailActivityNew activity) {
        activity.feedbackRating = "good";
        // The picked face is at full opacity and the other is dimmed to 0.4.
        activity.feedbackGood.setAlpha(1f);
        activity.feedbackSad.setAlpha(0.4f);
        showFeedBackInput(activity);
    }

    public static void selectSadFeedback(MessageDetailActivityNew activity) {
        activity.feedbackRating = "bad";
        activity.feedbackSad.setAlpha(1f);
        activity.feedbackGood.setAlpha(0.4f);
        showFeedBackInput(activity);
    }

    public static void showFeedBackInput(MessageDetailActivityNew activity) {
        activity.feedbackInputLayout.setVisibility(View.VISIBLE);
        activity.feedbackInput.requestFocus();
    }

    public static void hideFeedBackIfVisible(MessageDetailActivityNew activity) {
        // Does nothing unless the input is open; otherwise it also forgets the rating and restores
        // both faces.
        if (activity.feedbackInputLayout.getVisibility() == View.VISIBLE) {
            activity.feedbackInputLayout.setVisibility(View.GONE);
            activity.feedbackRating = null;
            activity.feedbackGood.setAlpha(1f);
            activity.feedbackSad.setAlpha(1f);
            ChatHelper.hideKeyboard(activity);
        }
    }

    public static void toggleReadStatus(MessageDetailActivityNew activity) {
        Interaction current = activity.interaction;
        if (current == null) {
            return;
        }
        InteractionRepo repo = InteractionRepo.RepoResolver.INSTANCE.resolve(activity.inboxType);
        // The new state is the opposite of the current one; it is applied locally even when no
        // repository resolves.
        boolean read = !current.isRead();
        if (repo != null) {
            if (read) {
                repo.markAsRead(Collections.singletonList(current), false);
            } else {
                repo.markAsUnread(Collections.singletonList(current), false);
            }
        }
        current.setRead(read);
        activity.markChanged(current);
        activity.updateReadToggle();
        activity.showToast(activity, read ? "Marked as read" : "Marked as unread");
    }

    /** Reloads the current page's details. */
    public static void refreshInteractionState(MessageDetailActivityNew activity) {
        if (activity.interaction != null && activity.pagerAdapter != null) {
            activity.pagerAdapter.requestInteractionDetails(activity.interaction.getInteractionId());
        }
    }

    public static void showMessageMenu(MessageDetailActivityNew activity) {
        // Item ids 1 to 5 are matched by the switch below, and the default branch handles item 5.
        PopupMenu menu = new PopupMenu(activity, activity.findViewById(R.id.detail_menu));
        menu.getMenu().add(0, 1, 0, "Add note");
        // The label follows the reminder field: with an active reminder this item removes it.
        menu.getMenu().add(0, 2, 1, activity.reminder == null ? "Set reminder" : "Remove reminder");
        menu.getMenu().add(0, 3, 2, "Move to…");
        menu.getMenu().add(0, 4, 3, "Details");
        menu.getMenu().add(0, 5, 4, activity.customerBlocked ? "Unblock contact" : "Block contact");
        menu.setOnMenuItemClickListener(item -> {
            View anchor = activity.findViewById(R.id.detail_menu);
            switch (item.getItemId()) {
                case 1:
                    openAddNotes(activity);
                    return true;
                case 2:
                    handleReminderAction(activity);
                    return true;
                case 3:
                    moveToSelectedLabel(activity);
                    return true;
                case 4:
                    if (activity.interaction != null && activity.pagerAdapter != null) {
                        activity.pagerAdapter.showDetailsDialog(activity.interaction.getInteractionId());
                    }
                    return true;
                default:
                    // Item 5 is handed to a different dispatcher depending on customerBlocked,
                    // with the menu anchor view as the click source.
                    if (activity.customerBlocked) {
                        new MessageDetailClickListener(activity, 1).onClick(anchor);
                    } else {
                        new MessageDetailActionListener(activity, 2).onClick(anchor);
                    }
                    return true;
            }
        });
        menu.show();
    }

    public static void openCustomerProfile(MessageDetailActivityNew activity) {
        if (activity.interaction == null || TextUtils.isEmpty(activity.interaction.getCustomerId())) {
            return;
        }
        // The contact is looked up in the local contact database only; a customer not stored there
        // gets a toast.
        Contact contact = new ContactDao(activity).getContactById(activity.interaction.getCustomerId());
        if (contact == null) {
            activity.showToast(activity, "Contact not found");
            return;
        }
        Intent intent = new Intent(activity, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("contact_id_intent", contact);
        bundle.putString("source_activity", "MessageDetailActivityNew");
        bundle.putParcelable("entity_jdo", ChatHelper.contactToEntity(contact));
        bundle.putString("source_entity_id", contact.getId());
        intent.putExtra("bundle_detail", bundle);
        activity.startActivity(intent);
    }

    public static void openAddNotes(MessageDetailActivityNew activity) {
        if (activity.interaction == null) {
            return;
        }
        Intent intent = new Intent(activity, AddNotesActivity.class);
        // The extra keys are the ones AddNotesActivity reads, spelled as they are.
        intent.putExtra("interacton_intent", activity.interaction);
        intent.putExtra("is_hippa", false);
        activity.startActivityForResult(intent, REQUEST_ADD_NOTES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_NOTES && resultCode == RESULT_OK) {
            refreshInteractionState(this);
        }
    }

    /** Trash asks first; the dialog's Trash button moves the message. */
    public static void showDeleteConfirmation(MessageDetailActivityNew activity) {
        // The dialog is AppCompat's; the plain framework AlertDialog is used by the folder picker.
        androidx.appcompat.app.AlertDialog confirm = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Move to Trash")
                .setMessage("Move this message to Trash?")
                .setPositiveButton("Trash", (d, which) -> moveToTrash(activity))
                .setNeutralButton("Cancel", null)
                .create();
        // DialogColorListener is applied when the dialog shows.
        confirm.setOnShowListener(new DialogColorListener(activity));
        confirm.show();
    }

    public static void moveToTrash(MessageDetailActivityNew activity) {
        activity.moveTo(InteractionRepo.RepoType.TRASH);
    }

    /** Offers the folders other than the current one. */
    public static void moveToSelectedLabel(MessageDetailActivityNew activity) {
        ArrayList<InteractionRepo.RepoType> targets = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Every folder type except the one this screen was opened from, in enum order.
        for (InteractionRepo.RepoType type : InteractionRepo.RepoType.values()) {
            if (type != activity.inboxType) {
                targets.add(type);
                names.add(type.getLabel());
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("Move to")
                .setItems(names.toArray(new String[0]), (d, which) -> activity.moveTo(targets.get(which)))
                .show();
    }

    public static void blockContact(MessageDetailActivityNew activity) {
        activity.setBlocked(true);
    }

    public static void unblockContact(MessageDetailActivityNew activity) {
        activity.setBlocked(false);
    }

    /** With a reminder: ask to remove it; without: open the time picking. */
    public static void handleReminderAction(MessageDetailActivityNew activity) {
        // With an active reminder the action deletes it after confirmation; otherwise it opens the
        // picker.
        if (activity.reminder != null) {
            CallDialogs.buildDeleteReminderDialog(activity)
                    .setPositiveButton("Delete", new ReminderConfirmListener(activity))
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            createReminder(activity);
        }
    }

    /** Starts the reminder an hour from now; date and time can then be changed. */
    public static void createReminder(MessageDetailActivityNew activity) {
        // A tap at 14:20:37 proposes 15:20 with seconds zeroed; the pickers then edit this value.
        activity.reminderCalendar.setTimeInMillis(System.currentTimeMillis());
        activity.reminderCalendar.add(Calendar.HOUR_OF_DAY, 1);
        activity.reminderCalendar.set(Calendar.SECOND, 0);
        activity.reminderPicker.setVisibility(View.VISIBLE);
        updateSelectedDateText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()), activity,
                new SimpleDateFormat("h:mm a", Locale.getDefault()),
                new SimpleDateFormat("EEE, MMM d", Locale.getDefault()), activity.reminderCalendar.getTime());
    }

    public static void saveReminderTime(MessageDetailActivityNew activity) {
        if (activity.interaction == null) {
            return;
        }
        // A time that has already passed, for example after the picker stayed open a long while,
        // is refused with a toast.
        if (activity.reminderCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
            activity.showToast(activity, "Please choose a time in the future");
            return;
        }
        if (!activity.mMobileHelper.isNetworkAvailable(activity)) {
            activity.showToast(activity, "There is no internet connection");
            return;
        }
        // The label changes at once; the reminder field is not set here but once the updated
        // interaction comes back through checkSameInteraction and showReminder.
        activity.presenter.setReminder(activity.interaction, activity.reminderCalendar.getTimeInMillis());
        activity.reminderPicker.setVisibility(View.GONE);
        activity.reminderText.setText("Reminder on " + new SimpleDateFormat("EEE, MMM d h:mm a", Locale.getDefault())
                .format(activity.reminderCalendar.getTime()));
    }

    /**
     * Takes the picked date as the reminder time and shows it: the date with dateFormat, the time
     * of day with timeFormat. sourceFormat is the plain day form kept in the date view's tag.
     */
    public static void updateSelectedDateText(SimpleDateFormat sourceFormat, MessageDetailActivityNew activity,
                                              SimpleDateFormat timeFormat, SimpleDateFormat dateFormat, Date date) {
        // Storing the date here is what makes a picked date or time the value saveReminderTime
        // sends.
        activity.reminderCalendar.setTime(date);
        activity.reminderDateText.setText(dateFormat.format(date));
        // The tag holds the day in the source format, separate from the displayed text.
        activity.reminderDateText.setTag(sourceFormat.format(date));
        activity.reminderTimeText.setText(timeFormat.format(date));
    }

    /** Call (call = true) or text the number from the sheet. */
    public static void onPhoneOptionClicked(MessageDetailActivityNew activity, String number, boolean call,
                                            BottomSheetDialog sheet) {
        if (sheet != null) {
            sheet.dismiss();
        }
        // ACTION_DIAL only opens the dialer with the number filled in; smsto: opens a new message
        // to it.
        Intent intent = call ? new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
                : new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // Catches the case where no app handles the intent, showing a toast instead of crashing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showToast(activity, "No app to handle this");
        }
    }

    /** Copies the number; with notify a toast confirms it. */
    public static void onPhoneOptionTapped(MessageDetailActivityNew activity, String number, boolean notify,
                                           @Nullable BottomSheetDialog sheet) {
        if (sheet != null) {
            sheet.dismiss();
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy is skipped silently when the clipboard service is unavailable.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("number", number));
            if (notify) {
                activity.showToast(activity, "Copied to Clipboard");
            }
        }
    }

    /** The reminder of the current interaction arrived (null: none); one of another page is not shown. */
    public static void onReminderLoaded(MessageDetailActivityNew activity, ReminderJDO loaded) {
        activity.mReminderProgress.setVisibility(View.GONE);
        // A loaded reminder whose id is not the current page's last reminder id is dropped,
        // because it belongs to a page swiped away. A null result is accepted, and the progress
        // spinner is hidden either way.
        if (loaded != null && (activity.interaction == null || !loaded.getId().equals(reminderIdOf(activity.interaction)))) {
            return;
        }
        activity.reminder = loaded;
        // A reminder with status "complete", in any letter case, counts as none.
        if (loaded != null && !"complete".equalsIgnoreCase(loaded.getStatus())) {
            activity.reminderText.setText("Reminder on " + new SimpleDateFormat("EEE, MMM d h:mm a",
                    Locale.getDefault()).format(new Date(loaded.getTime())));
            activity.reminderAction.setText("Remove");
        } else {
            activity.reminder = null;
            activity.reminderText.setText("No reminder");
            activity.reminderAction.setText("Set reminder");
        }
    }

    /**
     * Result of a reminder delete: one entry, true when the server removed it, keyed to the
     * interaction id the delete was made for.
     */
    public static void onDetailsChanged(MessageDetailActivityNew activity, HashMap<Boolean, String> result) {
        activity.mReminderProgress.setVisibility(View.GONE);
        if (result == null || activity.interaction == null) {
            return;
        }
        // Success is reported under the key true and failure under false; a result for another
        // interaction's id matches neither and is ignored.
        if (activity.interaction.getInteractionId().equals(result.get(true))) {
            activity.reminder = null;
            activity.reminderText.setText("No reminder");
            activity.reminderAction.setText("Set reminder");
            activity.showToast(activity, "Reminder removed");
        } else if (activity.interaction.getInteractionId().equals(result.get(false))) {
            activity.showToast(activity, "Something went wrong");
        }
    }
}
