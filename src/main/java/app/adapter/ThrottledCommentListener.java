/*
 * Opens the profile for a clicked mention at most once per second, using the comment adapter's
 * lastUpdate as the shared throttle clock.
 */
package app.adapter;

import app.chat.ChatHelper;
import listeners.MentionListener;

final class ThrottledCommentListener implements MentionListener {
    final CommentAdapter commentAdapter;

    ThrottledCommentListener(CommentAdapter commentAdapter) {
        this.commentAdapter = commentAdapter;
    }

    @Override // listeners.MentionListener
    public final void onMentionClick(String type, String id) {
        if (System.currentTimeMillis() - this.commentAdapter.lastUpdate >= 1000) {
            ChatHelper.openMentionProfile(this.commentAdapter.activity, type, id, "CommentsActivity", null);
            // Stamped only after opening, so a second click 500 ms later is ignored and one after
            // 1000 ms goes through.
            this.commentAdapter.lastUpdate = System.currentTimeMillis();
        }
    }
}
