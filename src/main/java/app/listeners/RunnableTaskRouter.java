package app.listeners;


import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew;

import app.collab.MessageDetailFragment;

/**
 * Runnable that runs the task selected by {@code mode}.
 */
public final class RunnableTaskRouter implements Runnable {

    /**
     * Picks the task: 0 and 6. (Modes 1 to 5, 7, 8 and the default, library internals of
     * androidx, Room, Sentry, material and Firebase that no screen reaches, went.)
     */
    public final int mode;
    /**
     * Cast only when run, so a type that does not fit the mode fails on the thread running this,
     * not where it was posted.
     */
    public final Object target;

    public RunnableTaskRouter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ((ArchiveOrTrashActivityNew) target).scrollListToTop();
                break;
            case 6:
                ((MessageDetailFragment) target).loadAudioPlayer();
                break;
        }
    }
}
