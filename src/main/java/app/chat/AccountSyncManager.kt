/*
 * Pulls account, asset-account, interaction-history, stream and contact data from the backend APIs
 * and writes it into local DAOs and shared preferences. Most sync methods take the access token
 * read at construction, require a 200 status and often an "ok" flag, parse the body with the sync
 * parsers, persist the result and return true only on that path, reporting caught exceptions to
 * SentryReporter and returning false. syncAssetAccounts stores account_access and caches the asset
 * account list, and syncInteractionHistory later reads both to scope its request and to set
 * per-account sync points. syncStreams and syncContacts page by cursor, keeping the latest cursor
 * in preferences between pages.
 */
package app.chat

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.api.ApiRequests as AccountApi
import app.api.InteractionApi
import app.chat.sync.InteractionParser
import app.chat.sync.SyncDataParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.database.AccountDao
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.database.RoleDao
import com.dalsanix.anywhereworks.database.StreamDao
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.dalsanix.anywhereworks.worker.FetchAllCustomerContactWorker
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class AccountSyncManager(pContext: Context) {
    private val jsonParser = InteractionParser()
    private val collectionParser = SyncDataParser()
    private val prefsStore = PreferenceStore(pContext)
    private val context: Context = pContext
    private val sharedPrefs: SharedPreferences? = prefsStore.prefs
    /**
     * Read once in init, so a token refreshed in preferences later is not seen by this instance;
     * enqueueContactSync is the only method that rereads it.
     */
    private val accessToken: String?
    private val cursor: String
    private val apiClient: AccountApi = AccountApi()
    private val assetAccountRepository : AssetAccountRepository
    /**
     * Stays null until syncAssetAccounts succeeds on this instance; syncInteractionHistory then
     * loads the list from the Room database instead.
     */
    private var accountList : List<AssetAccount>? = null

    init {
        accessToken = sharedPrefs?.getString("fullAuth_accessToken", "")
        // The !! makes construction throw a NullPointerException when prefsStore.prefs is null.
        cursor = sharedPrefs?.getString("cursor","")!!
        assetAccountRepository = AssetAccountRepository(pContext)
    }

    /**
     * Sync AccountInfo..
     */
    fun syncAccountInfo(): Boolean {
        val context = context
        try {
            // Returns true only for a 200 status, a true "ok" flag and a non-null parsed
            // collection; any other status, ok=false or a null collection falls through to false
            // without a Sentry report.
            val apiResponse = AccountApi.getAccounts(accessToken)
            if (apiResponse.responseStatusCode == 200) {
                val mainObject = JSONObject(apiResponse.responseData)
                if (mainObject.getBoolean("ok")) {
                    val dataObj = mainObject.getJSONObject("data")
                    val awAccountCollection = collectionParser.parseAccountCollection(dataObj)
                    if (awAccountCollection != null) {
                        val accountDao = AccountDao(context)
                        accountDao.insertAccounts(awAccountCollection.awAccountJDOList)
                        // The name of the first account becomes account_name. parseAccountCollection
                        // always builds a one-element list.
                        prefsStore.prefs.edit()
                            .putString("account_name", awAccountCollection.awAccountJDOList[0].name)
                            .commit();

                        // Roles come from the same parsed collection and are written after the
                        // accounts and the account_name preference.
                        val awRole = RoleDao(context)
                        awRole.insertRoles(awAccountCollection.roleJDOList)
                        return true
                    }
                }
            }
        } catch (e: IOException) {
            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
        }
        return false

    }

    /**
     * Sync asset Account
     */
    fun syncAssetAccounts(): Boolean {
        try {
            val interactionApi = InteractionApi();
            // The asset account id comes from preferences and defaults to "" when absent; the !!
            // throws if the preferences object is null.
            val apiResponse = InteractionApi.fetchUniquePinInfo(accessToken,sharedPrefs!!.getString("asset_account_id",""));
            if (apiResponse.responseStatusCode == 200) {
                
                var dataObj = JSONObject(apiResponse.responseData);
                // getString throws JSONException when accessLevel is missing, which returns false
                // before anything is saved.
                val accessLevel = dataObj.getString("accessLevel");

                val mapper = ObjectMapper();
                var assetAccountList = InteractionParser.parseAssets(apiResponse.responseData) as ArrayList<AssetAccount>;
                var accountNoArray = ArrayList<String?>();
                // An empty asset list returns false before preferences, sync points or the
                // repository are touched.
                if(assetAccountList.size == 0){return false;}
                // The default starts as the first entry's accountNo and is replaced by each
                // primary entry in turn, so the last primary wins: for [A, B(primary), C(primary)]
                // the default is C. The call-recording flag is taken from the first entry only.
                var defaultAccountNo : String? = assetAccountList[0].accountNo;
                var callRecordId : Boolean = assetAccountList[0].isCallRecordEnabled;
                for(assetAccount in assetAccountList){
                    if(assetAccount.isPrimary) defaultAccountNo = assetAccount.accountNo;
                    var accountNo = assetAccount.accountNo;
                    accountNoArray.add(accountNo)
                }

                // account_access is stored as a JSON array string such as ["111","222"], which
                // syncInteractionHistory parses back with AccountAccessListType; is_branding_admin
                // is true only for the exact, case-sensitive "Admin".
                val map = mapOf<String,Any?>(

                        Pair("default_account_no", defaultAccountNo),
                        Pair("is_call_recording_enabled", callRecordId),
                        Pair("is_branding_admin", (accessLevel == "Admin")),
                        Pair("account_access", ObjectMapper().writeValueAsString(accountNoArray))
                )
                prefsStore.saveMap(HashMap(map));
                // Cached here so syncInteractionHistory on this instance can set per-account sync
                // points without a database read.
                accountList = assetAccountList;

                var syncStore = SyncPointStore(context);
                syncStore.initSyncPoints(assetAccountList);

                assetAccountRepository.insert(assetAccountList);

                return true;
            }
        } catch (e: IOException) {
            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Sync history
     */

    class AccountAccessListType : TypeReference<List<String>>()
    /**
     * Requests one page of 20 call-conclusion history entries for the label, stores interactions,
     * their info and notes, then sets sync points from the times of the entries that
     * getFirstInteraction returns; returns true only for a 200 status with a non-null body.
     */
    fun syncInteractionHistory(pLabel: String): Boolean {
        val sharedPrefs = sharedPrefs;
        val context = context;
        val historyParamJDO  = FullHistoryParamJDO()
        // unique pin of the current asset account
        historyParamJDO.uniquePin = prefsStore.prefs.getString("asset_account_id", null)
        historyParamJDO.size = 20
        /**
         * Only the request uses the lowercased label; getFirstInteraction and setSyncPoint below
         * receive pLabel as passed in.
         */
        historyParamJDO.label = pLabel.lowercase()
        historyParamJDO.isCallConclusion = true
        var accountsList : List<String>? = null
        try {
            // A missing account_access value falls back to "[]", an empty list; a parse failure
            // leaves accountsList null, and either way the account-number filter below is skipped.
            accountsList = ObjectMapper().readValue(sharedPrefs?.getString("account_access", "[]"), AccountAccessListType())
        }
        catch (e : IOException)
        {
            SentryReporter.SentryEvents.captureException(e)

            e.printStackTrace()
        }
        // A member with access to a single account only gets that account's history
        var userRole = sharedPrefs?.getString("user_role","")!!;
         if(userRole.equals("member", ignoreCase = true) && accountsList != null && accountsList.size == 1){
             // Keep only the last 10 characters of a number with a "+" prefix
             var account_no = accountsList[0];
             // For example "+11234567890" (12 characters) becomes "1234567890"; "All Accounts" and
             // numbers of 10 characters or fewer are sent unchanged.
             if(!account_no.trim().equals("All Accounts", ignoreCase = true)
                 && account_no.length > 10 && account_no.contains("+")){
                 account_no = account_no.substring(account_no.length - 10, account_no.length);
             }
             historyParamJDO.accountNumber = account_no;
         }

        try {
            val interactionApi = InteractionApi();
            val apiResponse = InteractionApi.fetchHistory(accessToken, historyParamJDO)
            // Any other status or a null body skips all storage and returns false.
            if (apiResponse.responseStatusCode == 200 && apiResponse.responseData != null) {

                    val collection = InteractionParser.parseInteractions(apiResponse.responseData)

                    val interactionDatabase = InteractionDao(context);
                    interactionDatabase.insertInteractions(collection.interactionList);

                    //To Save Call Conclusion//
                    val interactionInfoDao = InteractionInfoDatabase(context);
                    interactionInfoDao.saveInteractionInfo(collection.interactionInfoList);

                    val interactionNoteDao = InteractionNoteDatabase(context);
                    interactionNoteDao.saveNotes(collection.interactionNoteList);

                    val syncPointStore = SyncPointStore(context)

                    // Sync point for "All Accounts"
                    val  lastAllEntry = InteractionDao(context).getFirstInteraction("All Accounts", pLabel, null);
                    if(lastAllEntry != null)
                    syncPointStore.setSyncPoint("All Accounts", pLabel, lastAllEntry.time)

                    // Sync point for each asset account
                    if(accountList == null)
                         // The !! throws if the Room database gives no asset account DAO.
                         accountList =  AWRoomDatabase.getDatabase(context).assetAccountDao()!!.assetAccountsList;
                    // Each account's accountNo is the sync point key; an account with no stored
                    // interaction for the label keeps its previous sync point.
                    for(i in 0 until  accountList!!.size){
                        val asset_account = accountList!![i];
                        val pin = asset_account.accountNo;
                        val lastEntry = InteractionDao(context).getFirstInteraction(pin, pLabel, null);
                        if(lastEntry != null)syncPointStore.setSyncPoint(pin, pLabel, lastEntry.time)
                    }

                    // Contact ids from the history are handed to InteractionSyncManager only when
                    // there is at least one.
                    if(collection.contactIds.size > 0){
                        InteractionSyncManager(context).syncContactIds(collection.contactIds);
                    }

               return true
            }
        } catch (e: IOException) {
            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryReporter.SentryEvents.captureException(e)

            e.printStackTrace()
        }
        return false
    }

    /**
     * Sync streams
     */

    fun syncStreams(pAccountID: String, pCursor: String, pIsAdmin : Boolean): Boolean {
        // Holds the raw body of the latest page; it is not read after parsing.
        var api_response: String? = ""
        val context = context
        var cursor = pCursor;
        var isFetched = false;
        var status = false;
        // The stored cursor is cleared before paging so an earlier run's cursor is not left behind
        // if the first request fails.
        prefsStore.prefs.edit().remove("cursor").commit()


        // Runs again only while the page just handled gave a usable cursor, and that cursor is
        // sent with the next request.
        do {
        try {
            val apiResponse = AccountApi.getPublicStreams(accessToken, pAccountID, cursor, pIsAdmin)
            if (apiResponse.responseStatusCode == 200) {
                api_response = apiResponse.responseData
                val mainObject = JSONObject(api_response)
                if (mainObject.getBoolean("ok")) {
                    mainObject.getString("data")

                    val dataObj = JSONObject(mainObject.getString("data"))
                    // A cursor counts only if present, not the literal "null" in any case and not
                    // empty; otherwise the stored cursor is removed and this page is the last one,
                    // though its streams are still saved below.
                    if (dataObj.has("cursor") && (dataObj.getString("cursor") != null)
                        && (!dataObj.getString("cursor").equals("null", ignoreCase = true))
                        && dataObj.getString("cursor") != "") {
                        cursor = dataObj.getString("cursor")
                        prefsStore.putValue(cursor, "cursor")
                        isFetched = true;
                    } else {
                        prefsStore.prefs.edit().remove("cursor").commit()
                        isFetched = false
                    }
                    // Roles and streams are saved for every page, the last one included.
                    val syncres = SyncDataParser().parseStreams(dataObj)
                    val awRole = RoleDao(context)
                    awRole.insertRoles(syncres.roleJDOList)

                    // Streams whose id contains "_all" are shown as "Everyone"
                    for (i in 0 until syncres.streamJDOList.size) {
                        val streamJDO = syncres.streamJDOList[i];
                        var streamId = streamJDO.id;
                        if (streamId.contains("_all")) {
                            streamJDO.name= "Everyone";

                        }
                    }

                    StreamDao(context).saveStreams(syncres.streamJDOList);

                    // status reflects only the most recent page: a later failure returns false
                    // even though earlier pages were already saved.
                    status = true
                }
            } else {
                isFetched = false;
                status = false;
            }
        } catch (e: Exception) {
            // Any exception, not only IO or JSON, ends paging with false.
            SentryReporter.SentryEvents.captureException(e)

            e.printStackTrace()
            isFetched = false;
            status = false;
        }
        }while (isFetched)

        return status
    }


    /*** Sync contact of all other accounts ***/
    fun syncContacts(pAccountID: String, pCursor: String, pType: EntityJDO.ContactType): Boolean {
        var api_response: String? = ""
        var is_fetched = false;
        var cursor = pCursor;
        // The stored cursor is cleared first, as in syncStreams.
        prefsStore.prefs.edit().remove("cursor").commit()
        // The stored account id, not pAccountID, is passed to parseContacts for every page.
        val accountID = prefsStore.prefs.getString("account_id", "")
        var status = false;
        do {
        try {
            // GUEST contacts are paged by cursor alone without pAccountID; every other type is
            // fetched per account with getUsers.
            val apiResponse = if (pType == EntityJDO.ContactType.GUEST)
                AccountApi.getItemsByCursor(accessToken, cursor) else
                AccountApi.getUsers(accessToken, pAccountID, cursor)
            if (apiResponse.responseStatusCode == 200) {
                api_response = apiResponse.responseData;
                val mainObject = JSONObject(api_response);
                if (mainObject.getBoolean("ok")) {
                    mainObject.getString("data")
                    val dataObj = JSONObject(mainObject.getString("data"))
                    if (dataObj.has("cursor") && (dataObj.getString("cursor") != null) 
                        ) {
                        // The cursor is trimmed before the "null" and empty checks, so whitespace
                        // around it does not keep paging going.
                        cursor = dataObj.getString("cursor").trim()
                        // A "null" or empty cursor ends paging
                        if(!cursor.equals("null", ignoreCase = true) && cursor != ""){
                            prefsStore.putValue(cursor, "cursor")
                            is_fetched = true;
                        }else{
                            prefsStore.prefs.edit().remove("cursor").commit()
                            is_fetched = false;
                        }

                    } else {
                        prefsStore.prefs.edit().remove("cursor").commit()
                        is_fetched = false;
                    }
                    val parser = collectionParser;
                    val users = parser.parseContacts(dataObj, pType, accountID);
                    val contactDao = ContactDao(context)
                    contactDao.insertContacts(users)

                    status = true;
                }else {
                    // For GUEST an ok=false page ends paging and still counts as success; for
                    // other types it returns false. In both cases is_fetched keeps the value set
                    // by the previous page.
                    if(pType == EntityJDO.ContactType.GUEST) {
                        is_fetched = false;
                        status = true;
                    } else status = false;
                }
            } else { 
                // Notify listeners that the session has expired
                if(apiResponse.responseStatusCode == 401 && apiResponse.responseData.equals("session_expired")){
                    var intent  = Intent("session_expired");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                is_fetched = false;
                status = false;
            }
        } catch (e: Exception) {
            SentryReporter.SentryEvents.captureException(e)
            e.printStackTrace()
            status = false;
            is_fetched = false
        }
        } while (is_fetched)

        return status
    }

    /*** Sync Bot contact ***/
    fun syncBotContacts(pAccountId : String): Boolean {
        try {
            // A single request with no paging; null is passed as the account id when parsing bot
            // contacts.
            val apiResponse = AccountApi.getBots(accessToken,pAccountId)
            if (apiResponse.responseStatusCode == 200) {
                val api_response = apiResponse.responseData
                val mainObject = JSONObject(api_response)
                if (mainObject.getBoolean("ok")) {
                    mainObject.getString("data")
                    val dataObj = JSONObject(mainObject.getString("data"))
                    val parser = collectionParser;
                    val users = parser.parseContacts(dataObj, EntityJDO.ContactType.BOT, null);
                    
                    val contactDao = ContactDao(context)
                    contactDao.insertContacts(users);
                    return true;
                }
            }
        } catch (e: Exception) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace()
        }
        return false
    }

    /**
     * Schedules FetchAllCustomerContactWorker to run once the device has a connected network,
     * passing the account id and the token read from preferences at this moment rather than the
     * cached accessToken field.
     */
    fun enqueueContactSync() {
        val data: Data = Data.Builder()
            .putString("user_account_id", sharedPrefs!!.getString("account_id", ""))
            .putString("access_token", sharedPrefs!!.getString("fullAuth_accessToken", ""))
            .build()
        
        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val fullSyncWorkerReq =
            OneTimeWorkRequest.Builder(FetchAllCustomerContactWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .build()

        // Every call enqueues a separate request, because no unique work name is used.
        WorkManager.getInstance(context).enqueue(fullSyncWorkerReq)
    }

}
