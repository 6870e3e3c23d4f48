/*
 * Marks and refreshes the chat items now on screen. It does so only when both ends of the visible
 * range are non-negative and the end index lies inside chatItems.
 */
package com.dalsanix.anywhereworks.activity;

final class ChatLayoutRunnable implements Runnable {
    final ChatActivity.LayoutListener listener;

    ChatLayoutRunnable(ChatActivity.LayoutListener layoutListener) {
        this.listener = layoutListener;
    }

    public final void run() {
        ChatActivity chatActivity = this.listener.activity;
        int[] range = chatActivity.getVisibleItemRange();
        if (range[0] >= 0 && range[1] >= 0 && range[1] < chatActivity.chatItems.size()) {
            ChatActivity.markVisibleItems(chatActivity, range[0], range[1]);
            chatActivity.refreshVisibleItems();
        }
    }
}
