package app.listeners;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.ContactSelectionListener;
import app.collab.CallManager;
import app.chat.share.ShareChatMessageSheet;
import app.adapter.ImageGridAdapter.ImageItemClickListener;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * Implements four callback interfaces, and each one casts target to its own type. An instance works
 * only for the callbacks whose type matches the real target. (A result listener and a
 * firebase-perf failure callback that shared this class went: library-internal, no screen reaches them.)
 */
public final class ActivityCallbackListener implements ContactSelectionListener, ImageItemClickListener, OnSuccessListener, SwipeRefreshLayout.OnRefreshListener {

    public final int action;

    public final Object target;

    public ActivityCallbackListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only onItemClick reads action. 0 goes to ChatActivity, 3 (a contact row of the share
        // sheet) to ShareChatMessageSheet and any other value goes to PostFeedActivity.
        switch (this.action) {
            case 0:
                ChatActivity.handleItemClick((ChatActivity) this.target, position);
                return;
            case 3:
                ((ShareChatMessageSheet) this.target).toggleUserSelection(position);
                return;
            default:
                PostFeedActivity.removeSelectedImage(
                        (PostFeedActivity) this.target, position);
                return;
        }
    }

    @Override
    public void onRefresh() {
        CallManager.refreshList((CallManager) this.target);
    }

    @Override
    public void onSuccess(Object updateInfo) {
        // The success value is the in-app update info, so it must be that type or null.
        NavigationActivity.checkForUpdate((NavigationActivity) this.target,
                (AppUpdateInfo) updateInfo);
    }
}
