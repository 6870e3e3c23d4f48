package reporting

import app.chat.SentryReporter
import io.sentry.Breadcrumb

/**
 * Reports errors and events to Sentry through [SentryReporter], which honours the
 * "is_sentry_enabled" opt-out.
 */
class ErrorReporter {

    companion object {
        /** Status of a report handed on; reporting never fails the caller. */
        const val status = 0

        @JvmStatic
        fun report(e: Exception) = SentryReporter.SentryEvents.captureException(e)

        @JvmStatic
        fun captureException(e: Exception) = report(e)
    }

    object ErrorEvents {
        @JvmStatic
        fun captureException(e: Exception) = report(e)

        /** Sends the event with the signed-in user's details. */
        @JvmStatic
        fun captureEvent(event: Breadcrumb) = SentryReporter.SentryEvents.sendEventWithUser(event)

        /** An event carrying extra under key, with tag as its message. */
        @JvmStatic
        fun createEvent(extra: Any, key: String, tag: String?): Breadcrumb =
            SentryReporter.SentryEvents.buildEvent(extra, key, tag)
    }
}
