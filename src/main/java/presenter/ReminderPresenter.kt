/*
 * Schedules reminders for customer interactions and chat messages through calendar-event and item
 * API calls, then reports the outcome to a ReminderDialog. Each flow starts a main-thread
 * coroutine and does its network calls on the IO dispatcher. It first creates or updates a
 * calendar event, then creates or updates the reminder item that points at that event's id. A
 * success is written back locally (interaction reminder info, or chat message meta and marked
 * state) and passed to the hosting activity. Every flow ends in launchReminderRequest, which picks
 * the dialog's success or failure view and dismisses the progress dialog.
 */
package presenter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.database.ChatMessageDao
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.ReminderInfoJDO
import app.api.ApiRequests
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.chat.TimeUtils
import app.collab.ReminderDialog
import config.ApiEndpoints
import app.model.ReminderAction
import contracts.BaseView
import contracts.ReminderView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Acts as the ReminderView for one ReminderDialog. The context is cast to MessageDetailActivityNew
 * or ChatActivity depending on which flow runs, so each flow expects to be created from that
 * activity.
 */
class ReminderPresenter(val host: ReminderDialog, val context: Context) : ReminderView {

    /**
     * Supplies server time and next-available slots for the preset reminder times below.
     */
    private val helper = TimeUtils(context)
    /**
     * The three formatters back formatDate, formatTime and formatDateTime and use the device's
     * default locale, so month names and AM/PM markers follow it.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault())
    /**
     * Each preset getter replaces this with a fresh Calendar, so it only ever holds the last
     * preset computed.
     */
    lateinit var mCalendar: Calendar
    /**
     * Keys read from here include fullAuth_accessToken (sent with every API call), id (the current
     * user), account_id, brand_id and time_zone; a missing key yields an empty string.
     */
    val prefs: SharedPreferences = PreferenceStore(context).preferences
    /**
     * Set by setReminderForChat and updateReminder before their coroutine starts.
     * buildReminderJson and the channel label read it, so it must be set before either runs.
     */
    private var smsMode = false
    /**
     * Must be assigned before buildReminderJson runs, since that reads mEntity.getID() for
     * contextId. Both chat flows assign it first.
     */
    lateinit var mEntity: EntityJDO

    /**
     * Returns the dialog itself as the BaseView.
     */
    override fun getView(): BaseView = host

    fun formatDateTime(millis: Long): String = dateTimeFormat.format(millis)
    fun formatDate(millis: Long): String = dateFormat.format(millis)
    fun formatTime(millis: Long): String = timeFormat.format(millis)

    /**
     * Starts from server time rather than device time, so a server time of 14:20 gives 17:20.
     */
    fun getThreeHoursLaterMillis(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = helper.currentServerTime()
        mCalendar.add(Calendar.HOUR, 3)
        return mCalendar.timeInMillis
    }

    /**
     * The returned millis are whatever helper.getNextAvailableTime(false, true) gives, because
     * assigning timeInMillis sets the calendar to that value.
     */
    fun getPlusWeekMillis(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.add(Calendar.DAY_OF_MONTH, 7)
        mCalendar.timeInMillis = helper.getNextAvailableTime(false, true)
        return mCalendar.timeInMillis
    }

    /**
     * Formats with the full "dd MMM yyyy, h:mm a" pattern, so both date and time are shown.
     */
    fun getPlusWeekText(): String = formatDateTime(getPlusWeekMillis())

    /**
     * The returned millis come from helper.getNextAvailableTime(true, false) once timeInMillis is
     * assigned.
     */
    fun getTomorrowMillis(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.add(Calendar.DAY_OF_MONTH, 1)
        mCalendar.timeInMillis = helper.getNextAvailableTime(true, false)
        return mCalendar.timeInMillis
    }

    /**
     * Shows only the clock time, for example "9:00 AM", because the label already implies the day.
     */
    fun getTomorrowText(): String = formatTime(getTomorrowMillis())

    /**
     * Server time plus one hour, so 14:20 becomes 15:20.
     */
    fun getOneHourLaterMillis(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = helper.currentServerTime()
        mCalendar.add(Calendar.HOUR, 1)
        return mCalendar.timeInMillis
    }

    /**
     * Server time plus 30 minutes, so 14:50 becomes 15:20, rolling into the next hour.
     */
    fun getHalfHourLaterMillis(): Long {
        mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = helper.currentServerTime()
        mCalendar.add(Calendar.MINUTE, 30)
        return mCalendar.timeInMillis
    }

    /**
     * Reminder flow for an inbound customer interaction: a schedule event, then an item, then a
     * local merge of reminderInfo. Every outcome is reported through launchReminderRequest with
     * type "Inbound".
     */
    fun setReminder(pInteraction: Interaction, reminderTimeMillis: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            host.showProgressDialog("Setting reminder", context)

            // Creates the calendar event first, then the reminder item that refers to it
            var eventId = withContext(Dispatchers.IO) {
                // Any network or parse failure here becomes an empty event id, which the check
                // below turns into the failure view.
                try {
                    val response = ApiRequests.createScheduleEvent(
                        buildInteractionEventJson(pInteraction, reminderTimeMillis),
                        prefs.getString("fullAuth_accessToken", "")
                    ).responseData
                    // Returns data[0].id, or an empty string when the response is blank, lacks it,
                    // or fails to parse.
                    parseEventId(response)
                } catch (ex: Exception) {
                    // Failures are reported to SentryReporter as well as printed.
                    SentryReporter.captureException(ex)
                    ex.printStackTrace()
                    ""
                }
            }

            if (eventId.isEmpty()) {
                // An empty response makes launchReminderRequest show the set-failure message and
                // dismiss the progress dialog.
                launchReminderRequest("", "Inbound", false)
                return@launch
            }

            var response = ""
            try {
                // Kept outside the inner block so that the raw item response still reaches
                // launchReminderRequest after a later exception.
                response = withContext(Dispatchers.IO) {
                    val itemJson = JSONObject()
                    itemJson.put("eventId", eventId)
                    val itemResponse = ApiRequests.createItem(
                        itemJson.toString(),
                        prefs.getString("fullAuth_accessToken", "")
                    )
                    itemResponse.responseData
                }

                val objectResponse = JSONObject(response)
                // Local state changes only when the item response has ok set to true. Otherwise
                // the response goes straight to launchReminderRequest, which decides from its data
                // field.
                if (objectResponse.has("ok") && objectResponse.getBoolean("ok")) {

                    val data = if (objectResponse.has("data")) objectResponse.getJSONObject("data") else null
                    // A missing data or reminder object yields an empty id, and that empty string
                    // is still appended to the id list below.
                    val reminderId = data?.let {
                        if (it.has("reminder")) it.getJSONObject("reminder").getString("id") else ""
                    } ?: ""

                    val objectMapper = ObjectMapper()
                    var reminderInfoJson: JSONObject? = null
                    try {
                        // reminderInfo is stored as a JSON array, and only its first element is
                        // merged. An empty array yields an empty object, which falls to the else
                        // branch. A parse failure leaves this null, which also falls to the else
                        // branch.
                        val reminderInfoArray = JSONArray(pInteraction.reminderInfo)
                        reminderInfoJson = if (reminderInfoArray.length() > 0) reminderInfoArray.getJSONObject(0) else JSONObject()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    var userList = ArrayList<String>()
                    var reminderIdList = ArrayList<String>()

                    // An existing reminder keeps its users, and the current user id is appended
                    // even if it is already in the list. Existing reminder ids are kept when
                    // actionCustomProperty exists, and the new reminder id is always added.
                    if (reminderInfoJson != null && reminderInfoJson.has("action") && reminderInfoJson.has("users")) {
                        // Example: users ["a"], ReminderId ["r1"], current id "u" and new reminder
                        // id "r2" give users ["a","u"] and ReminderId ["r1","r2"].
                        userList = objectMapper.readValue(
                            reminderInfoJson.getString("users"),
                            object : TypeReference<ArrayList<String>>() {}
                        )
                        prefs.getString("id", "")?.let { userList.add(it) }

                        if (reminderInfoJson.has("actionCustomProperty")) {
                            reminderIdList = objectMapper.readValue(
                                reminderInfoJson.getJSONObject("actionCustomProperty").getString("ReminderId"),
                                object : TypeReference<ArrayList<String>>() {}
                            )
                        }
                        reminderIdList.add(reminderId)
                    } else {
                        // Without a usable previous entry, the lists start with just the current
                        // user and the new reminder id.
                        prefs.getString("id", "")?.let { userList.add(it) }
                        reminderIdList.add(reminderId)
                    }

                    val customProperty = HashMap<String, ArrayList<String>>()
                    customProperty["ReminderId"] = reminderIdList

                    val reminderInfoJDO = ReminderInfoJDO("Reminder", userList, customProperty)
                    val reminderInfoArray = ArrayList<ReminderInfoJDO>()
                    reminderInfoArray.add(reminderInfoJDO)

                    // The whole reminderInfo is replaced by a one-element array holding the merged
                    // entry, so any further entries from the old array are dropped.
                    pInteraction.reminderInfo = objectMapper.writeValueAsString(reminderInfoArray)
                    pInteraction.reminderInfo

                    // Persists the new reminderInfo before the activity and broadcast receivers
                    // see the updated interaction.
                    InteractionDao(context).updateReminderInfo(pInteraction.interactionId, pInteraction.reminderInfo)
                    (context as MessageDetailActivityNew).checkSameInteraction(pInteraction)

                    // Listeners on the local "reminder_set" action receive the updated interaction
                    // as the "interaction" extra.
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("reminder_set").putExtra("interaction", pInteraction))
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Runs after both success and failure, so the dialog always gets a result view and the
            // progress dialog is dismissed.
            launchReminderRequest(response, "Inbound", false)
        }
    }

    /**
     * Reminder flow for a chat message: an event, then an item. On success the reminder id is
     * stored in the message meta. The entity type sent is the customer contact type in SMS mode,
     * "direct" for a contact entity, and "stream" otherwise.
     */
    fun setReminderForChat(chatMessageJDO: ChatMessageJDO, reminderTimeMillis: Long, isSmsMode: Boolean, entityJDO: EntityJDO) {
        smsMode = isSmsMode
        mEntity = entityJDO
        val entityType = if (isSmsMode) EntityJDO.ContactType.CUSTOMER.value else if (entityJDO.type == EntityJDO.EntityType.CONTACT) "direct" else "stream"

        CoroutineScope(Dispatchers.Main).launch {
            host.showProgressDialog("Setting reminder", context)

            var isSuccess = false
            var itemResponseData = ""
            val apiRequests = ApiRequests()
            // isSuccess and itemResponseData are set from this IO block. They stay false and empty
            // when the event call is not 200, its response flag is false, or an exception is
            // thrown.
            withContext(Dispatchers.IO) {
                try {
                    val response = ApiRequests.createEvent(
                        buildReminderJson(true, reminderTimeMillis, entityType, chatMessageJDO, ""),
                        prefs.getString("fullAuth_accessToken", "")
                    )
                    if (response.responseStatusCode == 200) {
                        val objectResponse = JSONObject(response.responseData)
                        if (objectResponse.getBoolean("response")) {
                            val objectData = JSONObject()
                            val data = objectResponse["data"] as JSONArray
                            // The item refers to the event by the id of the first element of the
                            // event response's data array.
                            objectData.put("eventId", (data[0] as JSONObject)["id"])
                            val itemResponse = ApiRequests.createItem(
                                objectData.toString(),
                                prefs.getString("fullAuth_accessToken", "")
                            )
                            // Success needs both HTTP 200 and ok true in the item body. A body
                            // without ok makes getBoolean throw, which the catch below handles,
                            // leaving isSuccess false.
                            isSuccess = itemResponse.responseStatusCode == 200 && JSONObject(itemResponse.responseData).getBoolean("ok")
                            itemResponseData = itemResponse.responseData
                        }
                    }
                } catch (ex: Exception) {
                    SentryReporter.captureException(ex)
                    ex.printStackTrace()
                }
            }

            if (isSuccess) {
                // Blank or invalid meta is replaced by an empty object, so only the reminder id
                // survives in that case.
                val objectMessageMeta = try {
                    JSONObject(chatMessageJDO.messageMeta)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    JSONObject()
                }

                val objectResponse = JSONObject(itemResponseData)
                val objectReminder = JSONObject()
                val data = objectResponse.getJSONObject("data")
                // Stores the reminder as {"id": ...} under the meta's reminder key, replacing any
                // previous reminder entry.
                objectReminder.put("id", data.getJSONObject("reminder").getString("id"))
                objectMessageMeta.put("reminder", objectReminder)
                chatMessageJDO.messageMeta = objectMessageMeta.toString()
                val chatMessageDao = ChatMessageDao(context)
                // Marks the message in the local database and on the object before notifying
                // ChatActivity.
                chatMessageDao.setMarked(chatMessageJDO.messageID, true)
                chatMessageJDO.isReminderMessage = true
                (context as ChatActivity).onReminderSet(chatMessageJDO)
            }

            // The channel is read from the shared fields after the request: "SMS", "Direct" for a
            // contact, or "COLLAB".
            val channel = if (smsMode) "SMS" else if (mEntity.type == EntityJDO.EntityType.CONTACT) "Direct" else "COLLAB"
            launchReminderRequest(itemResponseData, channel, false)
        }
    }

    /**
     * Moves an existing reminder: sends an EVENT_UPDATE carrying pReminderId, then updates the
     * reminder item with the returned event id. The new time is read from reminderTime's "time"
     * field. Unlike setReminderForChat, this flow opens no progress dialog of its own.
     */
    fun updateReminder(chatMessageJDO: ChatMessageJDO, pReminderId: String, reminderTime: JSONObject, isSmsMode: Boolean, entityJDO: EntityJDO) {
        smsMode = isSmsMode
        mEntity = entityJDO
        val entityType = if (isSmsMode) EntityJDO.ContactType.CUSTOMER.value else if (entityJDO.type == EntityJDO.EntityType.CONTACT) "direct" else "stream"

        CoroutineScope(Dispatchers.Main).launch {
            var isSuccess = false
            var itemResponseData = ""
            val apiRequests = ApiRequests()
            withContext(Dispatchers.IO) {
                try {
                    // A missing "time" key throws inside the try, so it ends as a failed update.
                    val timeMillis = reminderTime.getLong("time")
                    val response = ApiRequests.createEvent(
                        buildReminderJson(false, timeMillis, entityType, chatMessageJDO, pReminderId),
                        prefs.getString("fullAuth_accessToken", "")
                    )
                    if (response.responseStatusCode == 200) {
                        val objectResponse = JSONObject(response.responseData)
                        if (objectResponse.getBoolean("response")) {
                            val objectData = JSONObject()
                            val data = objectResponse["data"] as JSONArray
                            objectData.put("eventId", (data[0] as JSONObject)["id"])
                            // The item is addressed by pReminderId, and its body carries only the
                            // new eventId.
                            val itemResponse = ApiRequests.updateReminder(
                                pReminderId,
                                objectData.toString(),
                                prefs.getString("fullAuth_accessToken", "")
                            )
                            itemResponse.responseData
                            isSuccess = itemResponse.responseStatusCode == 200 && JSONObject(itemResponse.responseData).getBoolean("ok")
                            itemResponseData = itemResponse.responseData
                        }
                    }
                } catch (ex: Exception) {
                    SentryReporter.captureException(ex)
                    ex.printStackTrace()
                }
            }

            val channel = if (smsMode) "SMS" else if (mEntity.type == EntityJDO.EntityType.CONTACT) "Direct" else "COLLAB"
            // Unlike the set flow, a successful update leaves the message meta as it is and only
            // re-marks the message.
            if (isSuccess) {
                val chatMessageDao = ChatMessageDao(context)
                chatMessageDao.setMarked(chatMessageJDO.messageID, true)
                chatMessageJDO.isReminderMessage = true
                (context as ChatActivity).onReminderSet(chatMessageJDO)
            }
            // isUpdate is true, so the result view reads the reminder's rid and completed fields
            // instead of eventId.
            launchReminderRequest(itemResponseData, channel, true)
        }
    }

    // Reports the result of a set or update request to the dialog on the main thread
    private suspend fun launchReminderRequest(response: String, type: String, isUpdate: Boolean) {
        // Outcomes: a reminder with time shows success with its id and closes the dialog. Data
        // without such a reminder shows the success text with time -1 and an empty id. An object
        // without data shows the failure text. An empty response also shows the failure text.
        withContext(Dispatchers.Main) {
            if (response.isNotEmpty()) {
                try {
                    val objectResponse = JSONObject(response)
                    if (objectResponse.has("data")) {
                        val reminderTime: Long
                        // The item's answer holds the reminder as data.reminder, as the callers read it.
                        val dataArray = JSONArray().put(objectResponse.getJSONObject("data").getJSONObject("reminder"))
                        if (dataArray != null && dataArray.length() > 0) {
                            val dataObject = dataArray.getJSONObject(0)
                            // Only a reminder with "time" counts as full success. Only this
                            // branch dismisses the dialog itself; the other branches leave it
                            // open.
                            if (dataObject != null && dataObject.has("time")) {
                                reminderTime = dataObject.getLong("time")
                                if (isUpdate) {
                                    // For updates, the id comes from rid, and completed defaults
                                    // to false when it is absent.
                                    host.updateOutboundReminderView(host.getReminderNote(), reminderTime, EntityJDO.EntityType.CONTACT.name, dataObject.getString("rid"), context.getString(R.string.reminder_updated),  if (dataObject.has("completed")) dataObject.getBoolean("completed") else false)
                                } else {
                                    // For new reminders, the id shown comes from the reminder's
                                    // eventId, and type labels the channel, such as "Inbound" or
                                    // "SMS".
                                    host.addOutboundReminderView(host.getReminderNote(), reminderTime, EntityJDO.EntityType.CONTACT.name, dataObject.getString("eventId"), context.getString(R.string.reminder_set), type)
                                }
                                host.dismissProgressDialog()
                                host.dismiss()
                                // Returning here skips the shared dismissProgressDialog at the
                                // end, since it has already been called just above.
                                return@withContext
                            }
                        }
                        // A time of -1 passed to the host stands for a reminder without a known
                        // time.
                        reminderTime = -1L
                        if (isUpdate) {
                            host.updateOutboundReminderView(host.getReminderNote(), reminderTime, EntityJDO.EntityType.CONTACT.name, "", context.getString(R.string.reminder_updated), false)
                        } else {
                            host.addOutboundReminderView(host.getReminderNote(), reminderTime, EntityJDO.EntityType.CONTACT.name, "", context.getString(R.string.reminder_set), type)
                        }
                    } else {
                        if (isUpdate) {
                            host.updateOutboundReminderView("", -1L, EntityJDO.EntityType.CONTACT.name, "", context.getString(R.string.reminder_update_fail), false)
                        } else {
                            // Failure views get an empty note, time -1 and an empty id, and the
                            // add variant also gets an empty type.
                            host.addOutboundReminderView("", -1L, EntityJDO.EntityType.CONTACT.name, "", context.getString(R.string.reminder_set_fail), "")
                        }
                    }
                } catch (ex: Exception) {
                    // A parse error here updates no view.
                    SentryReporter.captureException(ex)
                    ex.printStackTrace()
                }
            } else {
                if (isUpdate) {
                    host.updateOutboundReminderView("", -1L, EntityJDO.EntityType.CONTACT.name, "", context.getString(R.string.reminder_update_fail), false)
                } else {
                    host.addOutboundReminderView("", -1L, EntityJDO.EntityType.CONTACT.name, "", context.getString(R.string.reminder_set_fail), "")
                }
            }
            // Runs on every path except the full-success return, so the spinner is closed even
            // after a parse error.
            host.dismissProgressDialog()
        }
    }

    /**
     * Example: {"data":[{"id":"e1"}]} returns "e1". Blank text, a missing data array, an empty
     * array, or a first element without id returns an empty string, and so does any parse error.
     */
    private fun parseEventId(response: String): String {
        return try {
            val trimmed = response.trim()
            var eventId = ""
            if (trimmed.toString() != "") {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("data")) {
                    val jsonArray = jsonObject.getJSONArray("data")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        val jsonObject2 = jsonArray.getJSONObject(0)
                        if (jsonObject2 != null && jsonObject2.has("id")) {
                            eventId = jsonObject2.getString("id")
                        }
                    }
                }
            }
            eventId
        } catch (ex: Exception) {
            ex.printStackTrace()
            ""
        }
    }

    /**
     * Reports the mode stored by the most recent chat set or update call; it is false until one of
     * them runs.
     */
    fun isSmsMode(): Boolean = smsMode

    /**
     * Builds the EVENT_CREATE body for an interaction reminder: one event addressed to the
     * interaction's customer. Its metaData carries the message meta that ties the event back to
     * the interaction.
     */
    fun buildInteractionEventJson(pInteraction: Interaction, reminderTimeMillis: Long): String {
        val jsonObject = JSONObject()
        jsonObject.put("brand", prefs.getString("brand_id", ""))
        jsonObject.put("merchant", prefs.getString("account_id", ""))
        // The action comes from ReminderAction.EVENT_CREATE here, while buildReminderJson writes
        // the plain strings.
        jsonObject.put("action", ReminderAction.EVENT_CREATE)

        val event = JSONObject()
        event.put("calendar", prefs.getString("account_id", ""))
        event.put("notes", host.getReminderNote())

        val providerArray = JSONArray()
        providerArray.put(prefs.getString("id", ""))
        event.put("provider", providerArray)
        event.put("source", "CalendarComponent")

        val consumerArray = JSONArray()
        consumerArray.put(pInteraction.customerId)
        event.put("consumer", consumerArray)

        TimeUtils(context).currentServerTime()
        // Only the Calendar object is reused. Its time is overwritten with the reminder time and
        // then moved 10 seconds later, so a 10:00:00 reminder is sent as 10:00:10.
        val startOfToday = TimeUtils.startOfToday()
        startOfToday.timeInMillis = reminderTimeMillis
        startOfToday.add(Calendar.SECOND, 10)

        // Formats local time with a numeric zone offset, and the device timezone id is sent
        // alongside it.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        event.put("startDateTime", formatter.format(startOfToday.time))

        TimeUtils(context)
        event.put("timezone", TimeZone.getDefault().id)
        event.put("type", "REMINDER")

        val queryableMeta = JSONObject()
        // The status is the current user id plus "_PENDING", for example "u1_PENDING".
        queryableMeta.put("status", prefs.getString("id", "") + "_PENDING")
        event.put("queryableMeta", queryableMeta)

        val webhook = JSONObject()
        webhook.put("url", "https://reminders.example/api/reminder/v2/listener")
        val metaData = JSONObject()
        metaData.put("webhook", webhook)

        val msgMeta = JSONObject()
        msgMeta.put("userId", prefs.getString("id", ""))
        msgMeta.put("acctId", prefs.getString("account_id", ""))
        msgMeta.put("srcType", "INBOUND")
        msgMeta.put("context", "CUSTOMER")
        msgMeta.put("time", reminderTimeMillis)
        msgMeta.put("contextId", pInteraction.customerId)

        val data = JSONObject()
        data.put("msg", pInteraction.subTitle)
        data.put("msgType", "inbound")
        data.put("senderId", prefs.getString("id", ""))
        data.put("convType", "CUSTOMER")
        // Each call generates a new random id for the message data, so two calls for the same
        // interaction send different ids.
        data.put("id", UUID.randomUUID().toString())
        // createdAt is the interaction's answeredTime, and modifiedAt is the current server time.
        data.put("createdAt", pInteraction.answeredTime.toLong())
        data.put("modifiedAt", helper.currentServerTime().toLong())

        val ref = JSONObject()
        ref.put("type", "INTERACTION")
        ref.put("typeId", pInteraction.interactionId)

        val meta = JSONObject()
        meta.put("ref", ref)
        meta.put("data", data)
        msgMeta.put("meta", meta)
        metaData.put("msgMeta", msgMeta)

        val dataArray = JSONArray()
        dataArray.put(event)
        jsonObject.put("data", dataArray)
        // Added after the event is placed in the array. This still appears in the output because
        // the array holds the same event object rather than a copy.
        event.put("metaData", metaData)

        return jsonObject.toString()
    }

    /**
     * Builds the event body for the chat flows. isNew picks EVENT_CREATE or EVENT_UPDATE, and a
     * non-empty reminderId is sent as the event id. The message data describes the chat message so
     * the reminder can point back to it.
     */
    private fun buildReminderJson(isNew: Boolean, reminderTimeMillis: Long, entityType: String, chatMessageJDO: ChatMessageJDO, reminderId: String): String {
        val jsonObject = JSONObject()
        jsonObject.put("brand", prefs.getString("brand_id", ""))
        jsonObject.put("merchant", prefs.getString("account_id", ""))
        jsonObject.put("action", if (isNew) "EVENT_CREATE" else "EVENT_UPDATE")

        val dataArray = JSONArray()
        val event = JSONObject()
        if (reminderId.length > 0) {
            event.put("id", reminderId)
        }
        event.put("calendar", prefs.getString("account_id", ""))

        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
        // Unlike the interaction body, the time is formatted as given, with no 10-second shift.
        event.put("startDateTime", formatter.format(reminderTimeMillis))

        val providerArray = JSONArray()
        providerArray.put(prefs.getString("id", ""))
        event.put("provider", providerArray)

        val consumerArray = JSONArray()
        consumerArray.put(chatMessageJDO.receiverID)
        event.put("consumer", consumerArray)

        event.put("type", "REMINDER")

        val metaData = JSONObject()
        val webhook = JSONObject()
        webhook.put("url", ApiEndpoints.REMINDER_WEBHOOK_URL)
        metaData.put("webhook", webhook)

        val reminderMsgData = JSONObject()
        // reminderId is sent here even when empty, as it is for new reminders.
        reminderMsgData.put("reminderId", reminderId)
        reminderMsgData.put("msgId", chatMessageJDO.messageID)
        reminderMsgData.put("convType", "direct")
        metaData.put("reminderMsgData", reminderMsgData)

        val msgMeta = JSONObject()
        try {
            val ref = JSONObject()
            // In SMS mode the ref type is "SMS" only for a message without a file; everything else
            // is "MSG".
            ref.put("type", if (smsMode && chatMessageJDO.fileJDO == null) "SMS" else "MSG")
            ref.put("typeId", chatMessageJDO.messageID)

            var hasInbound = false
            // hasInbound is true only when the meta parses and has a meta object containing an
            // inbound key; a parse failure leaves it false.
            try {
                if (chatMessageJDO.messageMeta != null && !chatMessageJDO.messageMeta.toString().trim().equals("", true)) {
                    val msgMetaJson = JSONObject(chatMessageJDO.messageMeta)
                    if (msgMetaJson.has("meta")) {
                        hasInbound = msgMetaJson.getJSONObject("meta").has("inbound")
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // The first match wins. A file-transfer type (ignoring case) wins over everything,
            // then a cwa_note_mention meta type, then an inbound marker; anything else is "chat".
            val msgType = when {
                chatMessageJDO.type.equals("file-transfer", true) -> "file-transfer"
                chatMessageJDO.messageMeta != null && "" != chatMessageJDO.messageMeta && chatMessageJDO.getMessageMetaType() != null && chatMessageJDO.getMessageMetaType() == "cwa_note_mention" -> "inbound-view-message"
                chatMessageJDO.messageMeta != null && hasInbound -> "inbound-view-message"
                else -> "chat"
            }

            val msgData = JSONObject()
            msgData.put("convType", entityType)
            msgData.put("status", chatMessageJDO.deliveryStatus)
            msgData.put("id", chatMessageJDO.messageID)
            // SMS mode overrides the type above: "multi-file-transfer" when a file is attached,
            // otherwise "sms".
            msgData.put("msgType", if (smsMode) (if (chatMessageJDO.fileJDO != null) "multi-file-transfer" else "sms") else msgType)
            msgData.put("convId", chatMessageJDO.getConversationId())
            msgData.put("createdAt", chatMessageJDO.dateAdded)
            msgData.put("senderId", chatMessageJDO.senderId)

            if (chatMessageJDO.type.equals("file-transfer", true)) {
                // For file transfers the message meta is used when it is non-blank. Otherwise the
                // message text itself is parsed as JSON, and the text field is sent empty.
                msgData.put("msgMeta", if (chatMessageJDO.messageMeta != null && !chatMessageJDO.messageMeta.toString().trim().equals("", true)) {
                    JSONObject(chatMessageJDO.messageMeta)
                } else {
                    JSONObject(chatMessageJDO.message)
                })
                msgData.put("msg", "")
            } else {
                // Other messages send their meta, or an empty object, and carry the text in msg.
                msgData.put("msgMeta", if (chatMessageJDO.messageMeta != null && !chatMessageJDO.messageMeta.toString().trim().equals("", true)) {
                    JSONObject(chatMessageJDO.messageMeta)
                } else {
                    JSONObject()
                })
                msgData.put("msg", chatMessageJDO.message)
            }

            val meta = JSONObject()
            meta.put("timezone", prefs.getString("time_zone", ""))
            meta.put("ref", ref)
            meta.put("data", msgData)

            // These fields are filled only after every step above succeeds. An exception earlier,
            // such as message text that is not valid JSON, leaves msgMeta empty while the event is
            // still built.
            msgMeta.put("userId", prefs.getString("id", ""))
            msgMeta.put("acctId", prefs.getString("account_id", ""))
            msgMeta.put("srcType", "CONNECT")
            msgMeta.put("context", entityType)
            // Reads the shared mEntity, so callers set it before building the body.
            msgMeta.put("contextId", mEntity.getID())
            msgMeta.put("note", host.getReminderNote())
            msgMeta.put("meta", meta)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        metaData.put("msgMeta", msgMeta)
        event.put("metaData", metaData)
        // The dialog's current note is sent both as the event notes and, when msgMeta was built,
        // as its note field.
        event.put("notes", host.getReminderNote())

        dataArray.put(event)
        jsonObject.put("data", dataArray)

        return jsonObject.toString()
    }
}
