/*
 * Keeps an in-memory list of interactions for one folder (inbox, archive or trash), fills it from
 * the local database and a remote history API, and pushes changes to registered listeners. Three
 * shared instances live in the companion object, and init must be called with a Context before any
 * method that touches context, preferenceHelper or syncPointHelper. Loading runs as a chain of
 * AsyncTasks: loadInteractions or notifyDataChanged starts InteractionLoadTask to read the
 * database, which may start HistoryLoadTask to fetch a server page, store it, and then start a
 * second InteractionLoadTask that re-reads the database. Read-state changes and folder moves go to
 * the server through MarkReadTask and MoveInteractionsTask, whose results are written to the
 * database and then applied to the list. The flags isLoading, isDirty, hasMore and canLoadMore and
 * the movingInteractions list are shared by all these tasks and decide when a chain continues or
 * stops.
 */
package app.interaction

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.widget.Toast
import model.FolderType
import app.api.InteractionApi
import app.chat.AnalyticsTracker
import app.chat.ChatHelper
import app.chat.InteractionSyncManager
import app.chat.MobileHelper2 as MobileHelper
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.chat.SyncPointStore
import app.chat.sync.ContactConverter
import app.chat.sync.InteractionParser
import app.sorting.InteractionComparator
import app.sorting.InteractionComparator as SortComparator
import app.listeners.ComparatorAdapter
import app.listeners.InteractionTimeComparator
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionCollection
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class InteractionRepo {
    /**
     * Cleared by HistoryLoadTask when the server response carries no next cursor; reset sets it
     * back to true. InteractionLoadTask only asks the server for more while it is true.
     */
    private var hasMore = true
    /**
     * Set by InteractionLoadTask: true when a local read returned fewer than 20 rows, the server
     * may still have more, and the load was not for newer items.
     */
    private var canLoadMore = false
    private lateinit var context: Context
    lateinit var preferenceHelper: PreferenceStore
    lateinit var syncPointHelper: SyncPointStore
    /**
     * Guards loadInteractions so that only one load chain runs at a time. It is cleared when the
     * chain ends: when fetchPage starts nothing, when InteractionLoadTask finishes without a
     * follow-up fetch, or when HistoryLoadTask fails.
     */
    private var isLoading = false
    /**
     * True once InteractionLoadTask has merged a database read. When it is false and the list is
     * empty, notifyDataChanged starts a first-page read instead of notifying listeners; add,
     * remove and prepend set it false.
     */
    private var isDirty = false
    val repoType: RepoType
    val parser: InteractionParser = InteractionParser()
    private val listeners = ArrayList<InteractionListener<Interaction>>()
    val interactions = ArrayList<Interaction>()
    /**
     * Items that MoveInteractionsTask is moving. While it is non-empty, InteractionLoadTask drops
     * these items from the list, so a reload cannot bring moved items back before the move
     * finishes.
     */
    var movingInteractions = ArrayList<Interaction>()
    /**
     * Copy of the items of the latest move, refilled in MoveInteractionsTask.onPreExecute.
     */
    val movingSnapshot = ArrayList<Interaction>()
    private val logTag: String

    /**
     * label is the folder name used in database queries and sync-point keys; HistoryLoadTask sends
     * it in lower case as the API label.
     */
    enum class RepoType(val label: String) {
        INBOX("Inbox"), ARCHIVE("Archive"), TRASH("Trash");
    }

    constructor(repoType: RepoType) {
        this.repoType = repoType
        ChatHelper()
        logTag = "InteractionRepo:$repoType"
    }

    /**
     * Maps a folder type to its shared instance from the companion object; a null type gives null.
     */
    object RepoResolver {
        @JvmStatic
        fun resolve(type: RepoType?): InteractionRepo? = when (type) {
            RepoType.INBOX -> INBOX_REPO
            RepoType.ARCHIVE -> ARCHIVE_REPO
            RepoType.TRASH -> TRASH_REPO
            null -> null
        }
    }

    private fun logState(tag: InteractionRepo) {
        var logTag = tag.logTag
    }

    /** Starts loading the next page from the local store when fewer than 20 items follow [position]. */
    private fun fetchPage(position: Int, accountNumber: String): Boolean {
        // A read starts only when fewer than 20 items lie beyond position. Example: with 25 items
        // and position 10, 25 < 30, so a task starts and the method returns true; with position 0
        // the read has no time bounds.
        if (this.interactions.size < position + 20) {
            if (position == 0 || this.interactions.size == 0) {
                InteractionLoadTask(position, -1, -1, accountNumber, false).execute()
            } else {
                // The upper bound is the last list item's time minus one, so the read excludes
                // that item. Example: a last time of 1000 gives toTime 999.
                InteractionLoadTask(position, -1, interactions[interactions.size - 1].time - 1, accountNumber, false).execute()
            }
            return true
        }
        return false
    }

    /**
     * Only unread items are sent, so if every item is already read no task starts. Unlike
     * markAsUnread, no network check is made first.
     */
    fun markAsRead(interactions: List<Interaction>, showToast: Boolean) {
        val taskInteractions = ArrayList<Interaction>()
        for (i in interactions) {
            if (!i.isRead) taskInteractions.add(i)
        }
        if (taskInteractions.isNotEmpty()) MarkReadTask(taskInteractions, true, showToast).execute()
    }

    /**
     * Checks the network first and shows a toast when offline; otherwise only items that are
     * currently read are sent.
     */
    fun markAsUnread(interactions: List<Interaction>, showToast: Boolean) {
        if (MobileHelper.isNetworkAvailable(context)) {
            val tasksInteractions = ArrayList<Interaction>()
            for (i in interactions) {
                if (i.isRead) tasksInteractions.add(i)
            }
            if (tasksInteractions.isNotEmpty()) MarkReadTask(tasksInteractions, false, showToast).execute()
        } else {
            Toast.makeText(context, "There is no internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps the destination to a server action. For the inbox, the action depends on this repo:
     * from the archive it is MOVE_TO_INBOX_ARCHIVE, and from any other folder, trash included, it
     * is MOVE_TO_INBOX_TRASH.
     */
    fun moveInteractions(destination: RepoType, interactions: List<Interaction>, showToast: Boolean) {
        interactions.toString()
        if (MobileHelper.isNetworkAvailable(context)) {
            val action = when (destination) {
                RepoType.INBOX -> if (repoType == RepoType.ARCHIVE) FolderType.MOVE_TO_INBOX_ARCHIVE else FolderType.MOVE_TO_INBOX_TRASH
                RepoType.TRASH -> FolderType.MOVE_TO_TRASH
                RepoType.ARCHIVE -> FolderType.MOVE_TO_ARCHIVE
            }
            // The task gets its own copy of the list, and the serial executor runs moves one at a
            // time in the order they were submitted.
            MoveInteractionsTask(action, ArrayList(interactions), showToast).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
        } else {
            Toast.makeText(context, "There is no internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Removal uses Interaction equality. isDirty is set false, so if the list becomes empty,
     * notifyDataChanged starts a first-page read instead of reporting an empty list.
     */
    fun removeInteractions(interactions: List<Interaction>) {
        this.interactions.removeAll(interactions)
        this.isDirty = false
        this.interactions.sortWith(ComparatorAdapter(InteractionTimeComparator()))
        notifyDataChanged(false, false)
    }

    fun removeListener(listener: InteractionListener<Interaction>) {
        this.listeners.remove(listener)
    }

    /**
     * Must run before any load, mark or move, because the tasks read context and the preference
     * stores set here.
     */
    fun init(context: Context) {
        this.context = context
        this.preferenceHelper = PreferenceStore(context)
        this.syncPointHelper = SyncPointStore(context)
    }

    /**
     * Runs the database read and write on the calling thread and changes only the stored row, not
     * the in-memory list.
     */
    fun markAgentFeedback(id: String) {
        val dao = InteractionDao(context)
        val inter = dao.getInteractionById(id)
        inter.isHasAgentFeedback = true
        dao.updateInteraction(inter, id)
    }

    /**
     * When the list is empty and no database read has been merged yet, this starts a first-page
     * read for selectedAccount and returns without notifying. Otherwise every listener receives
     * the same live list.
     */
    fun notifyDataChanged(canLoadMore: Boolean, showJump: Boolean) {
        val data = interactions
        if (data.size == 0) {
            if (!this.isDirty) {
                fetchPage(FIRST_PAGE, selectedAccount)
                return
            }
        }
        for (listener in listeners) {
            if (!isLoading) {
                // The moving list is cleared inside the loop, so this only happens when at least
                // one listener is registered and no load is running.
                movingInteractions.clear()
            }
            listener.onListUpdated(interactions, canLoadMore, showJump)
        }
    }

    /**
     * Called when a history fetch fails, so listeners can end a refresh or loading state.
     */
    fun notifyLoadFinished() {
        for (listener in listeners) {
            listener.onReset()
        }
    }

    fun notifyInteractionChanged(interaction: Interaction) {
        for (listener in listeners) {
            listener.onInteraction(interaction)
        }
    }

    /**
     * Neither sorts nor notifies; callers do that if they need it.
     */
    fun replaceInteractions(interactions: ArrayList<Interaction>) {
        this.interactions.clear()
        this.interactions.addAll(interactions)
    }

    /**
     * Existing equal items are removed before appending, so re-added items replace old copies
     * instead of duplicating them. The list is then re-sorted and listeners are notified without
     * the jump flag.
     */
    fun addInteractions(interactions: List<Interaction>) {
        this.interactions.removeAll(interactions)
        this.interactions.addAll(interactions)
        this.isDirty = false
        this.interactions.sortWith(ComparatorAdapter(InteractionTimeComparator()))
        notifyDataChanged(false, false)
    }

    /**
     * Inserts at the front and then sorts with SortComparator(3), so the final order comes from
     * the comparator. Listeners are told to show the jump control.
     */
    fun prependInteractions(interactions: ArrayList<Interaction>) {
        this.interactions.removeAll(interactions)
        this.interactions.addAll(0, interactions)
        this.isDirty = false
        this.interactions.sortWith(SortComparator(3))
        notifyDataChanged(false, true)
    }

    fun getType(): RepoType = repoType

    fun addListener(listener: InteractionListener<Interaction>) {
        this.listeners.add(listener)
    }

    /**
     * Clears only the list and the paging flags; listeners, isLoading and isDirty keep their
     * values.
     */
    fun reset() {
        this.interactions.clear()
        this.hasMore = true
        this.canLoadMore = false
    }

    /**
     * Synchronized on the repo. The list is first replaced with data, and the rest runs only if no
     * chain is active. FIRST_PAGE empties the list again, so a first-page load starts from
     * nothing.
     */
    @Synchronized fun loadInteractions(position: Int, data: List<Interaction>) {
        interactions.clear()
        interactions.addAll(data)
        if (!isLoading) {
            isLoading = true
            if (position == FIRST_PAGE) {
                interactions.clear()
            }
            // Position -1 asks the server for newer items. With an empty list, no lower bound is
            // set; otherwise a sorted copy supplies the first item's time plus one as fromDate.
            // Example: a first time of 5000 gives fromDate 5001.
            if (position == -1) {
                if (interactions.size == 0) {
                    HistoryLoadTask(position, -1, -1, selectedAccount).execute()
                } else {
                    val tempInteractions = ArrayList(interactions)
                    tempInteractions.sortWith(InteractionComparator(2))
                    HistoryLoadTask(position, if (interactions.size == 0) -1 else tempInteractions[0].time + 1, -1, selectedAccount).execute()
                }
            } else if (!fetchPage(position, selectedAccount)) {
                isLoading = false
            }
        }
    }

    /**
     * Uses the list's own element equal to the argument; if none is found, nothing is sent.
     */
    fun markAsReadSingle(interaction: Interaction) {
        val index = interactions.indexOf(interaction)
        if (index != -1) markAsRead(java.util.Collections.singletonList(interactions[index]), false)
    }

    /**
     * Deletes the local contacts with the given ids, then posts the ids to the server in batches
     * of ten and stores the returned contacts and contact methods. Example: 23 ids are sent as
     * batches of 10, 10 and 3.
     */
    private inner class ContactSyncTask(
        private val contactIds: List<String>,
        private val accountNumber: String?
    ) : AsyncTask<Any?, Any?, Any?>() {
        /**
         * Preferences are read when the task is constructed, on the constructing thread.
         */
        private val preferences: SharedPreferences = preferenceHelper.preferences

        override fun doInBackground(vararg params: Any?): Any? {
            val context = context
            val dao = ContactDao(context)
            dao.removeExisting(contactIds)
            val excludedIds = ArrayList(contactIds)
            if (excludedIds.size > 0) {
                try {
                    // Contacts are requested in batches of at most 10 ids
                    while (true) {
                        var contactIds: ArrayList<String>
                        if (excludedIds.size > 10) {
                            contactIds = ArrayList()
                            contactIds.addAll(excludedIds.subList(0, 10))
                            excludedIds.removeAll(contactIds)
                        } else {
                            contactIds = ArrayList()
                            contactIds.addAll(excludedIds.subList(0, excludedIds.size))
                            excludedIds.removeAll(contactIds)
                        }
                        val result = InteractionApi.postContacts(accountNumber, preferences.getString("asset_account_id", ""), contactIds)
                        // A non-200 status or a false success flag skips storing that batch, but
                        // the loop goes on with the remaining ids.
                        if (result.responseStatusCode == 200) {
                            val responseData = result.responseData
                            val response = JSONObject(responseData)
                            if (response.getBoolean("success")) {
                                val collection = ContactConverter.parseContactArray(response.getJSONArray("contact").toString(), EntityJDO.ContactType.CUSTOMER)
                                val contactDao = ContactDao(context)
                                contactDao.insertContacts(collection.contactList)
                                val contactMethodDao = ContactMethodDao(context)
                                contactMethodDao.insertContactMethods(collection.contactMethodList)
                            }
                        }
                        // The loop ends once every id has been sent. A JSON or IO exception ends
                        // it early, and the remaining batches are not sent.
                        if (excludedIds.size <= 0) break
                    }
                } catch (e: JSONException) {
                    SentryReporter.captureException(e)
                    e.printStackTrace()
                } catch (e: IOException) {
                    SentryReporter.captureException(e)
                    e.printStackTrace()
                }
            }
            return null
        }
    }

    /**
     * Reads the rows of this folder between fromTime and toTime for the account, with -1 passed by
     * callers for an open bound, and merges them into the list on the main thread. reload is true
     * when the read follows a server fetch.
     */
    private inner class InteractionLoadTask(
        private val position: Int,
        private val fromTime: Long,
        private val toTime: Long,
        private val accountNumber: String,
        private val reload: Boolean
    ) : AsyncTask<Any?, Any?, Any?>() {
        private lateinit var newInteractions: ArrayList<Interaction>

        override fun doInBackground(vararg params: Any?) = newInteractions@{
            // The cast result is stored for onPostExecute, and the background step returns null.
            newInteractions = InteractionDao(context).getFilteredInteractions(repoType.label, fromTime, toTime, accountNumber) as ArrayList<Interaction>
            null
        }()

        override fun onPostExecute(result: Any?) {
            // Existing copies are removed first, so a re-read replaces items instead of
            // duplicating them.
            interactions.removeAll(newInteractions)
            val position = position
            // While a move is in progress, loaded items that are being moved are taken out of the
            // list and nothing is added. Otherwise the whole batch is added once, at the front for
            // position -1 and at the end for any other position. An empty batch adds nothing.
            for (interaction in newInteractions) {
                if (movingInteractions.size > 0) {
                    if (movingInteractions.contains(interaction)) interactions.remove(interaction)
                } else {
                    if (position == -1) interactions.addAll(0, newInteractions) else interactions.addAll(newInteractions)
                    break
                }
            }
            val newCount = newInteractions.size
            // Example: 12 local rows at position 40 with hasMore true gives true, so the server is
            // asked for older items starting at position 52.
            canLoadMore = newCount < 20 && hasMore && position != -1
            isDirty = true
            logState(this@InteractionRepo)
            val totalCount = interactions.size
            val loadedCount = newInteractions.size
            // reload is true when this read follows a server fetch, so the chain stops here
            // instead of fetching again.
            if (canLoadMore && !reload) {
                notifyDataChanged(canLoadMore, position <= 0)
                val newPosition = position + newInteractions.size
                // The stored sync point becomes the upper bound of the server request, so the
                // fetch continues below the point where the previous page ended.
                val before = syncPointHelper.getSyncPoint(accountNumber, repoType.label)
                HistoryLoadTask(newPosition, -1L, before, accountNumber).execute()
            } else {
                isLoading = false
                movingInteractions.clear()
                notifyDataChanged(false, false)
            }

        }
    }

    /**
     * Fetches one page of up to 20 interactions for this folder from the server, stores the
     * interactions, their info and their notes, records a sync point, and then starts a database
     * re-read whose direction depends on position.
     */
    private inner class HistoryLoadTask internal constructor(private val position: Int, private val fromDate: Long, private val toDate: Long, accountNumber: String) : AsyncTask<Any?, Any?, Any>() {
        private val preferences: SharedPreferences
        // Phone-number accounts starting with "+" are reduced to their last 10 digits
        private val accountNumber = if (!accountNumber.trim().equals("All Accounts", ignoreCase = true) && accountNumber.length > 10 && accountNumber.startsWith("+")) accountNumber.substring(accountNumber.length - 10, accountNumber.length) else accountNumber
        /**
         * Initialised from the constructor parameter, not the shortened property, so the sync
         * point is stored under the account string exactly as it was passed in.
         */
        private val syncPointAccount = accountNumber
        private lateinit var contactIds: List<String>
        private var interactions: List<Interaction> = ArrayList<Interaction>()

        init {
            preferences = this@InteractionRepo.preferenceHelper.preferences
        }

        override fun doInBackground(vararg params: Any?): Any {
            logState(this@InteractionRepo)
            val historyParams = FullHistoryParamJDO()
            // The request carries the asset id, a page size of 20, the lower-case folder label and
            // the call-conclusion flag.
            historyParams.uniquePin = preferences.getString("asset_account_id",null)
            historyParams.size = 20
            historyParams.label = repoType.label.lowercase()
            historyParams.isCallConclusion = true
            val context = context
            val preferenceStore = PreferenceStore(context)
            val storePreferences = preferenceStore.preferences
            var accountAccess: List<String?>? = null
            try {
                // account_access is stored as a JSON string list and parsed with Jackson; if
                // parsing fails, it stays null and the single-account case below is skipped.
                accountAccess = ObjectMapper().readValue(storePreferences.getString("account_access", "[]"), object : TypeReference<List<String?>?>() {})
            } catch (e: IOException) {
                SentryReporter.captureException(e)
                e.printStackTrace()
            }
            // A specific account is sent as is. For "All Accounts", a member with access to
            // exactly one account is limited to that account; anyone else gets no account filter.
            if (accountNumber != "All Accounts") {
                historyParams.accountNumber = accountNumber
            } else if (storePreferences.getString("user_role", "")!!.equals("member", ignoreCase = true) && accountAccess != null && accountAccess.size == 1) {
                historyParams.accountNumber = accountAccess[0]
            }
            // -1 leaves the bound unset.
            if (toDate != -1L) historyParams.setToDate(toDate)
            if (fromDate != -1L) historyParams.setFromDate(fromDate)
            return try {
                val result = InteractionApi.fetchHistory(preferences.getString("fullAuth_accessToken", ""), historyParams)
                if (result.responseStatusCode == 200) {
                    val responseData = result.responseData
                    val collection = InteractionParser.parseInteractions(responseData)
                    interactions = collection.interactionList
                    if (!interactions.isEmpty()) {
                        logState(this@InteractionRepo)
                        val totalCount = this@InteractionRepo.interactions.size
                        val receivedCount = collection.interactionList.size
                        val interactionDao = InteractionDao(context)
                        interactionDao.insertInteractions(collection.interactionList)
                        val interactionInfoDatabase = InteractionInfoDatabase(context)
                        interactionInfoDatabase.saveInteractionInfo(collection.interactionInfoList)
                        val interactionNoteDatabase = InteractionNoteDatabase(context)
                        interactionNoteDatabase.saveNotes(collection.interactionNoteList)
                        contactIds = collection.contactIds
                        // Looks up a stored interaction of this folder using the time of the last
                        // received item; when one is found, its time becomes the sync point for
                        // the next older page.
                        val trashInteraction = InteractionDao(context).getFirstInteraction(accountNumber, repoType.label, interactions[interactions.size - 1].time)
                        if (trashInteraction != null) {
                            syncPointHelper.setSyncPoint(syncPointAccount, repoType.label, trashInteraction.time)
                        }
                    }
                    if (collection.contactIds.size > 0) {
                        InteractionSyncManager(context).syncContactIds(collection.contactIds)
                    }
                    val responseData1 = result.responseData
                    val params = JSONObject(responseData1).optJSONObject("params")
                    // A missing or -1 next cursor means the server has no further pages, so
                    // hasMore is cleared.
                    if (params.optLong("next", -1L) == -1L) {
                        logState(this@InteractionRepo)
                        val next = params.optLong("next", -1L)
                        hasMore = false
                    }
                    // Succeeds only if at least one interaction arrived; an empty page counts as a
                    // failure and ends the chain in onPostExecute.
                    !interactions.isEmpty()
                } else false
            } catch (e: Exception) {
                SentryReporter.captureException(e)
                false
            }
        }

        /**
         * On success, a newer-items load re-reads from fromDate with no upper bound. An
         * older-items load re-reads below toDate, for example 8000 becomes 7999, and a toDate of 0
         * or -1 gives -1. On failure, the flags are released and listeners are reset.
         */
        override fun onPostExecute(result: Any?) {
            val success = result as Boolean
            super.onPostExecute(success)
            if (success) {
                if (position == -1) {
                    val loadTask = InteractionLoadTask(position, this.fromDate, -1L, accountNumber, true)
                    loadTask.execute()
                } else {
                    val toTime = this.toDate
                    val to = if (toTime > 0) toTime - 1 else -1
                    val loadTask2 = InteractionLoadTask(position, -1L, to, accountNumber, true)
                    loadTask2.execute()
                    ContactSyncTask(contactIds, preferences.getString("asset_account_id", ""))
                }
            } else {
                isLoading = false
                isDirty = false
                notifyLoadFinished()
            }
        }
    }

    /**
     * Sends a batch of interactions with the new read flag, stores the interactions the server
     * returns, and on success updates the matching list items.
     */
    private inner class MarkReadTask(
        private val interactions: ArrayList<Interaction>,
        private val read: Boolean,
        private val showToast: Boolean
    ) : AsyncTask<Any?, Any?, Any?>() {
        private var accountId: String?
        private var accessToken: String?
        private var brandId: String?

        init {
            // Credentials are read on the constructing thread, before the task runs.
            val preferences = preferenceHelper.preferences
            accountId = preferences.getString("asset_account_id", "")
            accessToken = preferences.getString("fullAuth_accessToken", "")
            brandId = preferences.getString("brand_id", "")
        }

        override fun doInBackground(vararg params: Any?): Any? {
            return try {
                val result = InteractionApi.updateInteractions(accessToken, interactions, accountId, brandId, read)
                if (result.responseStatusCode == 200) {
                    val responseData = result.responseData
                    val collection = InteractionParser.parseInteractions(responseData)
                    val interactionDao = InteractionDao(context)
                    interactionDao.insertInteractions(collection.interactionList)
                    true
                } else false
            } catch (e: Exception) {
                SentryReporter.captureException(e)
                e.printStackTrace()
                false
            }
        }

        /**
         * On failure, nothing changes and no message is shown. On success, each sent item that is
         * still in the list gets the new flag, and listeners are told about each item separately.
         */
        override fun onPostExecute(result: Any?) {
            val success = result as Boolean
            if (success) {
                if (showToast) {
                    if (read) Toast.makeText(context, "Message marked as read", Toast.LENGTH_SHORT).show()
                    else Toast.makeText(context, "Message marked as unread", Toast.LENGTH_SHORT).show()
                }
                for (interaction in interactions) {
                    val index = this@InteractionRepo.interactions.indexOf(interaction)
                    if (index != -1) {
                        this@InteractionRepo.interactions[index].isRead = read
                        val inter = this@InteractionRepo.interactions[index]
                        notifyInteractionChanged(inter)
                    }
                }
            }
        }
    }

    /**
     * Changes the folder label of the given interactions on the server, stores the returned data,
     * and moves the items between the shared repos. Analytics events are sent for both outcomes.
     */
    private inner class MoveInteractionsTask internal constructor(private val action: FolderType,
    private var interactions: List<Interaction>, private val showToast: Boolean) : AsyncTask<Any?, Any?, Any?>() {
        private var multiple = false
        /**
         * Assigned only on a 200 response; onPostExecute reads it only on success.
         */
        lateinit var collection: InteractionCollection

        override fun doInBackground(vararg params: Any?): Any? {
            val preferences = preferenceHelper.preferences
            val brandId = preferences.getString("brand_id", "")
            val accountId = preferences.getString("asset_account_id", "")
            val token = preferences.getString("fullAuth_accessToken", "")
            return try {
                logState(this@InteractionRepo)
                interactions.toString()
                val result = InteractionApi.updateLabels(token, interactions, accountId, brandId, action)
                if (result.responseStatusCode == 200) {
                    collection = InteractionParser.parseInteractions(result.responseData)
                    val interactionDao = InteractionDao(context)
                    interactionDao.insertInteractions(collection.interactionList)
                    val interactionInfoDatabase = InteractionInfoDatabase(context)
                    interactionInfoDatabase.saveInteractionInfo(collection.interactionInfoList)
                    val interactionNoteDatabase = InteractionNoteDatabase(context)
                    interactionNoteDatabase.saveNotes(collection.interactionNoteList)
                    true
                } else false
            } catch (e: IOException) {
                SentryReporter.captureException(e)
                e.printStackTrace()
                false
            } catch (e: JSONException) {
                SentryReporter.captureException(e)
                e.printStackTrace()
                false
            }
        }

        /**
         * On success, the server's returned items replace the task's list, are removed from this
         * repo and are added to the destination repo. On failure, the original items are added
         * back here, re-sorted and shown again.
         */
        override fun onPostExecute(result: Any?) {
            val success = result as Boolean
            val analytics = AnalyticsTracker.getInstance(context)
            var successStr = "Failure"
            if (success) {
                successStr = "Success"
                interactions = collection.interactionList
                removeInteractions(interactions)
                val label = when (action) {
                    FolderType.MOVE_TO_INBOX_ARCHIVE, FolderType.MOVE_TO_INBOX_TRASH -> {
                        INBOX_REPO.addInteractions(interactions)
                        "Inbox"
                    }
                    FolderType.MOVE_TO_TRASH -> {
                        TRASH_REPO.addInteractions(interactions)
                        "Trash"
                    }
                    FolderType.MOVE_TO_ARCHIVE -> {
                        ARCHIVE_REPO.addInteractions(interactions)
                        "Archive"
                    }
                }
                logState(this@InteractionRepo)
                if (showToast) Toast.makeText(context, "Message Moved to $label", Toast.LENGTH_SHORT).show()
            } else {
                addInteractions(interactions)
                logState(this@InteractionRepo)
                if (showToast) Toast.makeText(context, "Moving message failed, please try again", Toast.LENGTH_SHORT).show()
            }
            // Each outcome sends two events named after the action, plus a third "Multiple" event
            // when more than one item was moved.
            when (action) {
                FolderType.MOVE_TO_INBOX_ARCHIVE, FolderType.MOVE_TO_INBOX_TRASH -> {
                    if (multiple) analytics.sendEvent("Message Action", "Multiple Archive To Inbox", successStr)
                    analytics.sendEvent("Message Swipe Actions", "Swipe Archive To Inbox", successStr)
                    analytics.sendEvent("Message Action", "Archive To Inbox", successStr)
                }
                FolderType.MOVE_TO_TRASH -> {
                    if (multiple) analytics.sendEvent("Message Action", "Multiple Inbox To Trash", successStr)
                    analytics.sendEvent("Message Swipe Actions", "Swipe Inbox To Trash", successStr)
                    analytics.sendEvent("Message Action", "Inbox To Trash", successStr)
                }
                FolderType.MOVE_TO_ARCHIVE -> {
                    if (multiple) analytics.sendEvent("Message Action", "Multiple Inbox To Archive", successStr)
                    analytics.sendEvent("Message Swipe Actions", "Swipe Inbox To Archive", successStr)
                    analytics.sendEvent("Message Action", "Inbox To Archive", successStr)
                }
            }
        }

        /**
         * Runs on the main thread before the request, marking the items as moving so that a load
         * finishing during the move does not show them.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            movingSnapshot.clear()
            movingSnapshot.addAll(interactions)
            movingInteractions = ArrayList(interactions)
            this.multiple = interactions.size > 1
        }
    }

    /**
     * The three shared repos are created when the companion is initialised. selectedAccount is
     * shared by all three, and its default "All Accounts" is what HistoryLoadTask treats as no
     * specific account.
     */
    companion object {
        const val FIRST_PAGE = 0
        val INBOX_REPO = InteractionRepo(RepoType.INBOX)
        val ARCHIVE_REPO = InteractionRepo(RepoType.ARCHIVE)
        val TRASH_REPO = InteractionRepo(RepoType.TRASH)
        private var selectedAccount = "All Accounts"

        /**
         * Affects only loads started afterwards; nothing is reloaded here.
         */
        fun setSelectedAccount(account: String) {
            selectedAccount = account
        }

        /**
         * Static accessors so Java callers can reach the shared instances.
         */
        @JvmStatic fun getInboxRepo(): InteractionRepo = INBOX_REPO
        @JvmStatic fun getArchiveRepo(): InteractionRepo = ARCHIVE_REPO
        @JvmStatic fun getTrashRepo(): InteractionRepo = TRASH_REPO
    }


}
