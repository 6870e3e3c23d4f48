/*
 * On a click, calls EditProfileActivity.onLayoutClick with the held activity and the
 * RelativeLayout given at construction, not the clicked view, so the handler always gets the
 * layout this listener was built with.
 */
package app.listeners;

import android.view.View;
import android.widget.RelativeLayout;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final class ProfileLayoutClickListener implements View.OnClickListener {
    public final EditProfileActivity activity;
    public final RelativeLayout layout;

    public ProfileLayoutClickListener(EditProfileActivity editProfileActivity, RelativeLayout relativeLayout) {
        this.activity = editProfileActivity;
        this.layout = relativeLayout;
    }

    @Override
    public final void onClick(View view) {
        EditProfileActivity.onLayoutClick(this.activity, this.layout);
    }
}
