/*
 * Forwards each keyboard editor action from a sign-in field to BrandingLoginActivity.onEditorDone,
 * passing only the action id. Its boolean result tells TextView whether the action was consumed.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;

public final class BrandingEditorActionListener implements TextView.OnEditorActionListener {

    public final BrandingLoginActivity activity;

    public BrandingEditorActionListener(BrandingLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return BrandingLoginActivity.onEditorDone(activity, actionId);
    }
}
