package app.listeners;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.ContactSelectionListener;
import app.collab.CallManager;
import app.chat.share.ShareChatMessageSheet;
import app.adapter.ImageItemClickListener;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.config.RemoteConfigManager;

import app.results.ResultData;
import app.handlers.ResultHandler;
import app.items.ResultItem;
import app.events.ResultEvent;
import app.events.ResultListener;

/**
 * Implements six callback interfaces, and each one casts target to its own type. An instance works
 * only for the callbacks whose type matches the real target.
 */
public final class ActivityCallbackListener implements ContactSelectionListener, ImageItemClickListener, ResultListener, OnSuccessListener, OnFailureListener, SwipeRefreshLayout.OnRefreshListener {

    public final int action;

    public final Object target;

    public ActivityCallbackListener(Object obj, int action) {
        this.action = action;
        this.target = obj;
    }

    @Override
    public void onResult(ResultEvent resultEvent) {
        // The event is cast to ResultItem, so any other kind of ResultEvent throws
        // ClassCastException.
        ResultHandler.handleResult((ResultHandler) this.target,
                (ResultItem) resultEvent);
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
    public void onFailure(Exception exc) {
        RemoteConfigManager.a((RemoteConfigManager) this.target, exc);
    }

    @Override
    public void onRefresh() {
        CallManager.refreshList((CallManager) this.target);
    }

    @Override
    public void onSuccess(Object obj) {
        // The success value is cast to ResultData, so it must be that type or null.
        NavigationActivity.onResultLoaded((NavigationActivity) this.target,
                (ResultData) obj);
    }
}
