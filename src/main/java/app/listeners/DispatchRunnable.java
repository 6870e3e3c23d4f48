package app.listeners;


import androidx.appcompat.widget.Toolbar;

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

    public DispatchRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // (Actions 2 to 4, 6 and 7, androidx, profile-installer and Sentry internals no screen
        // reaches, went.) Any action outside 0, 1 and 5 falls to the default branch. There, a
        // target that is not a SupportChatActivity throws ClassCastException at the cast.
        switch (this.action) {
            case 0:
                ChatActivity.runDelayedAction((ChatActivity) this.target);
                return;
            case 1:
                ((Toolbar) this.target).invalidateMenu();
                return;
            case 5:
                CustomAudioPlayer.prepareSource((CustomAudioPlayer) this.target);
                return;
            default:
                SupportChatActivity.runDelayedAction((SupportChatActivity) this.target);
                return;
        }
    }
}
