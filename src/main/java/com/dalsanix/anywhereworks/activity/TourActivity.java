package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.chat.ChatHelper;
import app.chat.PreferenceStore;
import app.listeners.NavigationClickListener;
import app.listeners.ToolbarClickListener;
import app.settings.SocketManager;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.service.InitialSyncService;

/**
 * The onboarding pages, one after another: Next moves on, Skip or Next on the last page ends the
 * tour. Opened after login (while the first sync may still run) or from SetupDoneActivity with
 * fromSettings false; with fromSettings true it only closes at the end.
 */
public class TourActivity extends FragmentActivity {

    /**
     * One row a page: image, title, description. The pages follow the main screen's tabs.
     */
    static final Object[][] PAGES = {
            {R.drawable.logo, "Welcome", "All your business conversations in one place."},
            {R.drawable.messages_avatar_icn, "Inbox", "Messages from your customers arrive in the inbox, ready to answer."},
            {R.drawable.ic_call_voice_client, "Calls", "Make and take calls on your business number."},
            {R.drawable.message_user, "Chat", "Chat with your team and keep every conversation together."},
    };

    ImageView tourImage;
    LatoTextView titleText, descriptionText, pageText, nextButton, skipButton;
    SharedPreferences preferences;
    boolean fromSettings;
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        tourImage = findViewById(R.id.tour_image);
        titleText = findViewById(R.id.tour_title);
        descriptionText = findViewById(R.id.tour_description);
        pageText = findViewById(R.id.tour_page_indicator);
        nextButton = findViewById(R.id.tour_next);
        skipButton = findViewById(R.id.tour_skip);
        nextButton.setOnClickListener(new ToolbarClickListener(this, 15));
        skipButton.setOnClickListener(new NavigationClickListener(this, 13));

        preferences = new PreferenceStore(this).getPreferences();
        fromSettings = getIntent().getBooleanExtra("fromSettings", false);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("tour_page", 0);
        }
        showPage(currentPage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tour_page", currentPage);
    }

    void showPage(int page) {
        currentPage = page;
        tourImage.setImageResource((Integer) PAGES[page][0]);
        titleText.setText((String) PAGES[page][1]);
        descriptionText.setText((String) PAGES[page][2]);
        pageText.setText((page + 1) + " / " + PAGES.length);
        nextButton.setText(page == PAGES.length - 1 ? "Get started" : "Next");
    }

    /**
     * Marks the tour as seen, in the session prefs the login flow checks and in the forever prefs
     * logout writes. From settings the screen just closes; otherwise a completed sync leads to the
     * main screen and an unfinished one to the sync screen, which starts the service only when it
     * is not already running.
     */
    void finishTour() {
        preferences.edit().putBoolean("tour_shown", true).apply();
        new PreferenceStore(this).getForeverPreferences().edit().putBoolean("tour_shown", true).apply();
        if (!fromSettings) {
            if (preferences.getBoolean("sync_completed", false)) {
                SocketManager.getInstance(this).refresh(true);
                startActivity(new Intent(this, NavigationActivity.class));
            } else {
                boolean serviceRunning = ChatHelper.isServiceRunning(this, InitialSyncService.class.getName());
                startActivity(new Intent(this, SyncActivity.class)
                        .putExtra("should_start_service", !serviceRunning));
            }
        }
        finish();
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    public static void onNextClick(TourActivity activity) {
        if (activity.currentPage < PAGES.length - 1) {
            activity.showPage(activity.currentPage + 1);
        } else {
            activity.finishTour();
        }
    }

    public static void onSkipClick(TourActivity activity) {
        activity.finishTour();
    }
}
