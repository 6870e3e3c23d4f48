package app.listeners;

import androidx.credentials.playservices.HiddenActivity;

import app.chat.AuthSession;

import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.google.android.gms.tasks.OnFailureListener;

import io.sentry.h1_2;
import io.sentry.o1_2;
import io.sentry.z2_2;

/**
 * Four unrelated callbacks share one target, and each casts it differently. Only the callbacks
 * matching the real type of target may be invoked.
 */
public final class SplashCallbacks implements AuthSession.ResultCallback, OnFailureListener, io.sentry.util.g_2.a_2, o1_2.a_2 {
    public final Object target;

    public SplashCallbacks(Object obj) {
        this.target = obj;
    }

    @Override
    public void a(h1_2 sentryEvent) {
        ((io.sentry.Q_2) this.target).I(new h1_2());
    }

    @Override
    public Object b() {
        return z2_2.d((z2_2) this.target);
    }

    @Override
    public void onResult(boolean result) {
        // The boolean result is passed on unchanged, and the activity decides what happens next.
        SplashActivity.continueOrFinish((SplashActivity) this.target, result);
    }

    @Override
    public void onFailure(Exception exc) {
        HiddenActivity.$r8$lambda$piSmIePRzcbBAl0LmfpYTsqgRKc((HiddenActivity) this.target, exc);
    }
}
