/*
 * Sends exceptions and breadcrumb events to Sentry, with every send gated by the
 * "is_sentry_enabled" preference, which counts as on when it was never set. Most exception entry
 * points, on the object and on its nested objects, only forward to SentryEvents.captureException,
 * which calls Sentry.captureException. Events are built as Breadcrumbs, wrapped in a new
 * SentryEvent together with a message and a User read from the logged-in account, and handed to
 * the current hub. The preferences file is the one named after the package, the same store
 * ReminderNotifier reads.
 */
package app.chat

import android.content.Context
import android.content.SharedPreferences
import com.dalsanix.anywhereworks.global.AWApplication
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.protocol.Message
import io.sentry.protocol.User
import org.json.JSONObject

/**
 * First access reads AWApplication.appContext, so it must be set before any reporting call.
 */
object SentryReporter {
    /**
     * Created once and returned by getSentryHub; the sending methods here build a new SentryEvent
     * for each call instead of using it.
     */
    private val sentryHub: SentryEvent
    /**
     * Fetched once in init and read by every enabled check in this object, the nested objects
     * included.
     */
    private val prefs: SharedPreferences

    init {
        val context =
            AWApplication.appContext
        prefs =
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
        sentryHub =
            SentryEvent()
    }

    /** Kept for callers that log a status code next to a report; no code is sent with it. */
    const val defaultCode = 0

    @JvmStatic
    fun getSentryHub(): SentryEvent = sentryHub

    @JvmStatic
    fun getPrefs(): SharedPreferences = prefs

    @JvmStatic
    fun buildUserContext(context: Context): User = SentryEvents.buildUserContext(context)

    @JvmStatic
    fun captureException(e: Throwable) = SentryEvents.captureException(e)

    @JvmStatic
    fun logException(e: Throwable) = SentryEvents.captureException(e)

    @JvmStatic
    fun capture(e: Throwable) = SentryEvents.captureException(e)

    /** The same reports under the names other callers use. */
    object Companion {
        @JvmStatic
        fun captureException(e: Throwable) = SentryEvents.captureException(e)

        @JvmStatic
        fun reportException(e: Throwable) = SentryEvents.captureException(e)
    }

    object ErrorReporter {
        @JvmStatic
        fun captureException(e: Throwable) = SentryEvents.captureException(e)

        @JvmStatic
        fun report(e: Throwable) = SentryEvents.captureException(e)
    }

    @JvmStatic
    fun reportEvent(c: Breadcrumb) {
        SentryEvents.sendEventWithUser(c)
    }

    @JvmStatic
    fun reportOutOfMemory(e: OutOfMemoryError) {
        // Applies the same gate and the same call as SentryEvents.captureException, but inline.
        if (prefs.getBoolean(
                "is_sentry_enabled",
                true
            )
        ) {
            Sentry.captureException(e)
        }
    }

    @JvmStatic
    fun reportException(e: Throwable) {
        SentryEvents.captureException(e)
    }

    @JvmStatic
    fun buildForceLogoutEvent(map: JSONObject): Breadcrumb {
        // The JSON goes into the breadcrumb's data under the key "RTM Response For ForceLogout",
        // with "ForceLogout" as its message; nothing is sent until the result reaches reportEvent
        // or a send method.
        return SentryEvents.buildEvent(
            map,
            "RTM Response For ForceLogout",
            "ForceLogout"
        )
    }

    object SentryEvents {
        object Companion {
            @JvmStatic
            fun captureException(e: Throwable) = SentryEvents.captureException(e)
        }

        @JvmStatic
        fun captureEvent(event: Breadcrumb) = sendEventWithUser(event)

        /**
         * Each call builds a fresh event, so no breadcrumb carries over from one report to the
         * next.
         */
        @JvmStatic
        fun sendEventWithUser(event: Breadcrumb) {
            if (!prefs.getBoolean(
                    "is_sentry_enabled",
                    true
                )
            ) {
                return
            }
            // The breadcrumb's own message is copied into the event's Message, so a breadcrumb
            // made by buildEvent is reported under its tag.
            val user =
                Message()
            user.setMessage(event.getMessage())
            val curHub = SentryEvent()
            curHub.addBreadcrumb(event)
            curHub.setMessage(user)
            val context: Context = AWApplication.appContext
            curHub.setUser(buildUserContext(context))
            Sentry.getCurrentHub().captureEvent(curHub)
        }

        /**
         * Works like sendEventWithUser but attaches a whole list of breadcrumbs and uses the
         * Message the caller supplies.
         */
        @JvmStatic
        fun sendListEvent(
            events: ArrayList<Breadcrumb>,
            user: Message
        ) {
            if (!prefs.getBoolean(
                    "is_sentry_enabled",
                    true
                )
            ) {
                return
            }
            val curHub = SentryEvent()
            curHub.setBreadcrumbs(events)
            curHub.setMessage(user)
            val context: Context = AWApplication.appContext
            curHub.setUser(buildUserContext(context))
            Sentry.getCurrentHub().captureEvent(curHub)
        }

        @JvmStatic
        fun captureException(e: Throwable) {
            if (prefs.getBoolean(
                    "is_sentry_enabled",
                    true
                )
            ) {
                Sentry.captureException(e)
            }
        }

        @JvmStatic
        fun buildEvent(extraObject: Any, key: String, tag: String?): Breadcrumb {
            // The tag becomes the message and extraObject the only data entry, stored under key as
            // given.
            val event = Breadcrumb()
            event.setMessage(tag)
            event.setData(key, extraObject)
            return event
        }

        /**
         * Only a logged-in user gets details; otherwise an empty User is returned. A missing login,
         * id or first name reads as "default_value", and a missing last name as empty. The two
         * names are joined with two spaces.
         */
        @JvmStatic
        fun buildUserContext(context: Context): User {
            // Reads the store of the context passed in rather than the cached prefs; with the
            // application context both name the same file.
            val prefs =
                context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            if (prefs.getBoolean("user_logged_in", false)) {
                val user = User()

                user.setEmail(
                    prefs.getString(
                        "user_login",
                        "default_value"
                    )
                )

                user.setId(
                    prefs.getString(
                        "id",
                        "default_value"
                    )
                )

                user.setName("${
                    prefs.getString(
                        "first_name",
                        "default_value"
                    )
                }  ${prefs.getString("last_name", "")}")
                // Missing ids become empty strings; version_id and version_name are fixed literals
                // here, not read from the store.
                val dataMap: MutableMap<String, String> = HashMap()
                dataMap["brand_id"] = prefs.getString("brand_id", "").toString()
                dataMap["account_id"] =
                    prefs.getString("account_id", "").toString()
                dataMap["asset_account_id"] =
                    prefs.getString("asset_account_id", "").toString()
                dataMap["version_id"] = "1097"
                dataMap["version_name"] = "1.0.0.20260114"
                user.setData(dataMap)
                return user
            }
            return User()
        }
    }
}
