/*
 * On click, passes the held activity and the url fixed at construction to
 * HelpAndSupportActivity.dialSupport, so each view needs its own listener carrying its own value.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity;

public final class HelpSupportClickListener implements View.OnClickListener {
    public final HelpAndSupportActivity activity;
    public final String url;

    public HelpSupportClickListener(HelpAndSupportActivity helpAndSupportActivity, String url) {
        this.activity = helpAndSupportActivity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        HelpAndSupportActivity.dialSupport(this.activity, this.url);
    }
}
