package app.chat

import android.content.Context
import android.content.SharedPreferences
import com.dalsanix.anywhereworks.global.AWApplication
import io.sentry.B1_2
import io.sentry.e
import io.sentry.f2_2
import io.sentry.protocol.C_2
import io.sentry.protocol.k_2
import org.json.JSONObject

/**
 * First access reads AWApplication.mContext, so it must be set before any reporting call.
 */
object SentryReporter {
    private val sentryHub: f2_2
    private val prefs: SharedPreferences

    init {
        val context =
            AWApplication.mContext
        prefs =
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
        sentryHub =
            f2_2()
    }

    @JvmStatic
    fun reportEvent(c: e) {
        SentryEvents.sendEventWithUser(c)
    }

    @JvmStatic
    fun reportOutOfMemory(e: OutOfMemoryError) {
        // Reporting stays on unless "is_sentry_enabled" was stored as false.
        if (prefs.getBoolean(
                "is_sentry_enabled",
                true
            )
        ) {
            B1_2.c(e)
        }
    }

    @JvmStatic
    fun reportException(e: Exception) {
        SentryEvents.captureException(e)
    }

    @JvmStatic
    fun buildForceLogoutEvent(map: JSONObject): e {
        return SentryEvents.buildEvent(
            map,
            "RTM Response For ForceLogout",
            "ForceLogout"
        )
    }

    object SentryEvents {
        /**
         * User details are read from prefs on every call, so a login change shows in the next
         * event.
         */
        fun sendEventWithUser(event: e) {
            val user =
                k_2()
            user.g(event.j())
            val curHub = f2_2()
            curHub.B(event)
            curHub.B0(user)
            val context: Context = AWApplication.mContext
            curHub.e0(buildUserContext(context))
            B1_2.e().l(curHub)
        }

        fun sendListEvent(
            events: ArrayList<e>,
            user: k_2
        ) {
            val curHub = f2_2()
            curHub.R(events)
            curHub.B0(user)
            val context: Context = AWApplication.mContext
            curHub.e0(buildUserContext(context))
            B1_2.e().l(curHub)
        }

        fun captureException(e: Exception) {
            // Same opt-out flag as reportOutOfMemory, defaulting to enabled.
            if (prefs.getBoolean(
                    "is_sentry_enabled",
                    true
                )
            ) {
                B1_2.c(e)
            }
        }

        fun buildEvent(extraObject: Any, key: String, tag: String?): e {
            val event = e()
            event.p(tag)
            event.q(extraObject, key)
            return event
        }

        /**
         * Only a logged-in user gets details; otherwise an empty C_2 is returned. A missing login,
         * id or first name reads as "default_value", and a missing last name as empty. The two
         * names are joined with two spaces.
         */
        fun buildUserContext(context: Context): C_2 {
            val prefs =
                context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            if (prefs.getBoolean("user_logged_in", false)) {
                val user = C_2()

                user.m(
                    prefs.getString(
                        "user_login",
                        "default_value"
                    )
                )

                user.n(
                    prefs.getString(
                        "id",
                        "default_value"
                    )
                )

                user.q("${
                    prefs.getString(
                        "first_name",
                        "default_value"
                    )
                }  ${prefs.getString("last_name", "")}")
                val dataMap: MutableMap<String, String> = HashMap()
                dataMap["brand_id"] = prefs.getString("brand_id", "").toString()
                dataMap["account_id"] =
                    prefs.getString("account_id", "").toString()
                dataMap["asset_account_id"] =
                    prefs.getString("asset_account_id", "").toString()
                dataMap["version_id"] = "1097"
                dataMap["version_name"] = "1.0.0.20260114"
                user.l(dataMap)
                return user
            }
            return C_2()
        }
    }
}
