/*
 * Shows an alert, which cannot be cancelled, saying the account changed, with only a log-out
 * button. Pressing it unregisters VoiceClient with the stored access token, logs out through
 * userHelper and opens BrandingLoginActivity.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsanix.voiceclientsdk.VoiceClient;

final class PasswordChangedRunnable implements Runnable {
    final NavigationActivity navigation;

    PasswordChangedRunnable(NavigationActivity navigationActivity) {
        navigation = navigationActivity;
    }

    @Override
    public void run() {
        // setCancelable(false) stops back presses and outside taps from closing the alert, so the
        // button is the only way out.
        new AlertDialog.Builder(navigation.activityRef).setTitle("Account updated").setMessage("Please log out and log back in with your new password.").setPositiveButton("Log out now", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(navigation.activityRef, BrandingLoginActivity.class);
                String accessToken = navigation.preferences.getString("fullAuth_accessToken", "");
                VoiceClient.unRegister(navigation.activityRef, accessToken);
                navigation.userHelper.logout(navigation.activityRef);
                navigation.startActivity(intent);
                // finishAffinity closes every activity in this task's affinity, so back cannot
                // return to the signed-in screens.
                navigation.finishAffinity();
                navigation.overridePendingTransition(2130772021, 2130772026);
            }
        }).setCancelable(false).create().show();
    }
}
