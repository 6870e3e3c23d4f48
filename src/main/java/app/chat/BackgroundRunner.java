/*
 * Publishes the presence built by the PresenceStatusManager, passing true, and then cancels that
 * manager's scheduled expiry, in that order.
 */
package app.chat;

final class BackgroundRunner implements Runnable {
    final PresenceStatusManager task;

    BackgroundRunner(PresenceStatusManager task) {
        this.task = task;
    }

    @Override
    public final void run() {
        PresenceStatusManager presenceStatusManager = this.task;
        presenceStatusManager.publishStatus(presenceStatusManager.buildPresenceJdo(), true);
        presenceStatusManager.cancelScheduledExpiry();
    }
}
