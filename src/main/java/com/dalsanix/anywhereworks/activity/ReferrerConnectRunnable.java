package com.dalsanix.anywhereworks.activity;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import app.chat.SentryReporter;

/**
 * Runs on SplashActivity's executor: connects to the install referrer service and stores the
 * referrer once in the splash's forever preferences. Only a successful read sets
 * "is_referrer_info_stored", so any other answer leaves the fetch for a later launch.
 */
final class ReferrerConnectRunnable implements Runnable {
    final SplashActivity activity;
    final InstallReferrerClient client;

    ReferrerConnectRunnable(SplashActivity activity, InstallReferrerClient client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public final void run() {
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        activity.referrerPreferences.edit()
                                .putString("install_referrer", details.getInstallReferrer())
                                .putLong("referrer_click_time", details.getReferrerClickTimestampSeconds())
                                .putLong("install_begin_time", details.getInstallBeginTimestampSeconds())
                                .putBoolean("is_referrer_info_stored", true)
                                .apply();
                    } catch (RemoteException e) {
                        SentryReporter.SentryEvents.captureException(e);
                    }
                }
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Nothing was stored; the next launch connects again.
            }
        });
    }
}
