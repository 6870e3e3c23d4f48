/*
 * Pages a chat's message list. On each scroll, if paging is allowed, the network is up, no load is
 * running and the last loaded message is visible, it starts a LoadMessagesTask on the thread pool
 * for the next page.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.MobileHelper2;

final class ChatScrollListener extends RecyclerView.OnScrollListener {
    final ChatActivity activity;
    final String chatId;

    ChatScrollListener(ChatActivity chatActivity, String chatId) {
        this.activity = chatActivity;
        this.chatId = chatId;
    }

    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        ChatActivity chatActivity = this.activity;
        // Assumes a LinearLayoutManager, since the cast fails for any other manager; a position of
        // -1 (nothing visible) fails the check below.
        int lastVisiblePosition = ((LinearLayoutManager) chatActivity.messageRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (chatActivity.canLoadMore) {
            Context context = chatActivity.context;
            // Load the next page once the last loaded message becomes visible
            if (MobileHelper2.isNetworkAvailable(context) && lastVisiblePosition > 0 && !chatActivity.isLoadingMore && !chatActivity.messageList.isEmpty() && lastVisiblePosition == chatActivity.messageList.size() - 1) {
                // isLoadingMore is raised before the task starts, so later scroll events skip
                // loading until it is cleared.
                ChatActivity.setLoadMoreVisible(chatActivity, true);
                chatActivity.isLoadingMore = true;
                // The last message's dateAdded is the paging cursor, passed with the entity's last
                // sync time.
                chatActivity.new LoadMessagesTask(this.chatId, chatActivity.messageList.get(chatActivity.messageList.size() - 1).getDateAdded(), chatActivity.currentEntity.getLastSynTime(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }
}
