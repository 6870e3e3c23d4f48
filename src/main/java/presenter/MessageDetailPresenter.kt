/*
 * Runs the network and database work behind a message detail screen: sending agent feedback,
 * flipping a contact's verification, loading one interaction by id, and setting a reminder. Each
 * public action launches on a Main-dispatcher scope, does its HTTP and database calls inside
 * withContext(Dispatchers.IO), and then updates the activity on the main thread by casting the
 * view back to the activity type. Access tokens and account ids come from the SharedPreferences
 * instance read at construction. The asset account list is a shared cache, locked on itself,
 * filled either by a LiveData observer in loadAssetAccounts or straight from the Room DAO during
 * fetchMessageInteraction; isInteractionInAccount reads a copy of it to decide whether a fetched
 * interaction is stored locally.
 */
package presenter

import android.content.SharedPreferences
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.api.ApiRequests
import app.api.InteractionApi
import app.chat.AnalyticsTracker
import app.chat.InteractionSyncManager
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.chat.sync.InteractionParser
import app.interaction.InteractionRepo
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.ReminderInfoJDO
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import contracts.DialogOwner
import contracts.InfoDialogHost
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both parameters have the activity type. The activity parameter supplies the Context and
 * lifecycle owner, while view is exposed only as InfoDialogHost and is cast back to the activity
 * type wherever activity methods are called.
 */
class MessageDetailPresenter(private val activity: MessageDetailActivityNew, view: MessageDetailActivityNew) {
    val view: InfoDialogHost = view
    /**
     * Read once at construction. Feedback result writes use safe calls and skip when this is null;
     * the request code dereferences it with !!.
     */
    private val preferences: SharedPreferences? = PreferenceStore(activity).preferences
    /**
     * Coroutines launched here start on the main thread, so code after each
     * withContext(Dispatchers.IO) block can touch views directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Shared between IO coroutines and the main-thread LiveData observer; every write and the copy
     * in isInteractionInAccount lock on the list itself.
     */
    private val assetAccounts: ArrayList<AssetAccount> = ArrayList()
    private val apiHelper = InteractionApi()
    private val interactionUtil = InteractionParser()
    private val reminderApi = ApiRequests()
    private val assetAccountRepository: AssetAccountRepository = AssetAccountRepository(activity)
    private val interactionTable: InteractionDao = InteractionDao(activity)

    /**
     * The outcome is reported by writing a text under the "message" preference key rather than by
     * a callback. On success the interaction is also flagged as having agent feedback and saved
     * again through insertInteractions.
     */
    fun addMessageFeedback(pUserExperience: String, comment: String?, pInteraction: Interaction, pType: InteractionRepo.RepoType?) {
        scope.launch {
            // The body is built on the main thread, before switching to IO for the request.
            val mJSON = buildFeedbackJson(pUserExperience, comment, pInteraction, pType) ?: return@launch
            val result = withContext(Dispatchers.IO) { submitFeedback(mJSON) }
            when {
                result.equals("success", ignoreCase = true) -> {
                    preferences?.edit()?.putString("message", "Your feedback sent successfully")?.commit()
                    // insertInteractions takes a list, so the single updated interaction is
                    // wrapped in a one-element ArrayList.
                    val interactionDao = InteractionDao(activity)
                    pInteraction.isHasAgentFeedback = true
                    val inDbInteractions = ArrayList<Interaction>()
                    inDbInteractions.add(pInteraction)
                    interactionDao.insertInteractions(inDbInteractions)
                }
                else -> preferences?.edit()?.putString("message", "Something went wrong")?.commit()
            }
        }
    }

    /**
     * Combines interaction fields with user and brand values from preferences; missing preference
     * values become empty strings.
     */
    private fun buildFeedbackJson(pUserExperience: String?, comment: String?, pInteraction: Interaction, pType: InteractionRepo.RepoType?): String? {
        val json = JSONObject()
        json.put("brandId", preferences!!.getString("brand_id", ""))
        json.put("interactionId", pInteraction.interactionId)
        json.put("rating", pUserExperience)
        json.put("comment", comment)
        json.put("isMessageRead", pInteraction.isRead)
        val label = ArrayList<String>()
        // The label array always holds exactly one entry, the repo type's string form; a null type
        // goes in as the text "null" through Kotlin's toString on a nullable receiver.
        label.add(pType.toString())
        json.put("label", JSONArray(label))
        json.put("accountNumber", pInteraction.accountNumber)
        json.put("agentName", pInteraction.agentName)
        json.put("agentLogin", pInteraction.agentEmail)
        json.put("agentContactId", pInteraction.agentId)
        // First and last names are joined with no separator, so "Ann" and "Lee" give "AnnLee".
        json.put("clientName", preferences.getString("first_name", "") + preferences.getString("last_name", ""))
        json.put("clientLogin", preferences.getString("user_login", ""))
        json.put("companyName", preferences.getString("account_name", ""))
        json.put("connectionId", pInteraction.connectionId)
        return json.toString()
    }

    /**
     * Returns one of three strings: "success" when the status is 200 or 201 and the parsed body
     * has a "data" key, an empty string for any other status or a body without "data", and
     * "failed" after an IO or JSON parse error, which is also sent to Sentry. The caller treats
     * both non-success values the same way.
     */
    private fun submitFeedback(pFeedback: String): String {
        val accessToken = preferences!!.getString("fullAuth_accessToken", "")
        val assetAccountId = preferences.getString("asset_account_id", "")
        return try {
            val iHelper = InteractionApi.postToEndpoint(pFeedback, accessToken, assetAccountId)
            if (iHelper.responseStatusCode == 200 || iHelper.responseStatusCode == 201) {
                val response = iHelper.responseData
                val result = JSONObject(response)
                if (result.has("data")) {
                    return "success"
                }
            }
            ""
        } catch (e: IOException) {
            SentryReporter.captureException(e)
            e.printStackTrace()
            "failed"
        } catch (e: JSONException) {
            SentryReporter.captureException(e)
            e.printStackTrace()
            "failed"
        }
    }

    /**
     * isVerified is the contact's current state. On success the flag shown to the user is whatever
     * InteractionParser.updateRecordingSetting returns, not simply the inverse. For example,
     * isVerified false sends "verify", and the parser is passed verificationStatus true.
     */
    fun contactVerificationUpdate(interaction: Interaction, isVerified: Boolean) {
        // Declared var because the IO block replaces it with the parser's result. The main-thread
        // code reads it only after withContext returns, so the write and the read happen one after
        // the other.
        var pVerificationStatus = isVerified
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    // Request the opposite of the current verification state
                    val requestType = if (!pVerificationStatus) "verify" else "unverify"
                    val accessToken = preferences!!.getString("fullAuth_accessToken", "")
                    val uniquePin = preferences.getString("account_id", "")
                    val customerId = interaction.customerId
                    val iHelper = InteractionApi.updateCustomer(accessToken, uniquePin, customerId, requestType)
                    val responseCode = iHelper.responseStatusCode
                    if (responseCode == 200 || responseCode == 201) {
                        val response = iHelper.responseData
                        val verificationStatus = requestType.equals("verify", ignoreCase = true)
                        pVerificationStatus = InteractionParser.updateRecordingSetting(response, interaction.customerId, activity, verificationStatus)
                        "success"
                    } else "failure"
                } catch (e: JSONException) {
                    SentryReporter.captureException(e)
                    e.printStackTrace()
                    "failure"
                } catch (e: IOException) {
                    SentryReporter.captureException(e)
                    e.printStackTrace()
                    "failure"
                }
            }
            val messageDetailActivityNew = view as MessageDetailActivityNew
            // Tracking receives either "success" or "failure" before any UI change, including
            // after caught JSON or IO errors.
            messageDetailActivityNew.trackContactVerification(result)
            if (result == "success") {
                messageDetailActivityNew.updateVerifiedStatus(interaction, pVerificationStatus)
                when (pVerificationStatus) {
                    true -> Toast.makeText(activity, "Contact is verified", Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(activity, "Contact is unverified", Toast.LENGTH_SHORT).show()
                }
            } else messageDetailActivityNew.showToast(activity, "Something went wrong")
        }
    }

    /**
     * Runs on a separate IO scope. loadAssetAccounts itself switches to Main to register an
     * observer, so the cache fills later, whenever the LiveData emits.
     */
    fun fetchAssetAccountList() {
        CoroutineScope(Dispatchers.IO).launch {
            loadAssetAccounts()
        }
    }

    /**
     * These locals are captured by the coroutine, written inside the IO block and read on Main
     * after it returns. The local database is checked first and the network only on a miss. A 200
     * response shows the first parsed interaction, 429 gives "Too many request", and any other
     * status or caught error closes the screen with a toast.
     */
    fun fetchMessageInteraction(uniquePin: String, interactionId: String, fromOtherAccount: Boolean) {
        var errorMessage = "Something went wrong"
        var hideFeedbackView = false
        var setupInteractionView = false
        var fetchedInteraction: Interaction? = null
        scope.launch {
            val assetAccountId = preferences!!.getString("asset_account_id", "")
            val messageDetailActivityNew = view as MessageDetailActivityNew
            DialogOwner.DialogUtils.showProgressDialog(messageDetailActivityNew, "Loading please wait", activity)
            withContext(Dispatchers.IO) {
                when {
                    // Only the owning asset account, or an explicit override, may view the message
                    uniquePin == assetAccountId || fromOtherAccount -> {
                        // The observer fills the list later on the main thread, so it can still be
                        // empty here; after a 200 response the synchronized block below covers
                        // that case by reading the Room DAO directly.
                        if (assetAccounts.size == 0) {
                            loadAssetAccounts()
                        }
                        val interactionDao = InteractionDao(activity)
                        fetchedInteraction = interactionDao.getInteractionById(interactionId)
                        when (fetchedInteraction) {
                            null -> try {
                                val iHelper: HttpHelper
                                val payload = JSONObject()
                                // Errors while building the payload are only printed, and the
                                // request still goes out with whatever fields were set.
                                try {
                                    payload.put("uniquePin", uniquePin)
                                    payload.put("interactionId", interactionId)
                                } catch (e : Exception) {
                                    e.printStackTrace()
                                }
                                val accessToken = preferences.getString("fullAuth_accessToken", "")
                                iHelper = InteractionApi.postPinPayload(accessToken, assetAccountId, payload.toString())
                                when {
                                    iHelper.responseStatusCode == 200 -> {
                                        val mapper = ObjectMapper()
                                        val responseData = iHelper.responseData
                                        val result = InteractionParser.parseInteractions(responseData)
                                        val interactionList = result.interactionList
                                        synchronized(assetAccounts) {
                                            if (assetAccounts.isEmpty()) {
                                                val assetAccountDao = AWRoomDatabase.Companion.getDatabase(activity).assetAccountDao()
                                                assetAccounts.addAll(assetAccountDao.assetAccountsList)
                                            }
                                        }
                                        when {
                                            // The first returned interaction is always displayed,
                                            // but it is written to the interaction, info and note
                                            // stores and has its contact ids synced only when it
                                            // belongs to a loaded account. For example, with one
                                            // cached account "A1" and an interaction for "B2", the
                                            // message is shown but nothing is saved.
                                            result.interactionList.size > 0 -> {
                                                fetchedInteraction = interactionList[0]
                                                when {
                                                    isInteractionInAccount(result.interactionList[0]) -> {
                                                        interactionDao.insertInteractions(interactionList)
                                                        val infoDatabase = InteractionInfoDatabase(activity)
                                                        infoDatabase.saveInteractionInfo(result.interactionInfoList)
                                                        val noteDatabase = InteractionNoteDatabase(activity)
                                                        noteDatabase.saveNotes(result.interactionNoteList)
                                                        val syncManager = InteractionSyncManager(activity)
                                                        syncManager.syncContactIds(result.contactIds)
                                                    }
                                                }
                                                // A message opened through the fromOtherAccount
                                                // override is shown without the feedback views.
                                                if (uniquePin != assetAccountId) hideFeedbackView = true
                                                setupInteractionView = true
                                            }
                                            else -> {
                                                errorMessage = "Something went wrong"
                                                setupInteractionView = false
                                            }
                                        }
                                    }
                                    iHelper.responseStatusCode == 429 -> {
                                        setupInteractionView = false
                                        errorMessage = "Too many request"
                                    }
                                    else -> {
                                        setupInteractionView = false
                                        errorMessage = "Something went wrong"
                                    }
                                }
                            } catch (e: IOException) {
                                SentryReporter.captureException(e)
                                e.printStackTrace()
                                setupInteractionView = false
                                errorMessage = "Something went wrong"
                            } catch (e: JSONException) {
                                SentryReporter.captureException(e)
                                e.printStackTrace()
                                setupInteractionView = false
                                errorMessage = "Something went wrong"
                            }
                            else -> {
                                // A local hit is shown as is, with no network call and no change
                                // to hideFeedbackView, even when the pin differs from the current
                                // asset account.
                                setupInteractionView = true
                            }
                        }
                    }
                    else -> {
                        // Reached when the pin belongs to another account and no override was
                        // given; the screen closes with this message.
                        setupInteractionView = false
                        val uniquePinEnabledMessage = "You are not authorized to view this message"
                        errorMessage = uniquePinEnabledMessage
                    }
                }
            }
            withContext(Dispatchers.Main) {
                val messageDetailActivityNew = view as MessageDetailActivityNew
                when (setupInteractionView) {
                    true -> {
                        val interaction = fetchedInteraction
                        when {
                            // setupInteraction receives the live cache list itself, not a copy.
                            interaction != null -> messageDetailActivityNew.setupInteraction(interaction, assetAccounts)
                        }
                        if (hideFeedbackView) messageDetailActivityNew.hideFeedBackViews()
                    }
                    else -> {
                        messageDetailActivityNew.showToast(activity, errorMessage)
                        // Any failure closes the detail screen and plays the slide-left transition
                        // after the toast.
                        messageDetailActivityNew.finish()
                        messageDetailActivityNew.overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit)
                    }
                }
                // The loader is dismissed in both branches, after the interaction is set up or the
                // screen starts finishing.
                messageDetailActivityNew.dismissLoader(activity, false)
            }
        }
    }

    /**
     * LiveData.observe must be called on the main thread, hence the switch to Main. Each call adds
     * another observer tied to the activity's lifecycle, and every emission replaces the whole
     * cache under its lock.
     */
    suspend fun loadAssetAccounts() {
        val allAssetAccounts: LiveData<List<AssetAccount>> = assetAccountRepository.getAllAssetAccounts()
        withContext(Dispatchers.Main) {
            allAssetAccounts.observe(activity, Observer { assetAccounts1: List<AssetAccount> ->
                synchronized(assetAccounts) {
                    assetAccounts.clear()
                    assetAccounts.addAll(assetAccounts1)
                }
            })
        }
    }

    private fun isInteractionInAccount(pInteraction: Interaction): Boolean {
        // The copy is taken under the lock, so the repository lookup below runs without holding
        // it.
        val mAccounts: ArrayList<AssetAccount> = synchronized(assetAccounts) { ArrayList(assetAccounts) }
        if (mAccounts.isEmpty()) return false
        // With no loaded account, the interaction is treated as not belonging. With more
        // than one account, membership is checked through the repository. With exactly one, the
        // account numbers are compared directly.
        val assetAccountId = if (mAccounts.size > 1) "All Accounts" else mAccounts[0].getAccountNo()!!
        return when  {
            assetAccountId.equals("All Accounts", ignoreCase = true) -> assetAccountRepository.isAccountNumberAvailable(pInteraction.accountNumber)
            else -> assetAccountId == pInteraction.accountNumber
        }
    }

    fun getFeedbackApi(): ApiRequests {
        return reminderApi
    }

    /**
     * Fire-and-forget on a new IO scope. When called from setReminder, the insert can finish after
     * the main-thread success handling has already run.
     */
    fun updateInteractionReminderInfo(pInteractionDetails: Interaction) {
        CoroutineScope(Dispatchers.IO).launch {
            val interactions: ArrayList<Interaction> = ArrayList<Interaction>()
            interactions.add(pInteractionDetails)
            interactionTable.insertInteractions(interactions)
        }
    }

    /**
     * Returns the live cache rather than a copy, so its contents change whenever the observer
     * fires.
     */
    fun getAssetAccounts(): ArrayList<AssetAccount> {
        return assetAccounts
    }

    fun getInteractionUtil(): InteractionParser {
        return interactionUtil
    }

    fun getApiHelper(): InteractionApi {
        return apiHelper
    }

    fun getPreferences(): SharedPreferences? {
        return preferences
    }

    /**
     * The progress dialog is handed to the activity and dismissed through dismissLoader once the
     * IO work ends. Any exception during building, sending or parsing turns into a false result,
     * and the outcome is sent as a Success or Failure analytics event.
     */
    fun setReminder(pInteractionDetails: Interaction, pReminderTime: Long) {
        scope.launch {
            val messageDetailActivityNew = view as MessageDetailActivityNew
            val dialog = DialogOwner.DialogUtils.showProgressDialog(messageDetailActivityNew, "Setting reminder", activity)
            messageDetailActivityNew.setDialog(dialog)
            val result: Boolean = withContext(Dispatchers.IO) {
                try {
                    val reminderJson = buildReminderJson(pInteractionDetails, pReminderTime)
                    val accessToken = preferences!!.getString("fullAuth_accessToken", "")
                    val iHelper = ApiRequests.createItem(reminderJson, accessToken)
                    // Only 200 counts here. A 201 or any other status is a failure, unlike the
                    // feedback and verification calls.
                    if (iHelper.responseStatusCode == 200) {
                        val response = iHelper.responseData
                        val jsonObject = JSONObject(response)
                        val ok = jsonObject.getBoolean("ok")
                        // The new reminder's id goes into the interaction's reminder info, where
                        // the detail screen reads it back.
                        if (ok) {
                            // The success body must contain data.reminder.id; if any level is
                            // missing, getJSONObject throws and the catch below turns the result
                            // into false.
                            val reminderId = jsonObject.getJSONObject("data").getJSONObject("reminder").getString("id")
                            // Replaces any earlier reminder info with a one-element list: type
                            // "Reminder", the current user's "id" preference as the only user, and
                            // a map from "ReminderId" to a list holding the new id.
                            pInteractionDetails.reminderInfo = ObjectMapper().writeValueAsString(listOf(ReminderInfoJDO("Reminder",
                                arrayListOf(preferences!!.getString("id", "")!!), hashMapOf("ReminderId" to arrayListOf(reminderId)))))
                            updateInteractionReminderInfo(pInteractionDetails)
                        }
                        // A 200 response with "ok" false still returns false and leaves the
                        // interaction untouched.
                        ok
                    } else false
                } catch (e: Exception) {
                    SentryReporter.captureException(e)
                    e.printStackTrace()
                    false
                }
            }
            withContext(Dispatchers.Main) {
                val messageDetailActivityNew = view as MessageDetailActivityNew
                messageDetailActivityNew.dismissLoader(activity, false)
                when {
                    result -> {
                        AnalyticsTracker.getInstance(activity).sendEvent("Reminder", "Inbound", "Success")
                        messageDetailActivityNew.showToast(activity, "Reminder set Successfully")
                        // checkSameInteraction receives the interaction object whose reminderInfo
                        // was just replaced, so it sees the new reminder id even if the database
                        // insert has not finished.
                        messageDetailActivityNew.checkSameInteraction(pInteractionDetails)
                    }
                    else -> {
                        AnalyticsTracker.getInstance(activity).sendEvent("Reminder", "Inbound", "Failure")
                        messageDetailActivityNew.showToast(activity, "Something went wrong")
                    }
                }
            }
        }
    }

    /**
     * Builds a reminder tied to the customer, with the time passed through unchanged. meta.ref
     * points back to the interaction by id, and meta.data carries the subtitle as the message text
     * and the interaction's accountId as the sender.
     */
    @Throws(JSONException::class)
    fun buildReminderJson(pInteractionDetails: Interaction, pReminderTime: Long):String {
        val reminder = JSONObject()
        reminder.put("srcType", "INBOUND")
        reminder.put("context", "CUSTOMER")
        reminder.put("contextId", pInteractionDetails.customerId)
        reminder.put("time", pReminderTime)
        val data = JSONObject()
        data.put("msg", pInteractionDetails.subTitle)
        data.put("msgType", "inbound")
        data.put("senderId", pInteractionDetails.accountId)
        data.put("convType", "CUSTOMER")
        val ref = JSONObject()
        ref.put("type", "INTERACTION")
        ref.put("typeId", pInteractionDetails.interactionId)
        val meta = JSONObject()
        meta.put("ref", ref)
        meta.put("data", data)
        reminder.put("meta", meta)
        return reminder.toString()
    }
}
