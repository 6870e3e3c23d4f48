/*
 * Shows the final setup screen, where both exits start the next activity and clear the task with
 * finishAffinity. The done button opens the tour. The continue button routes on the
 * "sync_completed" preference: an unsynced user goes to SyncActivity. A synced user has the socket
 * refreshed, then goes to phone number verification when a default business number exists, or to
 * the main navigation otherwise.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.chat.PreferenceStore;
import app.settings.SocketManager;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SetupDoneActivity extends FragmentActivity {

    LatoTextView doneButton, continueButton;
    SharedPreferences preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_done);
        doneButton = findViewById(R.id.buttonDone);
        continueButton = findViewById(R.id.continue_button);
        LatoTextView refButton = findViewById(R.id.referral_button);
        FirebaseAnalytics.getInstance(this);
        preferences = new PreferenceStore(this).getPreferences();
        int versionNumber = 0;
        try {
            versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SetupDoneActivity.this, TourActivity.class)
                        .putExtra("fromSettings", false));
                // finishAffinity closes this activity and every activity below it in the task, so
                // back cannot return to setup.
                finishAffinity();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getBoolean("sync_completed", false)) {
                    SocketManager.getInstance(SetupDoneActivity.this).refresh(true);
                    String uniqueNumber = null;
                    try {
                        uniqueNumber = VoiceClient.client().getDefaultBusinessNumber(SetupDoneActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null number, including when the lookup throws, sends the user straight to
                    // NavigationActivity.
                    if (uniqueNumber != null) {
                        startActivity(new Intent(SetupDoneActivity.this, PhoneNumberVerificationActivity.class)
                                .putExtra("is_sync_done", true));
                        finishAffinity();
                    } else {
                        startActivity(new Intent(SetupDoneActivity.this, NavigationActivity.class));
                        finishAffinity();
                    }
                } else {
                    // should_start_service is false here, whereas SplashActivity's sync path
                    // passes true.
                    startActivity(new Intent(SetupDoneActivity.this, SyncActivity.class)
                            .putExtra("should_start_service", false));
                    finishAffinity();
                }
            }
        });

    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }
}
