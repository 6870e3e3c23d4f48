package com.dalsanix.anywhereworks.activity;

/**
 * Posted on the UI thread after a list update that asks for it: the archive/trash list jumps to its
 * first position, as the inbox list does after a refresh.
 */
final class ArchiveScrollRunnable implements Runnable {
    final ArchiveOrTrashActivity activity;

    ArchiveScrollRunnable(ArchiveOrTrashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.recyclerView.scrollToPosition(0);
    }
}
