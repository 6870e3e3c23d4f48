/*
 * Passes every install-state update from Play Core's in-app update flow to
 * NavigationActivity.onInstallStateUpdated, along with the activity held since construction. The
 * static handler can then read the state's install status.
 */
package app.listeners;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class NavigationInstallStateListener implements InstallStateUpdatedListener {

    public final NavigationActivity activity;

    public NavigationInstallStateListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        NavigationActivity.onInstallStateUpdated(activity, state);
    }
}
