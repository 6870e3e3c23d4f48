/*
 * Click handler that calls ChatHelper.logout with the held activity, finishes that activity with a
 * slide-from-left transition and then dismisses the held dialog.
 */
package app.chat;

import com.dalsanix.anywhereworks.R;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class ActivityCloseListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public ActivityCloseListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        new ChatHelper();
        ChatHelper.logout(activity);
        activity.finish();
        // overridePendingTransition has to come right after finish() so these slide animations
        // replace the default exit animation.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        dialog.dismiss();
    }
}
