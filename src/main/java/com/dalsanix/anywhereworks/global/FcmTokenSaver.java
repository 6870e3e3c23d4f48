/*
 * Completion listener for the Firebase Cloud Messaging token request. On success it stores the
 * token in the application's preferences under "firebase_token", using apply so the write finishes
 * in the background. On failure it sends a Sentry event and captures an exception that wraps the
 * task's own exception as its cause.
 */
package com.dalsanix.anywhereworks.global;

import android.os.Handler;

import app.chat.SentryReporter;
import app.chat.SentryReporter.SentryEvents;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class FcmTokenSaver implements OnCompleteListener<String> {
    public final AWApplication application;

    public FcmTokenSaver(AWApplication application) {
        this.application = application;
    }

    @Override
    public final void onComplete(Task<String> task) {
        Handler handler = AWApplication.handler;
        if(task.isSuccessful()) {
            String token = task.getResult();
            application.preferences.edit().putString("firebase_token", token).apply();
        } else {
            int defaultCode = SentryReporter.defaultCode;
            SentryEvents.sendEventWithUser(SentryEvents.buildEvent("FCM registration token failed", "FCMTokenError", "FCMToken"));
            SentryEvents.captureException(new Exception("Fetching FCM registration token failed", task.getException()));
            task.getException();
        }
    }
}
