/*
 * Item-click listener that hands the clicked position to one of three targets chosen by mode. Mode
 * 0 selects a mention in PostFeedActivity, 1 inserts a mention in ShareChatMessageSheet, and any
 * other value appends a dial-pad digit.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dalsanix.anywhereworks.activity.PostFeedActivity;

import app.chat.share.ShareChatMessageSheet;
import app.collab.DialPadFragment;

public final class PostFeedItemClickListener implements AdapterView.OnItemClickListener {

    public final int mode;
    public final Object target;

    public PostFeedItemClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                PostFeedActivity.selectMention((PostFeedActivity) target, position);
                break;
            case 1:
                ((ShareChatMessageSheet) target).insertMention(position);
                break;
            default:
                DialPadFragment.appendDialedDigit((DialPadFragment) target, position);
                break;
        }
    }
}
