package app.listeners;

import androidx.recyclerview.widget.DiffUtil;

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;

import app.tasks.GaugeTask;

public final class BackgroundTaskRouter implements Runnable {
    /**
     * Mode 0 applies a DiffUtil result to the list screen and 1 runs the gauge task. Any other
     * value takes the default branch, where second must be a String.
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
            case 1:
                com.google.firebase.perf.session.gauges.a_2.b((com.google.firebase.perf.session.gauges.a_2) first, (GaugeTask) second);
                break;
            default:
                io.sentry.cache.i_2.j((io.sentry.cache.i_2) first, (String) second);
                break;
        }
    }
}
