package app.listeners;

import androidx.recyclerview.widget.DiffUtil;

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;


public final class BackgroundTaskRouter implements Runnable {
    /**
     * Mode 0 applies a DiffUtil result to the list screen. (Mode 1 and the default, firebase-perf
     * and Sentry internals no screen reaches, went.)
     */
    public final int mode;
    /**
     * Both objects are cast according to the mode when run, not when constructed.
     */
    public final Object first;
    public final Object second;

    public BackgroundTaskRouter(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ArchiveOrTrashActivity.applyDiffResult((ArchiveOrTrashActivity) first, (DiffUtil.DiffResult) second);
                break;
        }
    }
}
