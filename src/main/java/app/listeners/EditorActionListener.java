/*
 * Hands keyboard editor actions from a text field to InboundSearchActivity, passing only the
 * action id.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final InboundSearchActivity activity;

    public EditorActionListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The boolean returned is the framework's consumed flag: true stops default handling of
        // the action.
        return InboundSearchActivity.handleEditorAction(this.activity, actionId);
    }
}
