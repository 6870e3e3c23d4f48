/*
 * Bundles four callbacks in one class: it reports the app's target SDK, lazily loads the app's own
 * package info, attaches a user context to each Sentry event before sending, and forwards task
 * failures to SentryReporter. Static helpers join messages with version numbers or log a warning.
 */
package app.startup

import android.content.Context
import android.util.Log
import app.chat.SentryReporter
import com.dalsanix.anywhereworks.global.AWApplication
import com.google.android.gms.tasks.OnFailureListener
import io.sentry.SentryOptions
import io.sentry.Hint
import io.sentry.SentryEvent
import com.google.firebase.platforminfo.LibraryVersionComponent

class StartupHelper : LibraryVersionComponent.VersionExtractor<Context>,
        SentryOptions.BeforeSendCallback,
        io.sentry.android.core.util.AndroidLazyEvaluator.AndroidEvaluator<Any?>,
        OnFailureListener {

    /**
     * Any failure, including the package not being found, yields null rather than an exception.
     */
    override fun evaluate(context: Context): Any? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (ex: Throwable) {
            null
        }
    }

    /**
     * A null applicationInfo gives an empty string.
     */
    override fun extract(context: Context): String {
        return context.applicationInfo?.targetSdkVersion?.toString() ?: ""
    }

    /**
     * Never drops or replaces an event: it attaches the user context built from the application
     * context and returns the same event.
     */
    override fun execute(event: SentryEvent, hint: Hint): SentryEvent {
        event.setUser(
                SentryReporter.buildUserContext(
                        AWApplication.appContext
                )
        )
        return event
    }

    override fun onFailure(e: Exception) {
        e.toString()
        SentryReporter.captureException(e)
    }

    companion object {

        /**
         * Values 1 to 4 map to themselves; any other input throws NullPointerException.
         */
        @JvmStatic
        fun mapTargetVersion(arg: Int): Int =
                when (arg) {
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    4 -> 4
                    else -> throw NullPointerException()
                }

        /**
         * Appends in the order message, basicVersion, objectMessage, targetVersion; for example
         * ("v", 2, ".", 5) gives "v2.5", and a null objectMessage appears as "null".
         */
        @JvmStatic
        fun concatMixed(
                basicVersion: Int,
                targetVersion: Int,
                basicMessage: String,
                objectMessage: String?,
        ): String {
            return StringBuilder(basicMessage).append(basicVersion).append(objectMessage)
                    .append(targetVersion).toString()
        }

        /**
         * Same order as concatMixed with finalMessage last, but returns the builder so callers can
         * keep appending.
         */
        @JvmStatic
        fun buildMessage(
                basicMessage: String,
                basicVersion: Int,
                objectMessage: String?,
                finalMessage: String?,
                targetVersion: Int,
        ): StringBuilder {
            return StringBuilder(basicMessage).append(basicVersion).append(objectMessage)
                    .append(targetVersion).append(finalMessage)
        }

        @JvmStatic
        fun concatStrings(
                basicMessage: String,
                basicVersion: String?,
                finalMessage: String?,
        ): StringBuilder {
            return StringBuilder(basicMessage).append(basicVersion).append(finalMessage)
        }

        @JvmStatic
        fun logWarningMessage(
                basicMessage: String,
                objectMessage: String?,
                tag: String?,
        ) {
            Log.w(tag, StringBuilder(basicMessage).append(objectMessage).toString())
        }
    }
}
