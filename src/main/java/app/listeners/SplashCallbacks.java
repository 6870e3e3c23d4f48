package app.listeners;

import app.chat.AuthSession;

import com.dalsanix.anywhereworks.activity.SplashActivity;

/**
 * The session-refresh callback of SplashActivity. (The Sentry and credentials library callbacks
 * that shared this class went: they were library-internal lambdas no screen reaches.)
 */
public final class SplashCallbacks implements AuthSession.ResultCallback {
    public final Object target;

    public SplashCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public void onResult(boolean result) {
        // The boolean result is passed on unchanged, and the activity decides what happens next.
        SplashActivity.continueOrFinish((SplashActivity) this.target, result);
    }
}
