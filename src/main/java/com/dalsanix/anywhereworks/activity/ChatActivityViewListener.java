/*
 * ImageItemCallback whose click and long-click handlers both ignore the view and position, so item
 * taps have no effect.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import recycler.ImageItemCallback;

final class ChatActivityViewListener implements ImageItemCallback {
    @Override
    public final void onItemClick(View view, int i) {
    }

    @Override
    public final void onItemLongClick(View view, int i) {
    }

    public ChatActivityViewListener() {
    }
}
