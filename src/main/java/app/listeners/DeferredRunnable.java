package app.listeners;

import androidx.lifecycle.PublisherLiveData;
import androidx.room.QueryInterceptorDatabase;
import androidx.room.QueryInterceptorStatement;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;

import io.sentry.android.replay.ReplayIntegration;

/**
 * Runnable whose action chooses the call made on target. The runtime type of target must match the
 * cast in that branch.
 */
public final class DeferredRunnable implements Runnable {

    public final int action;
    public final Object target;

    public DeferredRunnable(Object obj, int action) {
        this.action = action;
        this.target = obj;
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
            case 2:
                // Here target is a Throwable rather than an owner object, and it is passed
                // straight on.
                PublisherLiveData.LiveDataSubscriber.a((Throwable) this.target);
                return;
            case 3:
                QueryInterceptorDatabase.h((QueryInterceptorDatabase) this.target);
                return;
            case 4:
                QueryInterceptorStatement.i((QueryInterceptorStatement) this.target);
                return;
            // Every action above 4 runs this branch.
            default:
                ReplayIntegration.r((ReplayIntegration) this.target);
                return;
        }
    }
}
