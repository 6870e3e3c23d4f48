/*
 * Records the tapped option on the chat activity and highlights it in the option adapter. Half a
 * second later, it shows the option dialog if it is hidden or dismisses it if it is showing.
 */
package com.dalsanix.anywhereworks.activity;

import android.os.Handler;
import android.view.View;

import recycler.ImageItemCallback;

final class ChatItemClickListener implements ImageItemCallback {
    final ChatActivity activity;

    ChatItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(View view, int i) {
        ChatActivity chatActivity = this.activity;
        chatActivity.selectedOptionPosition = i;
        chatActivity.selectedOption = chatActivity.optionList.get(i);
        // The toggle runs 500 ms later on this thread's looper, so it comes after the adapter
        // refresh below, and it reads the dialog's state when it fires, not at click time.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                if (activity.optionDialog.isShowing()) {
                    activity.optionDialog.dismiss();
                } else {
                    activity.optionDialog.show();
                }
            }
        }, 500);
        chatActivity.optionAdapter.setSelectedIndex(i);
        chatActivity.optionAdapter.notifyDataSetChanged();
    }

    public final void onItemLongClick(View view, int i) {
    }
}
