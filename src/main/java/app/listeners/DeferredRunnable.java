/*
 * Runs a deferred step on one of two screens, picked by action: 0 calls
 * CollabInfoActivity.refreshContactPicker, 1 calls EditProfileActivity.runDelayedAction. Any other
 * action matches no case, so run returns without doing anything. target must match its action or
 * the cast throws.
 */
package app.listeners;


import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;


public final class DeferredRunnable implements Runnable {

    public final int action;
    public final Object target;

    public DeferredRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                CollabInfoActivity.refreshContactPicker(
                        (CollabInfoActivity) this.target);
                return;
            case 1:
                EditProfileActivity.runDelayedAction((EditProfileActivity) this.target);
                return;
            // (Actions 2 to 4 and the default, lifecycle, Room and Sentry internals no screen
            // reaches, went.)
        }
    }
}
