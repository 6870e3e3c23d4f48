package com.dalsanix.anywhereworks.activity;

import android.view.View;

import recycler.ImageItemCallback;

/**
 * Default no-op item listener for selected images recycler.
 */
final class NoOpItemClickListener implements ImageItemCallback {
    /**
     * Taps on selected thumbnails need no action here; both callbacks ignore their input.
     */
    @Override
    public final void onItemClick(View view, int index) {}

    @Override
    public final void onItemLongClick(View view, int index) {}

    public NoOpItemClickListener() {}
}
