/*
 * Presents a fragment's message list: it holds the interaction list backing the adapter, a
 * separately paged filtered list, the account list and a calendar for picking times. Data arrives
 * from the InteractionRepo that loadInbox registers this object with, through onListUpdated,
 * onInteraction and onReset, and from intents through handleUpdateIntent; results reach the view
 * through DiffUtil and view callbacks. While a filter is active, getInteractionOnFilter fetches
 * pages on the IO dispatcher and merges them into filteredInteractions on the Main dispatcher.
 * init must run before anything that reads mPreference, mRepository or analyticsHelper, and
 * loadInbox before anything that dereferences interactionManager.
 */
package presenter

import app.api.InteractionApi
import app.chat.PreferenceStore
import app.chat.PresenceStatusManager
import app.chat.SentryReporter
import app.chat.TimeUtils
import app.chat.sync.InteractionParser
import app.collab.MessagesScrollRunnable
import app.interaction.InteractionListener
import app.interaction.InteractionRepo
import app.listeners.LiveDataObserver
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionCollection
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.dalsanix.voiceclientsdk.GoogleAnalyticsHelper
import diffutil.InteractionDiffCallback
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.Calendar
import java.util.Collections

/**
 * Implements InteractionListener so the resolved repo can push list changes here; context builds
 * helpers and DAOs, and view receives every UI update.
 */
class MessageFragmentPresenterImpl  constructor(private val context: Context, val view: MessagesFragmentView): InteractionListener<Interaction> {

    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mRepository : AssetAccountRepository

    private var timeProvider: TimeUtils
    private var presenceService: PresenceStatusManager
    /**
     * Set in init; trackStatusChange dereferences it with !!, so it throws if init has not run.
     */
    var analyticsHelper: GoogleAnalyticsHelper? = null
        private set

    lateinit var mPreference : SharedPreferences
    /**
     * Stays null until loadInbox; most methods use !! on it and throw NullPointerException before
     * then, while refresh uses a safe call and does nothing.
     */
    var interactionManager : InteractionRepo? = null
        private set
    var callRecordEnabled : Boolean = false

    /**
     * Subclassing TypeReference keeps the List<String> element type at runtime, so Jackson can
     * read the stored account access array despite erasure.
     */
    class AccountListTypeRef: TypeReference<List<String>>()
    class AccountAccessTypeRef: TypeReference<List<String>>()

    /**
     * Replaced by setAccounts; fetchAccountsTask may insert a synthetic entry at index 0.
     */
    var accounts = ArrayList<AssetAccount>()
        private set
    /**
     * "All Accounts" means no account filter; getInteractionOnFilter compares against it exactly
     * and case-sensitively.
     */
    var selectedAccount = "All Accounts"
    var interactions =  ArrayList<Interaction>()
        private set
    /**
     * Holds the filtered pages gathered so far; countUnread counts over this list, not over
     * interactions.
     */
    val filteredInteractions =  ArrayList<Interaction>()

    private var accountAccessLabel = "All Accounts"
    /**
     * -1 means no lower date bound is sent with the filter request.
     */
    private var fromDate : Long = -1

    /**
     * Count of filtered items fetched so far; 0 means the next fetch is treated as the first page.
     */
    private var pageOffset: Int = DEFAULT_OFFSET
    /**
     * Shared scheduling calendar; addDays, addMinutes and setTimeOfDay each reset it to server
     * time first, so their effects do not add up.
     */
    val calendar = Calendar.getInstance()

    init {
        timeProvider = TimeUtils(context)
        presenceService = PresenceStatusManager(context)
    }

    /**
     * Counts unread entries in filteredInteractions; three items with one read gives 2.
     */
    private fun countUnread(): Int {
        var unread = 0
        for (interaction in filteredInteractions) {
            if (!interaction.isRead) {
                unread++
            }
        }
        return unread
    }

    /**
     * Must run before any method that uses preferences, the account repository or analytics; it
     * also sets the calendar to current server time.
     */
    fun init(){
        mPreference = PreferenceStore(context).getPreferences()
        calendar.timeInMillis = TimeUtils(context).currentServerTime()
        analyticsHelper = GoogleAnalyticsHelper.getInstance(context)

        mRepository  =  AssetAccountRepository(context)

    }

    fun markSelectedRead(){
        interactionManager!!.markAsRead(view.getSelectedInteractions(), false)
    }

    fun markSelectedUnread(){
        interactionManager!!.markAsUnread(view.getSelectedInteractions(), false)
    }

    /**
     * Does nothing when the view refuses the move; otherwise moves the whole selection to trash or
     * archive and reports the target label to the user.
     */
    fun moveSelected(toTrash: Boolean){
        if (view.canMoveInteractions()) {
            val label: String?
            if (toTrash) {
                interactionManager!!.moveInteractions(
                    InteractionRepo.RepoType.TRASH,
                    view.getSelectedInteractions(),
                    false
                )
                label = "Trash"
            } else {
                interactionManager!!.moveInteractions(
                    InteractionRepo.RepoType.ARCHIVE,
                    view.getSelectedInteractions(),
                    false
                )
                label = "Archive"
            }
            view.showMessage("Moved to $label")
            view.onInteractionsMoved(0, 125)
        }
    }

    /**
     * Wraps the single interaction in a one-element list so the same repo move call as the bulk
     * path can be used.
     */
    fun moveInteraction(repoType: InteractionRepo.RepoType, interaction: Interaction) {
        if (view.canMoveInteractions()) {
            val selectionList: MutableList<Interaction> = Collections.singletonList(
                interaction
            )
            interactionManager!!.moveInteractions(
                repoType,
                selectionList, false
            )
            view.showMessage("Moved to " + (if (repoType == InteractionRepo.RepoType.ARCHIVE) "Archive" else "Trash"))
            view.onInteractionsMoved(0, 125)
        }
    }

    /**
     * Out-of-range or negative positions are ignored instead of throwing.
     */
    fun openAccount(position: Int) {
        if(position>=0){
            if ((accounts.size > 0) && (accounts.size > position)) {
                val account = accounts[position]
                view.onAccountSelected(account)
            }
        }
    }

    /**
     * Unlike openAccount there is no bounds check, so position must be valid. A blank account
     * number, the value fetchAccountsTask gives its synthetic "All" entry, maps back to "All
     * Accounts". All three repos are reset so they reload for the new account, and commit writes
     * the choice synchronously.
     */
    fun selectAccount(position: Int) {
        val account = accounts[position]
        selectedAccount = account.getAccountNo()
        callRecordEnabled = account.isCallRecordEnabled()

        if (selectedAccount == " "){
            selectedAccount = "All Accounts"
        }

        InteractionRepo.setSelectedAccount(selectedAccount)
        InteractionRepo.INBOX_REPO.reset()
        InteractionRepo.ARCHIVE_REPO.reset()
        InteractionRepo.TRASH_REPO.reset()

        mPreference.edit().putString("selected_acc_type", selectedAccount).commit()
        mPreference.edit().putBoolean("is_call_recording_enabled",  callRecordEnabled).commit()

        view.onAccountSelected(account)
    }

    /**
     * indexOf relies on Interaction's equals; the stored element is replaced and the row refreshed
     * only when a match is found, while the unread count is updated either way.
     */
    fun updateInteraction(interaction: Interaction) {
        val unread = countUnread()
        view.updateUnreadCount(unread)
        view.refreshView()

        val interactionToUpdate = interactions.indexOf(interaction)
        if(interactionToUpdate != -1){
            interactions.set(interactionToUpdate, interaction)
                view.notifyInteractionChanged(interactionToUpdate)
        }
    }

    /**
     * Start, end and update time all share one server time with a duration of 0; eventTime is read
     * with a second clock call, so it can be slightly later.
     */
    fun sendPresence(status: String, message: String, takingCall: Boolean) {
        val presenceJDO = PresenceJDO()
        presenceJDO.userStatus = status
        presenceJDO.message = message
        val currentServerTime = timeProvider.currentServerTime()
        presenceJDO.setStatusStartsAt(currentServerTime)
        presenceJDO.setStatusEndsAt(currentServerTime)
        presenceJDO.setStatusDuration(0)
        presenceJDO.setUpdatedTime(currentServerTime)
        presenceJDO.device = "android"
        presenceJDO.isTakingCall = takingCall
        presenceJDO.eventTime = timeProvider.currentServerTime()
        presenceService.publishStatus(presenceJDO, true)
    }

    fun detachView() {
        interactionManager!!.removeListener(this)
    }

    /**
     * Counts from now rather than from the calendar's current value; addDays(1) gives the same
     * clock time tomorrow, and negative values go back.
     */
    fun addDays(i:Int){
        calendar.setTimeInMillis(timeProvider.currentServerTime());
        calendar.add(Calendar.DATE, i)
    }
    fun addMinutes(i:Int){
        calendar.setTimeInMillis(timeProvider.currentServerTime());
        calendar.add(Calendar.MINUTE, i)
    }
    /**
     * The interaction must be in interactions; if indexOf returns -1, the index access throws
     * IndexOutOfBoundsException.
     */
    fun setInteractionRead(interaction: Interaction, isRead:Boolean){

        val interactionToUpdate = interactions.indexOf(interaction)
        interactions[interactionToUpdate].isRead = isRead
    }

    /**
     * Gives today at the given hour and minute, with seconds and milliseconds kept from the
     * current time; setTimeOfDay(14, 30) gives 14:30:ss today.
     */
    fun setTimeOfDay(hour:Int, minute: Int){
        calendar.setTimeInMillis(timeProvider.currentServerTime());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute)
    }

    /**
     * Rebuilds the shared accountsByNumber map from the new list; when two accounts share a
     * number, the later one wins.
     */
    fun setAccounts(list: List<AssetAccount>) {
        accounts.clear()
        accounts.addAll(list)
        accountsByNumber.clear()
        for (assetAccount in accounts) {
            accountsByNumber[assetAccount.getAccountNo()] = assetAccount
        }
        val size = accounts.size
    }

    /**
     * Loads the stored interaction by id, sets the agent feedback flag and writes it back under
     * the same id.
     */
    fun addAgentFeedback(interactionId: String){
        val dao = InteractionDao(context)
        val interaction = dao.getInteractionById(interactionId);
       interaction.isHasAgentFeedback = true;
        dao.updateInteraction(interaction, interactionId)
    }

    fun trackStatusChange(pAction:String ){
        analyticsHelper!!.trackEvent("Inbound Status Change", pAction, "")
    }


    /**
     * Only the first interaction whose customerId matches the contact is renamed to "first last",
     * saved and redrawn; the loop stops there, so other interactions for the same contact keep the
     * old name.
     */
    fun onContactUpdated(contact: Contact) {
        for (interaction in interactions) {
            if (interaction.customerId == contact.id) {
                interaction.customerId = contact.id
                interaction.customerName = contact.firstName + " " + contact.lastName
                interactions[interactions.indexOf(interaction)] = interaction
                InteractionDao(context).updateInteraction(interaction, interaction.interactionId)
                view.getInteractionAdapter().notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Returns the index that was replaced, or -1 when the snippet is not in the list.
     */
    fun replaceInteraction(interactionSnippet: Interaction) : Int{
        val i= interactions.indexOf(interactionSnippet)
        if(i>-1 && i<interactions.size) interactions[i] = interactionSnippet
        return i
    }

    override fun onReset() {
        view.refreshList()
    }

    /**
     * The repo must never pass null here; !! throws NullPointerException if it does.
     */
    override fun onInteraction(interaction: Interaction?) {
        updateInteraction(interaction!!)
    }

    /**
     * While a filter is applied, the pushed list is ignored and the first filtered page is fetched
     * again instead.
     */
    override fun onListUpdated(
        pInteractionList: ArrayList<Interaction>,
        preventSort: Boolean,
        loadMore: Boolean
    ) {

        val size = pInteractionList.size

        if (MessagesFragmentView.isFilterApplied() ){
           getInteractionOnFilter(0,  view.getFilterType() == MessagesFragmentView.FilterType.UNREAD ,  view.isCallConclusionNeeded() )
        }else {
                showInteractions(pInteractionList, preventSort, loadMore)
        }



    }


    /**
     * Each string in the extra is parsed as a JSON array of ids. A matching interaction already in
     * the list is removed when its label equals one of two fixed label ids and replaced in place
     * otherwise. A missing one is appended only when it carries a third fixed label id, which also
     * triggers a sort. Ids the DAO cannot find are skipped.
     */
    fun handleUpdateIntent(intent: Intent){
        var isSorting  = false
        val interactions = this.interactions
        if (intent.hasExtra("updated_interaction_ids")) {
            val updatedInteractions: List<String> =
                intent.getStringArrayListExtra("updated_interaction_ids")!!
            updatedInteractions.size
            updatedInteractions.toString()
            if (updatedInteractions.size > 0) {
                val currentUnreadCount = interactions.size
                val dao = InteractionDao(context)
                val updatedInteraction  = updatedInteractions.size
                for (i in 0 until updatedInteractions.size) {
                    val interacationIds = JSONArray(updatedInteractions[i])
                    for (j in 0 until interacationIds.length()) {
                        var updatedInteractionId = interacationIds.getString(j)
                        // An id that still contains brackets is itself a nested JSON array; its
                        // first element is used, so an element of ["a"] yields a.
                        if(updatedInteractionId.contains("[") || updatedInteractionId.contains("]")){
                            updatedInteractionId = JSONArray(updatedInteractionId).get(0).toString()
                        }
                        val updatedInteraction = dao.getInteractionById(updatedInteractionId)
                        if (updatedInteraction != null) {
                            if (interactions.contains(updatedInteraction)) {
                                val interactionToUpdate = interactions.indexOf(updatedInteraction)
                                if ((updatedInteraction.labelId == "dd32ec02-3383-4945-a1e8-b1238bdd80ab") || (updatedInteraction.labelId == "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec")) {
                                    interactions.remove(updatedInteraction)
                                    updatedInteraction.toString()
                                } else {
                                    interactions[interactionToUpdate] = updatedInteraction
                                    updatedInteraction.toString()
                                }
                            } else if (updatedInteraction.labelId == "9bde98a3-b6ab-419b-bae7-06ee85028ead") {
                                interactions.add(updatedInteraction)
                                isSorting = true
                                updatedInteraction.toString()
                            }
                        }else{
                            updatedInteractions[i]
                        }
                    }

                }
                interactions.size
                // Sorting happens only after an append, since in-place replacements and removals
                // keep the existing order.
                if (isSorting) {
                    try {
                        val interactionTimeComparator = InteractionTimeComparator()
                        Collections.sort(interactions, interactionTimeComparator)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // With no interactions, loading starts from offset 0. With fewer than 20, loading
        // continues from the current size to add the next page. Otherwise the present list is just
        // shown.
        if (interactions.size == 0) {
               interactionManager!!.loadInteractions(0, interactions)
                view.showLoading()
        }else if (interactions.size < 20) {
            view.showLoading()
            interactionManager!!.loadInteractions(interactions.size, interactions)
            view.showInteractionList(true)
        } else{
            view.showInteractionList(true)
        }

    }

    /**
     * Registers this presenter with the inbox repo and resets all three repos, so every folder
     * reloads for selectedAccount.
     */
    fun loadInbox(){
        interactionManager = InteractionRepo.RepoResolver.resolve(InteractionRepo.RepoType.INBOX)
        interactionManager!!.addListener(this)


        InteractionRepo.setSelectedAccount(selectedAccount)
        InteractionRepo.INBOX_REPO.reset()
        InteractionRepo.ARCHIVE_REPO.reset()
        InteractionRepo.TRASH_REPO.reset()
    }

    /**
     * The diff is calculated against the current list before the list is replaced with
     * pInteractionList, and the update is sent to the adapter on the UI thread.
     */
    fun showInteractions(
        pInteractionList: List<Interaction>,
        preventSort: Boolean,
        loadMore: Boolean
    ) {
        val oldInteractions: MutableList<Interaction> = this.interactions

        val diffCallback = InteractionDiffCallback(oldInteractions, pInteractionList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        view.requireActivity().runOnUiThread { diffResult.dispatchUpdatesTo(view.getInteractionAdapter()) }

        this.interactions.clear()
        this.interactions.addAll(pInteractionList)

        // Items selected in the view that are still present are marked selected again; selected
        // items no longer in the new list are dropped from the view's selection.
        val preserveSelection = ArrayList<Interaction>()
        if (view.getSelectedInteractions() != null) {
            for (interaction in view.getSelectedInteractions()!!) {
                if (this.interactions.contains(interaction)) {
                    this.interactions[this.interactions.indexOf(interaction)].setSelected(true)
                    preserveSelection.add(interaction)
                }
            }
        }

        view.getSelectedInteractions()?.clear()
        view.getSelectedInteractions()?.addAll(preserveSelection)

        // preventSort true skips refreshList; the list is shown or hidden according to whether it
        // is empty.
        if (!preventSort) {
            view.refreshList()
        }

        if (this.interactions.size == 0) {
            view.showInteractionList(false)
        } else {
            view.showInteractionList(true)
        }

        // loadMore posts MessagesScrollRunnable on the UI thread after the list is replaced.
        if (loadMore) {
            val activity: Activity = view.requireActivity()
            activity?.runOnUiThread( MessagesScrollRunnable(view,0))
        }
        view.refreshView()
    }

    /**
     * Reads account access on the IO dispatcher, then picks the selection on Main. With one
     * account, that account is chosen. With several and a specific access label, the account whose
     * number matches the label, ignoring case, is chosen, falling back to the first. With several
     * and "All Accounts", a synthetic "All" entry with a blank number is inserted at index 0. With
     * none, the view just gets the empty list.
     */
    fun fetchAccountsTask() {
        CoroutineScope(Dispatchers.IO).launch {
            loadAccountAccess()
            withContext(
                Dispatchers.Main
            )  {

                if (accounts.size == 1) {
                    var account = accounts[0]
                    selectedAccount = account.getAccountNo()
                    callRecordEnabled = account.isCallRecordEnabled()

                    mPreference.edit().putString("selected_acc_type", selectedAccount).commit()
                    mPreference.edit().putBoolean("is_call_recording_enabled",  callRecordEnabled).commit()

                } else if (accounts.size > 1) {

                    // An empty access label is not "All Accounts", so it takes the search path
                    // and, matching nothing, falls back to accounts[0].
                    if (!accountAccessLabel.equals("All Accounts", ignoreCase = true)) {
                        var account = accounts[0]
                        for (accountItem in accounts) {
                            if (accountItem.getAccountNo().equals(accountAccessLabel, ignoreCase = true)) {
                                account = accountItem
                                break
                            }
                        }
                        selectedAccount = account.getAccountNo()
                        callRecordEnabled = account.isCallRecordEnabled()

                        mPreference.edit().putString("selected_acc_type", selectedAccount).commit()
                        mPreference.edit().putBoolean("is_call_recording_enabled",  callRecordEnabled).commit()

                    } else {
                        val assetAccount = AssetAccount()
                        assetAccount.title = "All"
                        assetAccount.setAccountNo(" ")
                        assetAccount.assetAccountId = "All Accounts"
                        accounts.add(0, assetAccount)
                    }
                }
                view.showAccounts(accounts)
            }
        }
    }


    /**
     * Reads the stored JSON array of account access: more than one entry gives "All Accounts",
     * exactly one gives that entry, so ["A1"] gives "A1", and an empty array gives "". A parse
     * failure keeps the previous label, and selectedAccount is overwritten with the label in every
     * case.
     */
    fun loadAccountAccess() {
        try {
            val jsonValue = ObjectMapper().readValue(
                mPreference.getString("account_access", "[]"), AccountAccessTypeRef()
            ) as List<String>

            if (jsonValue.size > 1) {
                accountAccessLabel = "All Accounts"
            } else if (jsonValue.size > 0) {
                accountAccessLabel = jsonValue[0]
            } else {
                accountAccessLabel = ""
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        selectedAccount = (accountAccessLabel)
    }


     /**
      * Fetches the account LiveData on the IO dispatcher, then observes it on Main with the view's
      * lifecycle owner, so the observer is removed with the fragment's view.
      */
     fun getAllAssetAccountLivedata() {

        CoroutineScope(Dispatchers.IO).launch {

            val allAccounts = mRepository.getAllAssetAccounts()
            withContext(Dispatchers.Main) {
                view.showProgress()
                // Observe only while the fragment still has a view attached
                if (view.view != null && view.isAdded && (!view.isRemoving || view.activity != null
                            || !view.isDetached || !view.isAdded || view.view != null)) {
                    allAccounts.observe(view.viewLifecycleOwner,
                        LiveDataObserver(
                            view, 2
                        ))
                }
            }
        }
    }

    /**
     * Reloads the inbox from its first page, or the first filtered page while a filter is applied.
     */
    fun refresh() {
        if (MessagesFragmentView.isFilterApplied()) {
            getInteractionOnFilter(0, view.getFilterType() == MessagesFragmentView.FilterType.UNREAD, view.isCallConclusionNeeded())
        } else {
            interactionManager?.loadInteractions(0, interactions)
        }
    }

    /**
     * Asks the repo to load interactions starting at index into the shared interactions list.
     */
    fun insertInteractionsAt(index: Int){
        interactionManager!!.loadInteractions(index, interactions)
    }

    /**
     * Builds a 20-item inbox history request and sends it on the IO dispatcher; an offset of 0
     * starts a fresh list, while any other offset continues after the last loaded item.
     */
    fun getInteractionOnFilter(offset: Int, inputUnread: Boolean, needCallConclusion:Boolean) {
        pageOffset = offset

        val params = FullHistoryParamJDO()
        params.setUniquePin(mPreference.getString("asset_account_id", null));
        params.setSize(20);
        params.setLabel(InteractionRepo.RepoType.INBOX.label.lowercase());
        params.setCallConclusion(needCallConclusion);
        // With inputUnread set, the server is told read interactions are not needed, and
        // unreadList also drops read ones from the response.
        if (inputUnread) {
            params.setNeedReadInteraction(false)
        }

        val factory = ObjectMapper()
        val mapper = PreferenceStore(context).getPreferences()

        val hasMore  = Ref.BooleanRef()
        hasMore.element = true
        var accessLabel:List<String>? = null
        try {
            accessLabel = factory.readValue(
                mapper.getString("account_access", "[]"), AccountListTypeRef()
            ) as List<String>
        } catch (e: IOException) {
            SentryReporter.captureException(e)
            e.printStackTrace()
        }
        // A specific selection is sent as the account number. With "All Accounts", only a "member"
        // role with exactly one access entry sends that entry; otherwise no account number is
        // sent.
        if (!selectedAccount.equals("All Accounts")) {
                var selectedAccNum=selectedAccount
            if(selectedAccount.length > 10 && selectedAccount.contains("+")) {

                selectedAccNum=selectedAccount.substring(selectedAccount.length%10)

            }
            params.setAccountNumber(selectedAccNum)
        } else {
            val role = mapper.getString("user_role", "")!!

            if (role.equals("member", ignoreCase = true)) {
                if (accessLabel != null) {
                    if (accessLabel.size == 1) {
                        params.setAccountNumber(accessLabel[0])
                    }
                }
            }
        }

        // Paging goes backwards by time: when items are already loaded and offset is not 0, toDate
        // is one below the last item's time, so a last time of 1000 requests items up to 999.
        var toDate = -1L
        if (filteredInteractions.size == 0 || pageOffset == 0) {
            filteredInteractions.clear()
        } else if (filteredInteractions.size > 0) {
            toDate = filteredInteractions[filteredInteractions.size - 1].time - 1
        }

        if (toDate != -1L) {
            params.setToDate(toDate)
        }

        if (fromDate != -1L) {
            params.setFromDate(fromDate)
        }



        // The request runs on the IO dispatcher. filteredInteractions is filled and shown from the
        // Main block.
        CoroutineScope(Dispatchers.IO).launch {
            val response = InteractionApi.fetchHistory(
                mPreference.getString("fullAuth_accessToken", ""), params
            )
            // Responses other than 200 change nothing and the view is not updated.
            if (response.getResponseStatusCode() == 200) {

                val mapper = ObjectMapper()
                val collection: InteractionCollection = InteractionParser
                    .parseInteractions(response.getResponseData())

                val serverInteractions = unreadList(inputUnread, collection)

                val parameters =
                    JSONObject(response.getResponseData()).optJSONObject(
                        "params"
                    )
                // The next value in params decides whether more pages exist; if params is missing,
                // hasMore stays true.
                if (parameters != null) {
                    val next = parameters.optLong("next", -1)

                    if (next != -1L) {
                        hasMore.element = true
                    } else {
                        hasMore.element = false
                    }
                }

                withContext(Dispatchers.Main) {
                  if (serverInteractions != null && !serverInteractions.isEmpty()) {
                      // Later pages are appended; a first page is inserted at the front of the
                      // cleared list.
                      if (pageOffset > 0) {
                          filteredInteractions.addAll(serverInteractions)
                      } else {
                          filteredInteractions.addAll(
                              0,
                              serverInteractions
                          )
                      }
                  }
                  // pageOffset grows by the number of items received; the repo is then given the
                  // filtered list.
                  pageOffset = pageOffset + serverInteractions!!.size
                  interactionManager!!.replaceInteractions(filteredInteractions)

                  val unread = countUnread()
                  view.updateUnreadCount(unread)

                  // When no more pages exist, onReset refreshes the list before showing it without
                  // scrolling; otherwise scrolling is requested only when this was the first page.
                  if (!hasMore.element) {
                                onReset()
                                showInteractions(
                                    filteredInteractions,
                                    false,
                                    false
                                )
                            } else {
                              showInteractions(
                                  filteredInteractions,
                                  false,
                                  offset == 0
                              )
                            }

                }
            }
        }
    }

    /**
     * With inputUnread, only unread interactions are kept from the parsed collection; otherwise
     * the parsed list is returned as it is.
     */
    private fun unreadList(
        inputUnread: Boolean,
        collection: InteractionCollection
    ): List<Interaction>? {
        val interactions 	= if (inputUnread) {
            val List = collection.interactionList
            val filterList		 = ArrayList<Interaction>();
            for( interaction in List) {
                if (!interaction.isRead) {
                    filterList.add(interaction)
                }
            }
            filterList
        }else {
            collection.interactionList
        }
        return interactions
    }

    companion object {
        const val DEFAULT_OFFSET: Int = 0
        /**
         * Shared by every presenter instance in the process and rebuilt by setAccounts; the getter
         * returns the live map itself, not a copy.
         */
        private val accountsByNumber = HashMap<String, AssetAccount?>()

        @JvmStatic
        fun getAccountsByNumber(): HashMap<String, AssetAccount?> = accountsByNumber
    }

    /**
     * Reads the current repo's type; throws NullPointerException before loadInbox sets
     * interactionManager.
     */
    val folder: InteractionRepo.RepoType
        get() = interactionManager!!.getType()
}
