/*
 * Click handler for the verification-email prompt. With a network it starts
 * SendVerificationEmailTask and turns the clicked view into a confirmation text; without one it
 * only shows a toast.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

import app.chat.CallDialogs;

final class VerificationEmailClickListener implements View.OnClickListener {
    final NavigationActivity navigation;

    VerificationEmailClickListener(NavigationActivity navigationActivity) {
        navigation = navigationActivity;
    }

    @Override
    public void onClick(View view) {
        if (navigation.permissionHelper.isNetworkAvailable(navigation.activityRef)) {
            // The view changes as soon as the task starts, before any reply, and
            // setClickable(false) blocks a second send.
            navigation.new SendVerificationEmailTask().execute(new Void[0]);
            ((LatoTextView) view).setBackground(null);
            ((LatoTextView) view).setText("Verification email has been sent.");
            ((LatoTextView) view).setTextColor(navigation.getResources().getColor(2131100420));
            ((LatoTextView) view).setClickable(false);
            // Returning here skips the no-connection toast below.
            return;
        }
        CallDialogs.showToast(navigation.activityRef, "There is no internet connection");
    }
}
