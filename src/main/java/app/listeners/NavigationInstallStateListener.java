package app.listeners;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.play.core.install.InstallState;

import app.install.StateUpdateCallback;

public final class NavigationInstallStateListener implements StateUpdateCallback {

    public final NavigationActivity activity;

    public NavigationInstallStateListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(Object state) {
        // The callback delivers an Object, and anything other than an InstallState throws
        // ClassCastException here.
        NavigationActivity.onInstallStateUpdated(activity, (InstallState) state);
    }
}
