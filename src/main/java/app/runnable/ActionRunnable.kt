package app.runnable

import io.sentry.SentryLevel
import io.sentry.SentryOptions

/**
 * One Runnable shared by several call sites. Every kind runs target as a task named extra, logging
 * its failure through the Sentry options in argument. A value of the wrong type fails with
 * ClassCastException when run.
 */
class ActionRunnable(
    val target: Any?,
    val argument: Any?,
    val kind: Int,
    val extra: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            else -> {
                val task = target as Runnable
                val options = argument as SentryOptions
                val taskName = extra as String
                // A throwing task is logged at ERROR with its
                // name instead of propagating to the thread running it.
                try {
                    task.run()
                } catch (t: Throwable) {
                    options.logger.log(SentryLevel.ERROR, "Failed to execute task ".plus(taskName), t)
                }
            }
        }
    }
}
