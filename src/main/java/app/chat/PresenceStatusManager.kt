/*
 * Builds the user's online presence record and publishes presence changes over the socket, keeping
 * one timer that fires when a timed status ends. buildPresenceJdo starts from the record saved
 * under "presence_jdo" and resets it to online. publishStatus turns a record into a description
 * and schedules or cancels the expiry task on a main-thread Handler. It then sends two JSON
 * messages, saves the record and broadcasts it locally. handler and expiryTask are the only state
 * kept between calls, and cancelScheduledExpiry drops an older pending expiry before a new one is
 * posted.
 */
package app.chat

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.settings.SocketManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import java.io.IOException
import java.util.UUID
import org.json.JSONObject
import strings.StringConcat

class PresenceStatusManager(private val context: Context) {
    private val clock = TimeUtils(context)
    private var handler: Handler? = null
    private var expiryTask: Runnable? = null

    /**
     * Each breadcrumb carries one value under the given key; a null value is stored as the text
     * "null".
     */
    private fun buildPublishEvent(value: Any?, event: String): io.sentry.Breadcrumb {
        val publishEvent = io.sentry.Breadcrumb()
        publishEvent.setMessage("PublishStatus")
        publishEvent.setData(event, value ?: "null")
        return publishEvent
    }

    /**
     * Removes the task only when both the handler and a task exist, and clears expiryTask so a
     * second call does nothing.
     */
    fun cancelScheduledExpiry() {
        handler?.let { currentHandler ->
            expiryTask?.let { task ->
                currentHandler.removeCallbacks(task)
                expiryTask = null
            }
        }
    }

    fun buildPresenceJdo(): PresenceJDO {
        val now = clock.currentServerTime()
        val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val stored = prefs.getString("presence_jdo", null)
        // A stored record that fails to parse is reported and treated as missing, so a fresh one
        // is used.
        val jdo = stored?.let { raw ->
            try {
                ObjectMapper().readValue(raw, PresenceJDO::class.java)
            } catch (e: IOException) {
                SentryReporter.capture(e)
                e.printStackTrace()
                null
            }
        } ?: PresenceJDO().apply {
            setTakingCall(false)
            setV2Enabled(false)
        }
        jdo.apply {
            setUpdatedTime(clock.currentServerTime())
            device = "android"
            eventTime = clock.currentServerTime()
            userStatus = "online"
            message = "Available"
            // Start and end both take the single now read above, while updatedTime and eventTime
            // read the clock again and may differ by a few milliseconds.
            statusStartsAt = now
            statusEndsAt = now
            setTakingCall(true)
            eventTime = clock.currentServerTime()
        }
        return jdo
    }

    fun publishStatus(jdo: PresenceJDO, compile: Boolean) {
        var desc: String? = null
        var duration = ""
        // Duration text and the description are only built for a status that is not online; an
        // online record gets neither.
        if (jdo.getUserStatus() != null && jdo.getUserStatus() != "online") {
            if (jdo.getStatusEndsAt() - jdo.getStatusStartsAt() > 0) {
                ChatHelper()
                duration = buildString {
                    // The span is rounded in the largest unit it reaches. Example: 5,400,000 ms is
                    // under a day but at least an hour, so 1.5 rounds to "2 hours". A span under a
                    // minute leaves duration empty, so no " for" label is added.
                    val rawDiff = (jdo.getStatusEndsAt() - jdo.getStatusStartsAt()).toFloat()
                    if (rawDiff >= DateUtils.DAY_IN_MILLIS.toFloat()) {
                        val days = Math.round((rawDiff / DateUtils.DAY_IN_MILLIS.toFloat()).toDouble())
                        append(if (days == 1L) "1 day" else "$days days")
                    } else if (rawDiff >= DateUtils.HOUR_IN_MILLIS.toFloat()) {
                        val hours = Math.round((rawDiff / DateUtils.HOUR_IN_MILLIS.toFloat()).toDouble())
                        append(if (hours == 1L) "1 hour" else "$hours hours")
                    } else if (rawDiff >= DateUtils.MINUTE_IN_MILLIS.toFloat()) {
                        val mins = Math.round((rawDiff / DateUtils.MINUTE_IN_MILLIS.toFloat()).toDouble())
                        append(if (mins == 1L) "1 minute" else "$mins minutes")
                    }
                }
            }
            val durationLabel = if (TextUtils.isEmpty(duration)) "" else " for $duration"
            val statusMsg = jdo.getMessage()
            // compile decides whether a description is built and the Sentry context filled;
            // without it desc stays null, so no "desc" field is sent and no StatusPublishTask
            // runs.
            if (compile) {
                desc = when {
                    // "break" must match the whole message (ignoring case), while lunch and
                    // meeting match anywhere in it, so "Team meeting" for 30 minutes becomes "In a
                    // Meeting" joined with " for 30 minutes".
                    statusMsg.equals("break", true) -> StringConcat.join("Went on Break", durationLabel)
                    statusMsg.lowercase().contains("lunch") -> StringConcat.join("Is in Lunch Break", durationLabel)
                    statusMsg.lowercase().contains("meeting") -> StringConcat.join("In a Meeting", durationLabel)
                    else -> {
                        ChatHelper()
                        ChatHelper.capitalizeWords(jdo.getMessage()) + durationLabel
                    }
                }

                // Four breadcrumbs with the times, duration and status are set on the hub,
                // together with a "PublishStatus" message and the user context from
                // SentryReporter.
                val sentryEvent = ArrayList<io.sentry.Breadcrumb>().apply {
                    add(buildPublishEvent(jdo.getStatusStartsAt(), "START_AT"))
                    add(buildPublishEvent(jdo.getStatusEndsAt(), "END_AT"))
                    add(buildPublishEvent(jdo.getStatusDuration(), "DURATION"))
                    add(buildPublishEvent(jdo.getUserStatus(), "STATUS"))
                }

                val hint = io.sentry.protocol.Message()
                hint.setMessage("PublishStatus")
                SentryReporter.getSentryHub().setBreadcrumbs(sentryEvent)
                SentryReporter.getSentryHub().setMessage(hint)
                SentryReporter.getSentryHub().setUser(SentryReporter.buildUserContext(AWApplication.mContext))
            }
        }

        jdo.getStatusDuration()
        jdo.getStatusStartsAt()
        jdo.getStatusEndsAt()
        val nowMillis = clock.currentServerTime()

        // Schedule the expiry of a timed status on the main thread
        if (jdo.getStatusDuration() > 0 && jdo.getStatusEndsAt() > nowMillis) {
            // The delay uses the same server time as the guard above.
            // If the delay is not positive, the old expiry is still cancelled and nothing new is
            // posted.
            val delay = jdo.getStatusEndsAt() - nowMillis
            // The handler is created once, on the main looper, and kept so later calls can remove
            // what it posted.
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // Any older expiry is dropped first, so at most one expiry task is pending at a time.
            cancelScheduledExpiry()
            if (delay > 0) {
                val task = BackgroundRunner(this)
                expiryTask = task
                handler?.postDelayed(task, delay)
            }
        } else {
            cancelScheduledExpiry()
        }

        try {
            val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            // Sending and saving are skipped when the stored invalid_event_time is non-zero and
            // equals this record's event time. Example: both 1000 means nothing is sent, yet the
            // status message below is still written and broadcast.
            if (prefs.getLong("invalid_event_time", 0L) == 0L || prefs.getLong("invalid_event_time", 0L) != jdo.getEventTime()) {
                val deviceObj = JSONObject()
                deviceObj.put("id", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
                deviceObj.put("type", "android")

                val statusObj = JSONObject()
                statusObj.put("eventTime", jdo.getEventTime())
                statusObj.put("userStatus", jdo.getUserStatus())
                statusObj.put("msg", jdo.getMessage())
                statusObj.put("time", clock.currentServerTime())
                statusObj.put("startAt", jdo.getStatusStartsAt())
                statusObj.put("device", deviceObj)

                // Duration is sent only for a status that is not online; an online status always
                // sends 0.
                if (!"online".equals(jdo.getUserStatus(), true)) {
                    statusObj.put("duration", jdo.getStatusDuration())
                } else {
                    statusObj.put("duration", 0)
                }
                // The v2enabled key is present only when the flag is true; a false flag omits it.
                if (jdo.isV2Enabled()) {
                    statusObj.put("v2enabled", jdo.isV2Enabled())
                }
                statusObj.put("receiveCalls", jdo.isTakingCall)

                if (!TextUtils.isEmpty(desc)) {
                    statusObj.put("desc", desc)
                }
                // Invalid JSON in the "location" preference throws here and jumps to the catch, so
                // nothing is sent and the status message and broadcast below are skipped too.
                statusObj.put("geoData", JSONObject(prefs.getString("location", "{}")))

                val dataObj = JSONObject()
                dataObj.put("status", statusObj)

                val payload = JSONObject()
                payload.put("type", "presence")
                payload.put("data", dataObj)
                payload.put("channel", "presence/" + prefs.getString("account_id", "") + "/user")

                val meta = JSONObject()
                meta.put("id", UUID.randomUUID().toString())
                meta.put("needServerAck", true)
                meta.put("triggerWebHook", true)
                payload.put("meta", meta)

                // Publish on the account's presence channel first, then on the user's own channel
                val message = payload.toString()
                // This first copy asks for a server ack. The copy below reuses the same body with
                // a fresh meta id and no ack, on a channel that ends with the user's own id.
                SocketManager.getInstance(SocketManager.appContext).send(message, false)

                val secondary = JSONObject(message)
                secondary.remove("meta")

                val secondaryMeta = JSONObject()
                secondaryMeta.put("id", UUID.randomUUID().toString())
                secondaryMeta.put("needServerAck", false)
                secondaryMeta.put("triggerWebHook", true)
                secondary.put("meta", secondaryMeta)
                secondary.put("channel", "presence/" + prefs.getString("account_id", "") + "/user/" + prefs.getString("id", ""))

                SocketManager.getInstance(SocketManager.appContext).send(secondary.toString(), false)
                // The record is saved with apply only after both sends, so the next
                // buildPresenceJdo starts from what was last published.
                context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                    .edit()
                    .putString("presence_jdo", ObjectMapper().writeValueAsString(jdo))
                    .apply()

                if (desc != null) {
                    StatusPublishTask(context, desc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }

            // Written with commit, so the message is on disk before the broadcast goes out; this
            // runs even when the send block was skipped.
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                .edit()
                .putString("user_status_message", jdo.getMessage())
                .commit()

            val statusIntent = Intent().apply {
                action = "user_current_status"
                // The cast needs PresenceJDO to be Parcelable; otherwise it throws and lands in
                // the catch below.
                putExtra("status_update", jdo as Parcelable)
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent)
        } catch (e: Exception) {
            SentryReporter.capture(e)
            e.printStackTrace()
        }
    }
}
