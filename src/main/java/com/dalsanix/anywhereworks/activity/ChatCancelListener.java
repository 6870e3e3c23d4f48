/*
 * When a dialog is cancelled, clears the activity's loaded messages, hides the load-more
 * indicator, resets paging state and reloads messages from the start.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

final class ChatCancelListener implements DialogInterface.OnCancelListener {
    final ChatActivity activity;

    ChatCancelListener(ChatActivity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        ChatActivity chatActivity = this.activity;
        chatActivity.messageList.clear();
        ChatActivity.setLoadMoreVisible(chatActivity, false);
        chatActivity.refreshMessageList();
        // Cleared before reloading so the scroll listener's paging check can pass again.
        chatActivity.isLoadingMore = false;
        chatActivity.updateEmptyView();
        chatActivity.loadMessages();
    }
}
