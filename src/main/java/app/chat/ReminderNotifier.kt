/*
 * Posts a system notification for a reminder and keeps, in shared preferences under
 * "remainder_notification", a JSON map from notification id to the list of reminders shown under
 * that id. The constructor creates the notification channel whose id is the package name, and
 * showReminder does everything else in one pass. It loads the map, joins the reminder to an
 * existing id whose list holds the same context id or makes a new id, and looks up the contact or
 * stream for a photo. It then builds the tap intent, style and cancel broadcast, posts the
 * notification and writes the map back. Reminders for one context share one id, so a later post
 * replaces the earlier notification with an inbox listing them all; an exception thrown before the
 * final write leaves the stored map as it was.
 */
package app.chat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.strings.StringUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.NavigationActivity
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.StreamDao
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO
import com.dalsanix.anywhereworks.receiver.RemainderNotificationReceiver
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.Calendar
import java.util.Date

/**
 * One instance serves any number of showReminder calls; the stored context is used for
 * preferences, DAOs, intents and the notification channel.
 */
class ReminderNotifier(context: Context) {

    private val context: Context
    private val packageName: String
    private val notificationManager: NotificationManager

    init {
        this.context = context
        this.packageName = context.getPackageName()
        this.notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android O; the builder in showReminder uses the same
        // package-name id, so on O and later every reminder posts to this high-importance channel,
        // and creating it again with the same id makes no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(this.packageName, "Reminder Notification Channel", NotificationManager.IMPORTANCE_HIGH)
            this.notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Runs entirely on the calling thread and may open up to two blocking network connections
     * (contact photo and image attachment), so it must not be called on the main thread; there
     * such a call would throw and end in the catch below.
     */
    fun showReminder(jdo: RemainderNotificationJDO) {
        val context: Context = this.context

        try {
            val prefs: SharedPreferences =
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
            // A missing or empty value skips the lookup and starts a fresh map further down.
            val str: String? = prefs.getString("remainder_notification", null)
            var remainderNotificationMap: MutableMap<Int, MutableList<RemainderNotificationJDO>>? =
                null
            var remainderNotificationList: MutableList<RemainderNotificationJDO>? = null
            var notificationId = 0
            var preExistingNotification = false
            if (str != null && str.length > 0) {
                val mapper: ObjectMapper = ObjectMapper()
                // ReminderTypeToken carries the full generic type, so Jackson returns Int keys and
                // RemainderNotificationJDO entries instead of plain maps.
                remainderNotificationMap =
                    mapper.readValue(str, ReminderTypeToken())
                if (remainderNotificationMap != null && !remainderNotificationMap.isEmpty()) {
                    val keys: MutableSet<Int> = remainderNotificationMap!!.keys
                    // The first key whose list holds a reminder with the same pContextId wins; the
                    // new reminder is appended to that list and the key is reused as notification
                    // id, so notify replaces the notification already shown. Example: stored {42:
                    // [A]} with A.pContextId equal to jdo.pContextId becomes {42: [A, jdo]}, with
                    // notificationId 42 and preExistingNotification true.
                    for (key in keys) {
                        remainderNotificationList = remainderNotificationMap!!.get(key)
                        if (remainderNotificationList != null && !remainderNotificationList.isEmpty()) {
                            // Scans from newest to oldest; the break inside only leaves this while
                            // loop, and the flag check below then leaves the key loop.
                            var i = remainderNotificationList.size - 1
                            while (i >= 0) {
                                val storedNotification = remainderNotificationList.get(i)
                                if (storedNotification.pContextId == jdo.pContextId) {
                                    remainderNotificationList.add(jdo)
                                    remainderNotificationMap!!.put(
                                        key,
                                        remainderNotificationList
                                    )
                                    notificationId = key
                                    preExistingNotification = true
                                    break
                                }
                                i--
                            }
                        }
                        if (preExistingNotification) {
                            break
                        }
                    }
                }
            }
            // No list matched, so the reminder gets its own one-element list under a fresh id.
            if (!preExistingNotification) {
                val rndNotifyListJdo: MutableList<RemainderNotificationJDO> = ArrayList()
                remainderNotificationList = rndNotifyListJdo
                rndNotifyListJdo.add(jdo)
                val cal: Calendar = Calendar.getInstance()
                val calval: Int = cal.get(Calendar.MILLISECOND)
                val time: Long = Date().getTime()
                val calvalSeconds: Long = calval / 1000L
                // Calendar.MILLISECOND lies in 0..999, so calvalSeconds is 0 and the remainder
                // applies only to it; the id is the current epoch milliseconds cut to Int by
                // toInt(), e.g. time 5000000000 gives 705032704. The same id is also the request
                // code for both PendingIntents below.
                notificationId = (time + calvalSeconds % Int.MAX_VALUE).toInt()
                // Null only when nothing usable was stored; a LinkedHashMap keeps ids in insertion
                // order for the next scan.
                if (remainderNotificationMap == null) {
                    remainderNotificationMap = LinkedHashMap()
                }
                remainderNotificationMap.put(notificationId, remainderNotificationList)
            }
            val conversationType: String? = jdo.pConversationType
            var personalConversationJdo: EntityJDO? = null
            // DIRECT and CUSTOMER reminders look up a contact and STREAM reminders a stream group,
            // both by pContextId; any other type leaves the entity null, which only means no large
            // icon later.
            if (StringUtils.equalsText(conversationType, "DIRECT", true)
                || StringUtils.equalsText(conversationType, "CUSTOMER", true)
            ) {
                val contactDao: ContactDao = ContactDao(context)
                personalConversationJdo =
                    contactDao.findEntityById(jdo.pContextId)
            } else if (StringUtils.equalsText(conversationType, "STREAM", false)) {
                val streamDao: StreamDao = StreamDao(context)
                personalConversationJdo =
                    streamDao.getStreamByGroupId(jdo.pContextId)
            }
            var notificationIntent: Intent? = null
            personalConversationJdo.toString()

            notificationIntent = Intent(context, NavigationActivity::class.java)

            if (remainderNotificationMap!!.size > 1) {
                notificationIntent.putExtra("remainder_notification_type", "multiple_chat")
            }
            notificationIntent.putExtra("remainder_notification_type", "single_user")
            // Contact-type reminders pass the contact id and reminder id to NavigationActivity;
            // every other type, unknown ones included, passes pContextId under the stream key.
            if (StringUtils.equalsText(conversationType, "DIRECT", true)
                || StringUtils.equalsText(conversationType, "CUSTOMER", true)
            ) {
                notificationIntent.putExtra("remainder_notification_contact_id", jdo.pContextId)
                notificationIntent.putExtra("remainder_id", jdo.pRemainderId)
            } else {
                notificationIntent.putExtra("reaminder_notification_stream_id", jdo.pContextId)
            }
            // The PendingIntent comes from the task stack and is keyed by notificationId, so each
            // notification id keeps its own tap intent.
            val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntent(notificationIntent)
            val flag: Int
            // FLAG_IMMUTABLE exists from API 23, the first level above LOLLIPOP_MR1;
            // FLAG_UPDATE_CURRENT lets a repost under the same id replace the extras of the
            // earlier PendingIntent. The same flag is reused for the cancel broadcast.
            flag =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            val resultPendingIntent: PendingIntent =
                stackBuilder.getPendingIntent(notificationId, flag)!!

            // The channel id must match the one created in init; setAutoCancel removes the
            // notification when it is tapped.
            val notification: NotificationCompat.Builder =
                NotificationCompat.Builder(context, this.packageName)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle(jdo.pTitle)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.silhouette_ring_icon)
            var icon: Bitmap? = null
            val inStream: InputStream
            // Only a non-empty photoID starts the blocking download; the resolved URL is fetched
            // through Firebase Performance instrumentation, and the decoded bitmap passes through
            // BitmapUtils.toCircle before it is set as the large icon.
            if (personalConversationJdo != null && personalConversationJdo.photoID != null &&
                !personalConversationJdo.photoID.equals("")
            ) {
                var eventsImage: String = personalConversationJdo.photoID
                eventsImage = MediaUrlResolver.resolveUrl(
                    context, eventsImage,
                    MediaUrlResolver.AttachmentSource.AW
                )
                inStream = (
                        FirebasePerfUrlConnection.instrument(URL(eventsImage).openConnection()) as URLConnection
                        ).getInputStream()
                val profileIcon: Bitmap? = BitmapFactory.decodeStream(inStream)
                icon = BitmapUtils.toCircle(profileIcon)

                if (inStream != null) {
                    inStream.close()
                }
                notification.setLargeIcon(icon)
            }
            // The accent colour is applied only on O and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification.setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.emergency_color
                    )
                )
            }
            var style: NotificationCompat.Style? = null
            // Grouped case: one inbox line per stored reminder under this id, walked from the last
            // index to the first so the newest appears on top. A reminder whose type matches none
            // of the tests adds no line, and neither does a file transfer without a link.
            if (preExistingNotification) {
                val inboxStyle: NotificationCompat.InboxStyle = NotificationCompat.InboxStyle()
                for (n in remainderNotificationList!!.indices.reversed()) {
                    val remainderJdo: RemainderNotificationJDO = remainderNotificationList!!.get(n)
                    // Here "sms" is tested on pContentType while the other names are tested on
                    // pMessageType; the !! operators make a null type in any listed reminder throw
                    // into the catch, so nothing is posted.
                    if (StringUtils.matchesText(remainderJdo.pMessageType!!, "chat", true)
                        || StringUtils.matchesText(remainderJdo.pContentType!!, "sms", true)
                        || StringUtils.matchesText(remainderJdo.pMessageType!!, "inbound", true)
                        || StringUtils.matchesText(
                            remainderJdo.pMessageType!!,
                            "inbound-view-message", true
                        )
                    ) {
                        if (remainderJdo.pNote != null && remainderJdo.pNote!!.length != 0) {
                            val message: String =
                                remainderJdo.pContent + "\nNote: " + remainderJdo.pNote
                            // Because the loop ends at index 0, the content text left set is that
                            // of the oldest reminder with a note; text reminders without a note
                            // set no content text in this branch.
                            notification.setContentText(message)
                            inboxStyle.addLine(message)
                        } else {
                            inboxStyle.addLine(remainderJdo.pContent)
                        }
                    } else if (StringUtils.matchesText(
                            remainderJdo.pMessageType!!,
                            "file-transfer", true
                        )
                    ) {
                        if (remainderJdo.pFileUrlLink != null && remainderJdo.pFileUrlLink!!.length > 0) {
                            if (StringUtils.matchesText(
                                    remainderJdo.pContentType!!,
                                    "image", true
                                )
                            ) {
                                // Every attachment kind shows its note when there is one,
                                // otherwise an emoji label for its content type.
                                if (remainderJdo.pNote != null && remainderJdo.pNote!!.length != 0) {
                                    inboxStyle.addLine(remainderJdo.pNote)
                                } else {
                                    inboxStyle.addLine(Html.fromHtml("📷 Image"))
                                }
                            } else if (StringUtils.matchesText(
                                    remainderJdo.pContentType!!,
                                    "video", true
                                )
                            ) {
                                if (remainderJdo.pNote != null && remainderJdo.pNote!!.length != 0) {
                                    inboxStyle.addLine(remainderJdo.pNote)
                                } else {
                                    inboxStyle.addLine(Html.fromHtml("🎥 Video"))
                                }
                            } else if (StringUtils.matchesText(
                                    remainderJdo.pContentType!!,
                                    "audio", true
                                )
                            ) {
                                if (remainderJdo.pNote != null && remainderJdo.pNote!!.length != 0) {
                                    inboxStyle.addLine(remainderJdo.pNote)
                                } else {
                                    inboxStyle.addLine(Html.fromHtml("🎧 Audio"))
                                }
                            } else if (remainderJdo.pNote != null && remainderJdo.pNote!!.length != 0) {
                                inboxStyle.addLine(remainderJdo.pNote)
                            } else {
                                inboxStyle.addLine(Html.fromHtml("📎 Attachment"))
                            }
                        }
                    }
                }
                style = inboxStyle
            } else if (jdo.pMessageType != null) {
                when (jdo.pMessageType) {
                    "inbound", "chat", "sms", "inbound-view-message" -> {
                        jdo.pNote
                        if (jdo.pNote != null && jdo.pNote!!.length != 0) {
                            val message: String = jdo.pContent + "\nNote: " + jdo.pNote
                            notification.setContentText(message)
                            style = NotificationCompat.BigTextStyle().bigText(message)
                        } else {
                            notification.setContentText(jdo.pContent)
                            style = NotificationCompat.BigTextStyle().bigText(jdo.pContent)
                        }
                    }

                    "file-transfer" -> {
                        // Without a file link no style is applied, but the notification is still shown
                        if (jdo.pFileUrlLink != null && jdo.pFileUrlLink!!.length > 0) {
                            val url: String = jdo.pFileUrlLink!!
                            val fileTransferTitle: String? = jdo.pFileName

                            // Image attachments are downloaded on this thread and shown expanded
                            // with BigPictureStyle; use closes the stream even when decoding
                            // throws, and bigLargeIcon reuses the contact photo from above, which
                            // may be null.
                            if (StringUtils.matchesText(jdo.pContentType!!, "image", true)) {
                                val image: String =
                                    MediaUrlResolver.resolveUrl(
                                        context, url,
                                        MediaUrlResolver.AttachmentSource.AW
                                    )

                                (
                                        FirebasePerfUrlConnection.instrument(
                                            URL(image).openConnection()
                                        ) as URLConnection
                                        ).getInputStream().use { inStream ->
                                    val profileIcon: Bitmap? = BitmapFactory.decodeStream(inStream)
                                    style = NotificationCompat.BigPictureStyle()
                                        .bigPicture(profileIcon)
                                        .bigLargeIcon(icon)
                                        .setSummaryText(if (jdo.pNote != null && jdo.pNote!!.length != 0) "Note:  " + jdo.pNote else "")
                                    notification.setContentText(
                                        HtmlCompat.fromHtml(
                                            "📷",
                                            HtmlCompat.FROM_HTML_MODE_LEGACY
                                        )
                                            .toString() + " " + fileTransferTitle
                                    )
                                }
                            } else if (StringUtils.matchesText(
                                    jdo.pContentType!!,
                                    "video", true
                                )
                            ) {
                                // Video, audio and other files show an emoji plus pFileName as
                                // content text, with a null name printed as "null", and one inbox
                                // line holding the note, or an empty line when there is none.
                                notification.setContentText(
                                    HtmlCompat.fromHtml(
                                        "🎥",
                                        HtmlCompat.FROM_HTML_MODE_LEGACY
                                    )
                                        .toString() + " " + fileTransferTitle
                                )
                                style = NotificationCompat.InboxStyle()
                                    .addLine(if (jdo.pNote != null && jdo.pNote!!.length != 0) "Note:  " + jdo.pNote else "")
                            } else if (StringUtils.matchesText(
                                    jdo.pContentType!!,
                                    "audio", true
                                )
                            ) {
                                notification.setContentText(
                                    HtmlCompat.fromHtml(
                                        "🎧",
                                        HtmlCompat.FROM_HTML_MODE_LEGACY
                                    )
                                        .toString() + " " + fileTransferTitle
                                )
                                style = NotificationCompat.InboxStyle()
                                    .addLine(if (jdo.pNote != null && jdo.pNote!!.length != 0) "Note:  " + jdo.pNote else "")
                            } else {
                                notification.setContentText(
                                    HtmlCompat.fromHtml(
                                        "📎",
                                        HtmlCompat.FROM_HTML_MODE_LEGACY
                                    )
                                        .toString() + " " + fileTransferTitle
                                )
                                style = NotificationCompat.InboxStyle()
                                    .addLine(if (jdo.pNote != null && jdo.pNote!!.length != 0) "Note:  " + jdo.pNote else "")
                            }
                        }
                    }

                    else -> {}
                }
            }
            // When style stays null the notification gets no expanded layout.
            notification.setStyle(style)
            // Tapping CANCEL or dismissing the notification sends the id and pContextId to
            // RemainderNotificationReceiver; using notificationId as request code keeps each
            // notification's broadcast separate.
            val rndResetIntentReceiver: Intent =
                Intent(context, RemainderNotificationReceiver::class.java)
            rndResetIntentReceiver.putExtra("remainder_notification_id", notificationId)
            rndResetIntentReceiver.putExtra("contextId", jdo.pContextId)
            val pendingUnregister: PendingIntent = PendingIntent.getBroadcast(
                context, notificationId,
                rndResetIntentReceiver, flag
            )
            notification.addAction(R.drawable.ic_close_black_24dp, "CANCEL", pendingUnregister)
                .setDeleteIntent(pendingUnregister)

            // Posting comes before saving, so a failure while serialising the map still leaves the
            // notification visible; reusing an id replaces the notification already shown under
            // it.
            notificationManager.notify(notificationId, notification.build())

            val objectMapper: ObjectMapper = ObjectMapper()
            val rndUpdatedNotifyListStr: String? =
                objectMapper.writeValueAsString(remainderNotificationMap)
            // commit writes synchronously, so the updated grouping is stored when showReminder
            // returns and the next call reads it.
            prefs.edit().putString("remainder_notification", rndUpdatedNotifyListStr)
                .commit()
        } catch (e: Exception) {
            e.toString()

            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
        }
    }
}
