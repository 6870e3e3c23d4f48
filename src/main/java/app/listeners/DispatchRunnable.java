package app.listeners;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ComputableLiveData;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.nordevio.chat_support_sdk.activities.SupportChatActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * One Runnable serves several owners. The action picks which call run makes, and target must be
 * the type that branch casts to.
 */
public final class DispatchRunnable implements Runnable {
    public final int action;

    public final Object target;

    public DispatchRunnable(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Any action outside 0 to 7 falls to the default branch. There, a target that is not a
        // SupportChatActivity throws ClassCastException at the cast.
        switch (this.action) {
            case 0:
                ChatActivity.runDelayedAction((ChatActivity) this.target);
                return;
            case 1:
                ((Toolbar) this.target).invalidateMenu();
                return;
            case 2:
                ActivityCompat.a((Activity) this.target);
                return;
            case 3:
                ComputableLiveData.b((ComputableLiveData) this.target);
                return;
            case 4:
                ProfileInstallerInitializer.b((Context) this.target);
                return;
            case 5:
                CustomAudioPlayer.prepareSource((CustomAudioPlayer) this.target);
                return;
            case 6:
                ((io.sentry.android.core.internal.modules.a_2) this.target).a();
                return;
            case 7:
                io.sentry.android.replay.D_2.f((io.sentry.android.replay.D_2) this.target);
                return;
            default:
                SupportChatActivity.runDelayedAction((SupportChatActivity) this.target);
                return;
        }
    }
}
