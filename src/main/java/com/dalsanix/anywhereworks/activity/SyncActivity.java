package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.listeners.ActionClickListener;
import app.listeners.ContextMenuClickListener;
import app.settings.SocketManager;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.service.InitialSyncService;

/**
 * Shows the progress of the first sync. InitialSyncService runs the steps and reports each state
 * on the "initial_sync" local broadcast; this screen only draws those states. When the service
 * reports completion it moves on to SetupDoneActivity, or straight to the main screen once the
 * phone number has been verified.
 */
public class SyncActivity extends FragmentActivity {

    ProgressBar syncProgressBar;
    LatoTextView statusText, stepText, retryButton, continueButton;
    SharedPreferences preferences;
    /**
     * Set by the completed broadcast; continue does nothing before it.
     */
    boolean syncFinished = false;

    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSyncUpdate(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        syncProgressBar = findViewById(R.id.sync_progress_bar);
        statusText = findViewById(R.id.sync_status_text);
        stepText = findViewById(R.id.sync_step_text);
        retryButton = findViewById(R.id.sync_retry_button);
        continueButton = findViewById(R.id.sync_continue_button);
        retryButton.setOnClickListener(new ActionClickListener(this, 7));
        continueButton.setOnClickListener(new ContextMenuClickListener(this, 9));

        preferences = new PreferenceStore(this).getPreferences();
        // Registered before the service can be started, so no state is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("initial_sync"));

        boolean shouldStartService = getIntent().getBooleanExtra("should_start_service", false);
        boolean serviceRunning = ChatHelper.isServiceRunning(this, InitialSyncService.class.getName());
        // A running service is never started twice: a queued second run would find no pending
        // steps and sync everything again. Without the extra the service is still started when
        // the sync is not complete and nothing runs it, since otherwise no state would ever come.
        if (!serviceRunning) {
            if (shouldStartService || !preferences.getBoolean("sync_completed", false)) {
                startSyncService();
            } else {
                syncFinished = true;
                moveOn();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The running service answers with its latest state, so a page opened mid-sync does not
        // wait for the next step.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("sync_page_opened"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    void startSyncService() {
        retryButton.setVisibility(View.GONE);
        statusText.setText("Syncing ...");
        startService(new Intent(this, InitialSyncService.class));
    }

    /**
     * error_occurred is true for every state but the completed one, so is_progress_update tells
     * a step in progress from a failed step. On completion syncing_percentage is only the offset,
     * so the bar is filled instead.
     */
    void onSyncUpdate(Intent intent) {
        if (syncFinished) {
            return;
        }
        String message = intent.getStringExtra("error_message");
        int step = intent.getIntExtra("syncing_percentage", 0);
        int total = intent.getIntExtra("sync_progress_total", 0);
        statusText.setText(message);
        if (!intent.getBooleanExtra("error_occurred", true)) {
            syncFinished = true;
            syncProgressBar.setMax(1);
            syncProgressBar.setProgress(1);
            stepText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            moveOn();
        } else if (intent.getBooleanExtra("is_progress_update", false)) {
            retryButton.setVisibility(View.GONE);
            if (total > 0) {
                syncProgressBar.setMax(total);
                syncProgressBar.setProgress(step);
                stepText.setText("Step " + step + " of " + total);
                stepText.setVisibility(View.VISIBLE);
            }
        } else {
            // The service stopped at the failed step; the pending steps stay saved for a retry.
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A user who has not verified a phone number yet finishes setup on SetupDoneActivity; the
     * others go to the main screen, told that the sync screen opened it.
     */
    void moveOn() {
        if (isFinishing()) {
            return;
        }
        Intent next;
        if (preferences.getString("done_phone_number_verification", "").isEmpty()) {
            next = new Intent(this, SetupDoneActivity.class);
        } else {
            // The socket was kept down while this screen was in front.
            SocketManager.getInstance(this).refresh(true);
            next = new Intent(this, NavigationActivity.class).putExtra("is_it_from_sync_activity", true);
        }
        startActivity(next);
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Retry after a failed step: the service resumes with the steps still pending.
     */
    public static void onSyncClick(SyncActivity activity) {
        activity.startSyncService();
    }

    /**
     * Continue, shown once the sync has completed.
     */
    public static void handleClick(SyncActivity activity) {
        if (activity.syncFinished) {
            activity.moveOn();
        }
    }
}
