/*
 * Runs reminder actions against remote services (delete, fetch, complete, snooze) and hands the
 * results back through LiveData fields and toasts. A single instance comes from obtain(). The
 * first call stores the context, opens the shared preferences and builds the auth header map in
 * the companion's lateinit fields, so obtain must run before any other member is used. Each
 * instance action launches a coroutine on the main dispatcher and makes blocking calls on the IO
 * dispatcher. It then reports by posting to LiveData, or by setting LiveData and showing a toast
 * on the main thread. Companion helpers build JSON request bodies from the reminder's meta map
 * ("ref", "data") and stored preferences, convert the data-model reminder into the object
 * reminder, open the message detail screen, and test a JSON string for a SENT status.
 */
package app.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.lifecycle.MutableLiveData

import app.api.ApiRequests
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import config.ApiEndpoints
import app.network.retrofit.ReminderRetroServiceProvider as RetrofitInstance
import app.chat.CallDialogs as ToastUtils
import app.chat.SentryReporter as ErrorLogger

import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReminderHelper private constructor() {

    /**
     * Set on the main thread to the reminder after a successful complete or snooze; a failed
     * snooze sets it to null.
     */
    var reminderLiveData = MutableLiveData<ReminderJDO>()

    /**
     * Receives fetchReminderId's result: the reminder, or null when the call fails, returns no
     * body or throws. A body whose ok flag is false posts nothing, so observers keep the previous
     * value.
     */
    private var reminderJdoLiveData = MutableLiveData<com.dalsanix.anywhereworks.data_model.ReminderJDO>()

    /**
     * Each posted map has a single entry, keyed by the success flag and mapped to the caller's
     * tag, so observers can tell which delete finished and how.
     */
    private var statusLiveData = MutableLiveData<HashMap<Boolean,String>>()

    /**
     * statusResult and reminderResult expose the same LiveData objects as the private fields, not
     * copies.
     */
    val statusResult: MutableLiveData<HashMap<Boolean,String>> = statusLiveData

    val reminderResult: MutableLiveData<com.dalsanix.anywhereworks.data_model.ReminderJDO> = reminderJdoLiveData

    /**
     * Sends the reminder id as "key" with action "EVENT". For example, deleteReminderById("r1",
     * "row3") answered with 404 posts {false: "row3"}, and a 2xx answer posts {true: "row3"}.
     */
    fun deleteReminderById(pReminderId:String, pTag:String): Unit{
        CoroutineScope(Dispatchers.Main).launch {
            val result = HashMap<Boolean, String>()
            try {
                // call.execute() blocks, so the request runs on IO, and results are delivered with
                // postValue because this is a background thread.
                withContext(Dispatchers.IO) {
                    val apiService = RetrofitInstance.providePrimaryReminderService()
                    val params = HashMap<String,String>()
                    params["action"] = "EVENT"
                    params["key"] = pReminderId

                    // mAccessToken carries the Content-Type and bearer Authorization headers built
                    // once in initHeaders.
                    val call = apiService.deleteReminderById(mAccessToken, params)

                    val response = call.execute()
                    val success = response.isSuccessful
                    if (success)
                        result[true] = pTag
                    else
                        result[false] = pTag

                    statusLiveData.postValue(result)
                }

            }catch (e: java.lang.Exception){
                e.printStackTrace()
                // Failures from creating the service or executing the call land here and report
                // the same tag as failed.
                result[false] = pTag
                statusLiveData.postValue(result)
            }
        }
    }


    fun fetchReminderId(pKey: String): Unit{
        CoroutineScope(Dispatchers.Main).launch {
            try {
                withContext(Dispatchers.IO) {
                    val apiService = RetrofitInstance.provideSecondaryReminderService()
                    val call = apiService.fetchReminderId(pKey, mAccessToken)
                    val response = call.execute()
                    // A non-2xx status or a missing body both post null.
                    if (response.isSuccessful && response.body() != null){
                        val jdo = response.body()!!
                        if (jdo.oK){
                            val reminderData = jdo.reminderData
                            if (reminderData != null && reminderData.reminderJDO != null)
                                reminderJdoLiveData.postValue(reminderData.reminderJDO)
                            else
                                reminderJdoLiveData.postValue(null)
                        }
                    }else{
                        reminderJdoLiveData.postValue(null)
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
                reminderJdoLiveData.postValue(null)
            }
        }
    }


    /**
     * Expects meta["ref"] to be a map with a String "type". The reminder is moved to "complete"
     * only after the appointment update returns 200 or 201. If that first call returns another
     * status, no toast is shown. Any exception (such as a meta without a ref map) shows the failure
     * toast.
     */
    fun markAsDone(pReminderJdo:ReminderJDO): Unit{
        CoroutineScope(Dispatchers.Main).launch {
            lateinit var lHttpHelper: HttpHelper
            val apiRequests = ApiRequests()
            try {
                withContext(Dispatchers.IO) {
                    val id = pReminderJdo.id
                    val s = buildCloseRequest(pReminderJdo, id)
                    // The token is read fresh from preferences here, unlike mAccessToken, which
                    // was captured when obtain first ran.
                    lHttpHelper = ApiRequests.updateAppointment(s, mPreference.getString("fullAuth_accessToken",""))
                    if (lHttpHelper.responseStatusCode == 200 || lHttpHelper.responseStatusCode == 201) {
                        val jdo = pReminderJdo.meta["ref"] as HashMap<*, *>
                        val obj = JSONObject()
                        obj.put("refType", jdo["type"] as String)
                        obj.put("context", pReminderJdo.context)
                        val helper = ApiRequests.moveReminder(mPreference.getString("fullAuth_accessToken", ""), obj.toString(), pReminderJdo.id, "complete")
                        if (helper.responseStatusCode == 200 || helper.responseStatusCode == 201) {
                            // Toasts and LiveData.value need the main thread, so the code switches
                            // back to it before using them.
                            withContext(Dispatchers.Main) {
                                ToastUtils.showToast(mContext, "Reminder Completed")
                                reminderLiveData.value = pReminderJdo
                            }
                            helper.responseData
                        } else {
                            withContext(Dispatchers.Main) {
                                ToastUtils.showToast(mContext, "Something went wrong")
                            }
                        }
                        lHttpHelper.responseData
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
                // The catch block sits outside withContext, so it already runs on the main
                // dispatcher and can show the toast directly.
                ToastUtils.showToast(mContext, "Something went wrong")
            }
        }
    }

    /**
     * Reschedules the appointment to pTime through buildEventRequest, then moves the reminder to
     * "snooze". Success needs status 200 and "response": true on the first call, then status 200
     * and "ok": true on the second.
     */
    fun snoozeReminder(pReminderJdo: ReminderJDO, pTime:Long, pEntityJDO: EntityJDO, pCreatedAt: Long): Unit{
        CoroutineScope(Dispatchers.Main).launch {
            var refTypeId = ""
            lateinit var lHttpHelper: HttpHelper
            val apiRequests = ApiRequests()
            var isSnoozed = false
            withContext(Dispatchers.IO){
                try {
                    // meta must hold a "ref" map with a String "typeId" and a "data" map. If
                    // either is missing or has another type, the cast throws, isSnoozed stays
                    // false and the failure toast is shown.
                    val map = pReminderJdo.meta["ref"] as HashMap<*, *>
                    val meta = pReminderJdo.meta
                    val data = JSONObject(meta["data"] as HashMap<*, *>)
                    val obj = JSONObject()
                    refTypeId = map["typeId"] as String
                    obj.put("refType", map["type"])
                    obj.put("refTypeId", refTypeId)
                    obj.put("context", pReminderJdo.context)
                    obj.put("time", pTime)
                    val id = pReminderJdo.id
                    // The message type defaults to "INTERACTION" when the stored data has no
                    // "msgType".
                    val msgType = if (data.has("msgType")) data.getString("msgType") else "INTERACTION"
                    // The ref typeId is passed as the message id of the event body.
                    val s = buildEventRequest(pTime, pReminderJdo, refTypeId, msgType, pCreatedAt)
                    val helper = ApiRequests.updateAppointment(s, mPreference.getString("fullAuth_accessToken", ""))
                    // Example: status 200 with body {"response": false} skips the move entirely,
                    // so the user sees "Something went wrong".
                    if (helper.responseStatusCode == 200 && JSONObject(helper.responseData).getBoolean("response")){
                        val moveRequest = JSONObject()
                        moveRequest.put("refType", map["type"])
                        moveRequest.put("context", pReminderJdo.context)
                        lHttpHelper = ApiRequests.moveReminder(mPreference.getString("fullAuth_accessToken", ""), moveRequest.toString(), id, "snooze")
                        isSnoozed = lHttpHelper.responseStatusCode == 200 && JSONObject(lHttpHelper.responseData).getBoolean("ok")
                    }
                }catch (e:Exception){
                    ErrorLogger.logException(e)
                    e.printStackTrace()
                }
                // Runs whether or not an exception was caught; the result shown depends only on
                // isSnoozed.
                withContext(Dispatchers.Main) {
                    if (isSnoozed){
                        ToastUtils.showToast(mContext, "Reminder Snoozed")
                        reminderLiveData.value = pReminderJdo
                        reminderLiveData.value.toString()
                    }else{
                        ToastUtils.showToast(mContext, "Something went wrong")
                        reminderLiveData.value = null
                    }
                }
            }
        }
    }

    companion object {

        private lateinit var mAccessToken: HashMap<String,String>

        /**
         * The single shared instance, created lazily under a lock in obtain().
         */
        private var instance : ReminderHelper? = null

        /**
         * Holds the context given on the first obtain call only; later calls with another context
         * do not replace it. openMessageDetail casts it to Activity.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var mContext: Context

        private lateinit var mPreference: SharedPreferences

        /**
         * Reads meta.ref.typeId and returns silently when it is empty. Otherwise it starts the
         * detail screen with that id and a fixed source name. Any failure, including mContext not
         * being an Activity, is caught and only printed.
         */
        fun openMessageDetail(pChatMessageJDO: ReminderJDO){
            try {
                val obj = JSONObject(pChatMessageJDO.meta as Map<*, *>)
                val jdo = obj.getJSONObject("ref")
                val typeId = jdo.getString("typeId")
                if (typeId.isEmpty()){
                    return
                }
                val intent = Intent(mContext,MessageDetailActivityNew::class.java)
                intent.putExtra("interactionID",typeId)
                intent.putExtra("source_activity","ChatActivity")
                (mContext as Activity).startActivity(intent)
                (mContext as Activity).overridePendingTransition(R.anim.from_left,R.anim.to_right)
            }catch (e:java.lang.Exception){
                e.printStackTrace()
            }
        }

        /**
         * Flattens the nested reminderMeta into the meta map: "timezone", "ref" {type, typeId} and
         * "data" {msg, msgType, senderId, convType, id, createdAt, modifiedAt}. The entity is
         * passed through, and the slots after id and after the entity are fixed at 0L and false.
         */
        fun convertToEntity(pReminderJDO: com.dalsanix.anywhereworks.data_model.ReminderJDO, jdo:EntityJDO): ReminderJDO{
            val accountId = pReminderJDO.accountId
            val context = pReminderJDO.context
            val note = pReminderJDO.note ?: ""
            val contextId = pReminderJDO.contextId
            val createdDate = pReminderJDO.createdDate
            val id = pReminderJDO.id
            val time = pReminderJDO.time
            val reminderMeta = pReminderJDO.reminderMeta
            val meta = HashMap<String, Any>()
            // If a step throws, meta keeps whatever entries were added before it, and the reminder
            // is still built.
            try {
                if (reminderMeta != null){
                    meta["timezone"] = reminderMeta.timeZone
                    val ref = reminderMeta.ref
                    if (ref != null) {
                        val map = HashMap<String,Any>()
                        map["type"] = ref.type
                        map["typeId"] = ref.typdId
                        meta["ref"] = map
                    }
                    val metadata = reminderMeta.metadata
                    if (metadata != null) {
                        val map = HashMap<String,Any>()
                        map["msg"] = metadata.msg
                        map["msgType"] = metadata.msgType
                        map["senderId"] = metadata.senderId
                        map["convType"] = metadata.convType
                        map["id"] = metadata.id
                        // The source field createdDate is stored under the key "createdAt", and
                        // modifiedDate under "modifiedAt".
                        map["createdAt"] = metadata.createdDate
                        map["modifiedAt"] = metadata.modifiedDate
                        meta["data"] = map
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

            val modifiedDate = pReminderJDO.modifiedDate
            val sourceType = pReminderJDO.sourceType
            val status = pReminderJDO.status
            val userId = pReminderJDO.userId
            return ReminderJDO(accountId, context
                , note, contextId, createdDate
                , id, 0L, time, meta, modifiedDate
                , sourceType, status, userId, jdo, false
            )
        }

        /**
         * Builds an "EVENT_UPDATE" body holding one REMINDER event. The calendar is the account
         * id, the provider list holds the user id and the consumer list holds the contextId.
         * metaData carries the webhook URL, the reminder/message link and the message snapshot
         * built below.
         */
        private fun buildEventRequest(time: Long, jdo: ReminderJDO, msgId: String, msgType: String, createdAt: Long): String {
            val obj = JSONObject()
            obj.put("brand",mPreference.getString("brand_id",""))
            obj.put("merchant", mPreference.getString("account_id",""))
            obj.put("action","EVENT_UPDATE")
            val events = JSONArray()
            val event = JSONObject()
            // With an empty reminder id, the event is sent without an "id" key.
            if (jdo.id.isNotEmpty()){
                event.put("id",jdo.id)
            }
            event.put("calendar", mPreference.getString("account_id",""))
            // The pattern ZZZZZ writes the offset with a colon, such as +05:30, using the device's
            // default time zone and locale.
            event.put("startDateTime", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(time))
            val providers = JSONArray()
            providers.put(mPreference.getString("id",""))
            event.put("provider",providers)
            val consumers = JSONArray()
            consumers.put(jdo.contextId)
            event.put("consumer",consumers)
            event.put("type","REMINDER")
            val metaData = JSONObject()
            val webhook = JSONObject()
            webhook.put("url",ApiEndpoints.REMINDER_WEBHOOK_URL)
            metaData.put("webhook",webhook)
            val reminderMsgData = JSONObject()
            reminderMsgData.put("reminderId",jdo.id)
            reminderMsgData.put("msgId",msgId)
            reminderMsgData.put("convType","direct")
            metaData.put("reminderMsgData",reminderMsgData)
            val msgMeta = JSONObject()
            // If meta["data"] is missing, lacks "convId", or lacks the message key for this
            // msgType, the exception is caught here. Whatever was put into msgMeta before the
            // exception is still sent as msgMeta; if the exception comes before any put, that is
            // an empty object.
            try {
                val ref = JSONObject()
                ref.put("type",msgType)
                ref.put("typeId",msgId)
                val storedDataMap = jdo.meta["data"] as HashMap<*,*>
                val storedData = JSONObject(storedDataMap)
                val data = JSONObject()
                data.put("convType","")
                data.put("status",jdo.status)
                data.put("id",msgId)
                data.put("msgType",msgType)
                data.put("convId",storedData.getString("convId"))
                data.put("createdAt",createdAt)
                data.put("senderId",jdo.userId)
                // Both branches put the whole reminder meta into msgMeta; only the message text
                // differs, and "file-transfer" (any case) gets an empty string.
                if (msgType.equals("file-transfer",true)){
                    data.put("msgMeta", JSONObject(jdo.meta as Map<*, *>))
                    data.put("msg","")
                }else{
                    data.put("msgMeta", JSONObject(jdo.meta as Map<*, *>))
                    // This test is case-sensitive, while the srcType test below ignores case. For
                    // msgType "interaction", srcType becomes "INBOUND", but the text is read from
                    // the "msg" key.
                    data.put("msg",if (msgType == "INTERACTION") storedData.getString("message") else storedData.getString("msg"))
                }
                val meta = JSONObject()
                meta.put("timezone",mPreference.getString("time_zone",""))
                meta.put("ref",ref)
                meta.put("data",data)
                msgMeta.put("userId",mPreference.getString("id",""))
                msgMeta.put("acctId",jdo.acctId)
                msgMeta.put("srcType", if (msgType.equals("INTERACTION",true)) "INBOUND" else "CONNECT")
                msgMeta.put("context","")
                msgMeta.put("contextId",jdo.contextId)
                msgMeta.put("note",jdo.note)
                msgMeta.put("meta",meta)
            }catch (e:java.lang.Exception){
                e.printStackTrace()
            }
            metaData.put("msgMeta",msgMeta)
            event.put("metaData",metaData)
            event.put("notes",jdo.note)
            events.put(event)
            obj.put("data",events)
            return obj.toString()
        }

        /**
         * Builds a two-operation replace patch for the given id. It sets queryableMeta.status to
         * the user id plus "_CLOSED" (user "u42" gives "u42_CLOSED") and replaces metaData.msgMeta
         * with the reminder's whole meta. A JSONException returns whatever was built so far.
         */
        private fun buildCloseRequest(reminder: ReminderJDO, id: String): String{
            val obj = JSONObject()
            try {
                obj.put("brand", mPreference.getString("brand_id", ""))
                obj.put("merchant", mPreference.getString("account_id", ""))
                val updateData = JSONObject()
                val arr = JSONArray()
                arr.put(id)
                updateData.put("ids", arr)
                val operations = JSONArray()
                val statusOperation = JSONObject()
                statusOperation.put("op", "replace")
                statusOperation.put("path", "queryableMeta")
                val statusValue = JSONObject()
                statusValue.put("status", "${mPreference.getString("id", "")}_CLOSED")
                statusOperation.put("value", statusValue)

                operations.put(statusOperation)
                val metaDataOperation = JSONObject()
                metaDataOperation.put("op", "replace")
                metaDataOperation.put("path", "metaData")
                val metaDataValue = JSONObject()
                val meta = reminder.meta
                metaDataValue.put("msgMeta", JSONObject(meta as Map<*, *>))
                metaDataOperation.put("value", metaDataValue)

                operations.put(metaDataOperation)
                updateData.put("data", operations)
                obj.put("data", updateData)
            }catch (e: JSONException){
                e.printStackTrace()
            }

            return obj.toString()
        }

        /**
         * Uses double-checked creation: only the first caller inside the lock sets the context and
         * headers, and every later call returns the same instance.
         */
        fun obtain(pContext: Context): ReminderHelper? {
            if (instance == null){
                return synchronized(this){
                    if (instance == null){
                        instance = ReminderHelper()
                        mContext = pContext
                        initHeaders()
                    }
                    instance
                }
            }else{
                return instance
            }
        }

        private fun initHeaders(){
            // The preferences file is named after the app's package name and opened in private
            // mode.
            mPreference = mContext.getSharedPreferences(mContext.packageName,Context.MODE_PRIVATE)
            mContext.getSharedPreferences(mContext.packageName, Context.MODE_PRIVATE)
            mAccessToken = HashMap()
            mAccessToken["Content-Type"] = "application/json"
            // The token is read once. Later changes to the stored token do not reach mAccessToken,
            // and an empty token yields "Bearer " with nothing after it.
            mAccessToken["Authorization"] = "Bearer ${mPreference.getString("fullAuth_accessToken", "")!!}"
        }

        /**
         * Returns true only when the JSON has reminder.status equal to "SENT", ignoring case.
         * Null, blank or malformed input and a missing key all give false; for example,
         * {"reminder":{"status":"sent"}} gives true.
         */
        fun isReminderSent(pJson: String?):Boolean{
            if (pJson == null){
                return false
            }else if (pJson.trim { it <= ' ' }.equals("", true)){
                return false
            }else{
                try {
                    val obj = JSONObject(pJson)
                    if (obj.has("reminder")){
                        // If "reminder" exists but is not an object, getJSONObject throws a
                        // JSONException, which is caught and returns false.
                        val jsonObject = obj.getJSONObject("reminder")
                        if (jsonObject != null && jsonObject.has("status")){
                            return jsonObject.getString("status").equals("SENT",true)
                        }
                    }
                    return false
                }catch (e:JSONException){
                    e.printStackTrace()
                    return false
                }
            }
        }
    }


}
