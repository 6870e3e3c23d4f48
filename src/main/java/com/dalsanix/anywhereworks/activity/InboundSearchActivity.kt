/*
 * Runs a text search against the server inbox and lists the hits, with a date range and inbound
 * accounts as optional filters set in a bottom sheet. onCreate wires the views, the results
 * adapter and the sheet; the companion holds static entry points that take the activity, change
 * its fields and then redraw or search again. Every search goes through fetchUserSearchedMessage,
 * which cancels any earlier job, reads query, fromDate, toDate and selectedAccountNumbers on the
 * IO thread and fills the shared results list on the main thread. Each submitted text joins a
 * short recent-search list kept as JSON in the preferences.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.InboundAccountAdapter
import app.adapter.InteractionAdapter
import app.api.InteractionApi
import app.chat.CallDialogs
import app.chat.PreferenceStore
import app.chat.SentryReporter
import app.chat.sync.InteractionParser
import app.interaction.InteractionRepo
import app.listeners.ActionClickRouter
import app.listeners.ActivityClickListener
import app.listeners.ActivityClickRouter
import app.listeners.CancelListener
import app.listeners.DispatchClickListener
import app.listeners.DispatchDismissListener
import app.listeners.EditorActionListener
import app.listeners.InboundSearchActionListener
import app.listeners.InboundSearchClickListener
import app.listeners.NavigationClickListener
import app.listeners.ToolbarClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Searches the inbox on the server (InteractionApi.fetchInbox with the typed text), optionally
 * narrowed to a date range (yesterday or the last week) and to some inbound accounts, chosen in
 * the filter sheet. The last searches are kept in the preferences and offered again.
 */
class InboundSearchActivity : AppCompatActivity() {

    /**
     * Jackson needs a subclass of TypeReference to keep the List<String> element type at runtime,
     * so the stored recent searches parse as strings.
     */
    class StringListTypeReference : TypeReference<List<String>>()

    private lateinit var preferences: SharedPreferences
    private lateinit var searchInput: EditText
    private lateinit var clearButton: View
    private lateinit var recentLayout: View
    private lateinit var recentText: TextView
    private lateinit var filterChips: View
    private lateinit var dateChip: TextView
    private lateinit var accountChip: TextView
    private lateinit var progress: View
    private lateinit var emptyText: TextView
    private lateinit var retryButton: View
    private lateinit var resultsList: RecyclerView
    private lateinit var filterSheet: BottomSheetDialog
    private lateinit var accountAdapter: InboundAccountAdapter

    /**
     * Backing list shared with resultsAdapter and handed to the detail screen; it is changed on
     * the main thread and followed by a notify.
     */
    private val results = ArrayList<Interaction>()
    private var resultsAdapter: InteractionAdapter? = null
    /**
     * Active inbound accounts from the repository; each one's isSelected flag is its tick in the
     * sheet, while selectedAccountNumbers holds the filter actually sent.
     */
    private val accounts = ArrayList<AssetAccount>()
    private val selectedAccountNumbers = ArrayList<String>()
    private val recentSearches = ArrayList<String>()
    /**
     * Last submitted, trimmed text; empty means nothing was searched yet, which makes searchAgain
     * do nothing.
     */
    private var query = ""
    /**
     * Formatted bounds of the date filter; both empty means no range is sent, and dateLabel is
     * non-empty exactly when a range is set.
     */
    private var fromDate = ""
    private var toDate = ""
    private var dateLabel = ""
    /**
     * Copy of dateLabel taken when the sheet opens, compared on cancel to tell whether the range
     * changed while it was open.
     */
    private var sheetDateLabel = ""
    /**
     * The running search, kept so a new one can cancel it before its results arrive.
     */
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbound_search)
        preferences = PreferenceStore(this).getPreferences()

        searchInput = findViewById(R.id.inbound_search_input)!!
        clearButton = findViewById(R.id.inbound_search_clear)!!
        recentLayout = findViewById(R.id.inbound_recent_layout)!!
        recentText = findViewById(R.id.inbound_recent_text)!!
        filterChips = findViewById(R.id.inbound_filter_chips)!!
        dateChip = findViewById(R.id.inbound_date_chip)!!
        accountChip = findViewById(R.id.inbound_account_chip)!!
        progress = findViewById(R.id.inbound_search_progress)!!
        emptyText = findViewById(R.id.inbound_search_empty)!!
        retryButton = findViewById(R.id.inbound_search_retry)!!
        resultsList = findViewById(R.id.inbound_search_results)!!

        findViewById<View>(R.id.inbound_search_back)!!.setOnClickListener { onBackPressed() }
        searchInput.setOnEditorActionListener(EditorActionListener(this))
        clearButton.setOnClickListener(InboundSearchClickListener(this, 0))
        retryButton.setOnClickListener(InboundSearchClickListener(this, 1))
        findViewById<View>(R.id.inbound_search_action)!!.setOnClickListener(InboundSearchActionListener(this, 0))
        recentText.setOnClickListener(InboundSearchActionListener(this, 1))
        findViewById<View>(R.id.inbound_recent_more)!!.setOnClickListener(DispatchClickListener(this, 8))
        findViewById<View>(R.id.inbound_search_filter)!!.setOnClickListener(ActivityClickListener(this, 7))
        findViewById<View>(R.id.inbound_date_chip_clear)!!.setOnClickListener(ActionClickRouter(this, 6))
        findViewById<View>(R.id.inbound_clear_filters)!!.setOnClickListener(ActivityClickRouter(this, 9))

        resultsList.layoutManager = LinearLayoutManager(this)
        // Only a tap opens a result; moving, marking and deleting are ignored on this screen.
        resultsAdapter = InteractionAdapter(this, results, object : InteractionAdapter.InteractionListener {
            override fun onItemClick(position: Int) = openInteraction(position)
            override fun onFolderChanged(folder: InteractionRepo.RepoType, position: Int) {}
            override fun onItemMark(position: Int) {}
            override fun onItemDelete(position: Int) {}
        }, true, InteractionRepo.RepoType.INBOX)
        resultsList.adapter = resultsAdapter

        // The filter sheet: date range rows and the inbound accounts. Cancelling it drops the date
        // picked in it; any dismissal applies the accounts ticked in it.
        filterSheet = BottomSheetDialog(this)
        filterSheet.setContentView(R.layout.inbound_filter_sheet)
        filterSheet.findViewById<View>(R.id.filter_yesterday)?.setOnClickListener(NavigationClickListener(this, 6))
        filterSheet.findViewById<View>(R.id.filter_last_week)?.setOnClickListener(ToolbarClickListener(this, 6))
        filterSheet.setOnCancelListener(CancelListener(this))
        filterSheet.setOnDismissListener(DispatchDismissListener(this, 0))
        accountAdapter = InboundAccountAdapter(this, accounts, this)
        filterSheet.findViewById<RecyclerView>(R.id.filter_account_list)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = accountAdapter
        }
        // Each emission replaces the account list in place, and the adapter holds the same
        // ArrayList, so a notify is enough; a null emission leaves it empty.
        AssetAccountRepository(this).getAllActiveAssetAccounts().observe(this) { list ->
            accounts.clear()
            if (list != null) accounts.addAll(list)
            accountAdapter.notifyDataSetChanged()
        }

        // These run last because they touch the views and preferences assigned above; with no
        // filter and no search yet, the chips and the spinner start hidden.
        loadRecentSearches()
        refreshFilterChips()
        showResultsHidden()
    }

    private fun openInteraction(position: Int) {
        // The detail screen gets the whole result list and the tapped index, so it can page
        // through the hits, plus the account list.
        val detailIntent = Intent(this, MessageDetailActivityNew::class.java)
        val bundle = Bundle()
        bundle.putParcelableArrayList("interaction_list", results)
        bundle.putInt("current_interaction_position", position)
        bundle.putSerializable("inbox_type", InteractionRepo.RepoType.INBOX)
        bundle.putParcelableArrayList("asset_account_list", accounts)
        detailIntent.putExtra("bundle_detail", bundle)
        startActivityForResult(detailIntent, 110)
    }

    /* -------------------- recent searches -------------------- */

    private fun loadRecentSearches() {
        // A missing key reads as "[]"; unreadable JSON is logged and leaves the list empty instead
        // of failing the screen.
        recentSearches.clear()
        try {
            recentSearches.addAll(ObjectMapper().readValue(preferences.getString(RECENT_SEARCHES_KEY, "[]"), StringListTypeReference()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        showRecentSearches()
    }

    /** The newest search comes first; a repeated one moves to the front; five are kept. */
    private fun saveRecentSearch(text: String) {
        // Example: [a, b, c, d, e] and searching c gives [c, a, b, d, e]; searching f then gives
        // [f, c, a, b, d, e], trimmed to five by dropping e. The list is written back as JSON
        // every time.
        recentSearches.remove(text)
        recentSearches.add(0, text)
        while (recentSearches.size > MAX_RECENT_SEARCHES) recentSearches.removeAt(recentSearches.size - 1)
        preferences.edit().putString(RECENT_SEARCHES_KEY, ObjectMapper().writeValueAsString(recentSearches)).apply()
    }

    private fun showRecentSearches() {
        if (recentSearches.isEmpty()) {
            recentLayout.visibility = View.GONE
        } else {
            recentLayout.visibility = View.VISIBLE
            // Only the newest search is shown as text; the others are reached through the list
            // dialog.
            recentText.text = recentSearches[0]
        }
    }

    private fun searchFor(text: String) {
        // Putting the text into the field lets startSearch read and trim it the same way as typed
        // input; the cursor goes to its end.
        searchInput.setText(text)
        searchInput.setSelection(text.length)
        startSearch()
    }

    /* -------------------- search -------------------- */

    private fun startSearch() {
        val text = searchInput.text.toString().trim()
        // Blank or whitespace-only input stops here with a toast, leaving query and earlier
        // results untouched.
        if (text.isEmpty()) {
            CallDialogs.showToast(this, "Enter a text to search")
            return
        }
        query = text
        // Saved before the request, so a search that fails still enters the recent list.
        saveRecentSearch(text)
        recentLayout.visibility = View.GONE
        fetchUserSearchedMessage(false)
    }

    private fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(searchInput.windowToken, 0)
    }

    /** A fresh search empties the list first; a load-more keeps it. */
    private fun showSearchState(isLoadMore: Boolean) {
        if (!isLoadMore) {
            results.clear()
            resultsAdapter?.notifyDataSetChanged()
        }
        emptyText.visibility = View.GONE
        retryButton.visibility = View.GONE
        // The spinner stays until showResultsHidden runs after the fetch returns.
        progress.visibility = View.VISIBLE
    }

    /**
     * Blocking, so it runs off the main thread. Null when the request or the parsing failed.
     */
    private fun fetchInteractions(): ArrayList<Interaction>? {
        return try {
            // Reads the current fields and preferences on the IO thread; the account numbers are
            // copied into a new list so changes made on the main thread during the request do not
            // reach the call. Missing token or account id preferences are sent as empty strings.
            val helper = InteractionApi.fetchInbox(
                query,
                preferences.getString("fullAuth_accessToken", ""),
                preferences.getString("asset_account_id", ""),
                fromDate, toDate, ArrayList(selectedAccountNumbers)
            )
            // Only 200 and 201 count as success; a null helper or any other code gives null, which
            // the caller shows as a failed search.
            if (helper != null && (helper.responseStatusCode == 200 || helper.responseStatusCode == 201)) {
                ArrayList(InteractionParser.parseInteractions(helper.responseData).interactionList)
            } else null
        } catch (e: Exception) {
            // Any exception, from the request or the parser, is reported and turned into null.
            SentryReporter.reportException(e)
            e.printStackTrace()
            null
        }
    }

    private fun showResultsHidden() {
        progress.visibility = View.GONE
    }

    private fun onSearchResultsLoaded(pInteractionList: ArrayList<Interaction>, isLoadMore: Boolean) {
        // A fresh search replaces the list; a load-more appends the new page to it.
        if (!isLoadMore) results.clear()
        results.addAll(pInteractionList)
        resultsAdapter?.notifyDataSetChanged()
        resultsList.visibility = View.VISIBLE
        // An empty result is not a failure: the list stays visible and the message names the
        // query, while hideResults handles a null fetch.
        if (results.isEmpty()) {
            emptyText.visibility = View.VISIBLE
            emptyText.text = "No messages found for \"$query\""
        } else {
            emptyText.visibility = View.GONE
        }
    }

    /** A failed search hides the list and offers a retry. */
    private fun hideResults() {
        resultsList.visibility = View.GONE
        emptyText.visibility = View.VISIBLE
        emptyText.text = "Search failed"
        retryButton.visibility = View.VISIBLE
    }

    private fun fetchUserSearchedMessage(
        isLoadMore: Boolean
    ) {
        // Cancelling the previous job keeps a slower earlier response from overwriting newer
        // results; lifecycleScope also cancels it when the activity is destroyed.
        searchJob?.cancel()
        searchJob = lifecycleScope.launch {
            // The keyboard is hidden only for a fresh search.
            if (!isLoadMore) {
                hideKeyboard()
            }
            showSearchState(isLoadMore)

            // Load the interactions off the main thread
            val lInteractionList = withContext(Dispatchers.IO) {

                fetchInteractions()
            }

            // The spinner is hidden on both outcomes, before the list or the error is shown.
            showResultsHidden()

            if (lInteractionList != null) {
                onSearchResultsLoaded(
                    lInteractionList,
                    isLoadMore
                )
            } else {
                hideResults()
            }
        }
    }

    /* -------------------- filters -------------------- */

    /** Searches again with the current filters, once a text was searched. */
    private fun searchAgain() {
        // Filter changes re-run the stored query, not whatever the field holds now, and only after
        // a search was made.
        if (query.isNotEmpty()) fetchUserSearchedMessage(false)
    }

    private fun refreshFilterChips() {
        dateChip.visibility = if (dateLabel.isEmpty()) View.GONE else View.VISIBLE
        // The clear icon of the date chip follows the chip's visibility.
        findViewById<View>(R.id.inbound_date_chip_clear)?.visibility = dateChip.visibility
        dateChip.text = dateLabel
        accountChip.visibility = if (selectedAccountNumbers.isEmpty()) View.GONE else View.VISIBLE
        // One account shows its number; more show a count, e.g. three ticked gives "3 accounts".
        // With none the chip is gone, so "0 accounts" is not shown.
        accountChip.text = if (selectedAccountNumbers.size == 1) selectedAccountNumbers[0] else "${selectedAccountNumbers.size} accounts"
        // The whole chip row hides only when neither filter is set.
        filterChips.visibility = if (dateLabel.isEmpty() && selectedAccountNumbers.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Sets the range from the start of the day daysBack ago to the end of the day dayEndBack ago. */
    private fun setDateRange(label: String, daysBack: Int, dayEndBack: Int) {
        // The pattern includes milliseconds and a numeric zone offset, so the bounds carry the
        // device's local time zone.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        val start = Calendar.getInstance()
        // Example: selectYesterday (1, 1) gives yesterday 00:00:00.000 to yesterday 23:59:59.999;
        // selectLastWeek (7, 0) gives seven days ago 00:00:00.000 to today 23:59:59.999, spanning
        // eight calendar days.
        start.add(Calendar.DAY_OF_YEAR, -daysBack)
        start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0); start.set(Calendar.MILLISECOND, 0)
        val end = Calendar.getInstance()
        end.add(Calendar.DAY_OF_YEAR, -dayEndBack)
        end.set(Calendar.HOUR_OF_DAY, 23); end.set(Calendar.MINUTE, 59); end.set(Calendar.SECOND, 59); end.set(Calendar.MILLISECOND, 999)
        fromDate = format.format(start.time)
        toDate = format.format(end.time)
        dateLabel = label
        refreshFilterChips()
        // Picking a date closes the sheet; setDateRange itself stores the range and does not start
        // a search.
        filterSheet.dismiss()
    }

    /** Row 0 is "All Accounts": ticking it clears the others, ticking another clears it. */
    fun toggleAccountSelection(position: Int) {
        // Positions outside the current list are ignored.
        if (position < 0 || position >= accounts.size) return
        val account = accounts[position]
        account.isSelected = !account.isSelected
        // The all row is found by its account number text, trimmed and compared ignoring case, not
        // by its position.
        val isAllRow = account.accountNo.trim().equals("All Accounts", true)
        // Only ticking clears other rows; unticking changes nothing else, so every row can end up
        // unticked. Example: with A and B ticked, ticking All unticks A and B; ticking C then
        // unticks All.
        if (account.isSelected) {
            for (other in accounts) {
                if (other !== account && (isAllRow || other.accountNo.trim().equals("All Accounts", true))) {
                    other.isSelected = false
                }
            }
        }
        // Ticks change only the account objects; the applied filter is rebuilt from them in
        // collectSelectedAccounts.
        accountAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Preference key under which the recent searches are stored as a JSON array of strings.
         */
        private const val RECENT_SEARCHES_KEY = "inbound_recent_searches"
        private const val MAX_RECENT_SEARCHES = 5

        @JvmStatic
        fun clearDateFilter(activity: InboundSearchActivity) {
            activity.fromDate = ""
            activity.toDate = ""
            activity.dateLabel = ""
            activity.refreshFilterChips()
            activity.searchAgain()
        }

        @JvmStatic
        fun clearSearchFilters(activity: InboundSearchActivity) {
            activity.fromDate = ""
            activity.toDate = ""
            activity.dateLabel = ""
            activity.selectedAccountNumbers.clear()
            for (account in activity.accounts) account.isSelected = false
            activity.accountAdapter.notifyDataSetChanged()
            activity.refreshFilterChips()
            activity.searchAgain()
        }

        /** Empties the search field and shows the recent searches again. */
        @JvmStatic
        fun clearSearchText(activity: InboundSearchActivity, view: View?) {
            activity.searchInput.setText("")
            // query is reset too, so filter changes made afterwards do not search until a new text
            // is submitted.
            activity.query = ""
            activity.results.clear()
            activity.resultsAdapter?.notifyDataSetChanged()
            activity.emptyText.visibility = View.GONE
            activity.retryButton.visibility = View.GONE
            activity.showRecentSearches()
            activity.searchInput.requestFocus()
        }

        /** The filter sheet was cancelled: the date picked in it is dropped. */
        @JvmStatic
        fun clearSelectedDateRange(activity: InboundSearchActivity) {
            // An unchanged label means the range was already set before the sheet opened, so it is
            // kept; e.g. "Yesterday" both at opening and on cancel clears nothing. Unlike
            // clearDateFilter, no new search starts.
            if (activity.dateLabel == activity.sheetDateLabel) return
            activity.fromDate = ""
            activity.toDate = ""
            activity.dateLabel = ""
            activity.refreshFilterChips()
        }

        /** The filter sheet closed: its ticked accounts become the filter ("All Accounts" is no filter). */
        @JvmStatic
        fun collectSelectedAccounts(activity: InboundSearchActivity) {
            // The filter is rebuilt from scratch, so an unticked account drops out; if only the
            // all row is ticked, the list ends up empty, which sends no account filter.
            activity.selectedAccountNumbers.clear()
            for (account in activity.accounts) {
                if (account.isSelected && !account.accountNo.trim().equals("All Accounts", true)) {
                    activity.selectedAccountNumbers.add(account.accountNo)
                }
            }
            activity.refreshFilterChips()
            activity.searchAgain()
        }

        /** The keyboard's search key searches; other actions are left to the field. */
        @JvmStatic
        fun handleEditorAction(activity: InboundSearchActivity, actionId: Int): Boolean {
            // Returning true consumes the search key; other actions return false so the field's
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                activity.startSearch()
                return true
            }
            return false
        }

        @JvmStatic
        fun onSearchActionClick(activity: InboundSearchActivity) = activity.startSearch()

        /** Retries the last search. */
        @JvmStatic
        fun runPendingSearch(activity: InboundSearchActivity) {
            // With no earlier query this falls back to the field text, which shows a toast if it
            // is empty.
            if (activity.query.isNotEmpty()) activity.fetchUserSearchedMessage(false) else activity.startSearch()
        }

        @JvmStatic
        fun selectYesterday(activity: InboundSearchActivity) = activity.setDateRange("Yesterday", 1, 1)

        @JvmStatic
        fun selectLastWeek(activity: InboundSearchActivity) = activity.setDateRange("Last week", 7, 0)

        /** Lists every kept search; the one picked is searched again. */
        @JvmStatic
        fun selectRecentSearchFromList(activity: InboundSearchActivity) {
            // With nothing stored, no dialog opens.
            if (activity.recentSearches.isEmpty()) return
            AlertDialog.Builder(activity)
                .setTitle("Recent searches")
                .setItems(activity.recentSearches.toTypedArray()) { _, which ->
                    activity.searchFor(activity.recentSearches[which])
                }
                .show()
        }

        /** Searches the newest kept search again. */
        @JvmStatic
        fun selectRecentSearchFromText(activity: InboundSearchActivity) =
            activity.searchFor(activity.recentText.text.toString())

        @JvmStatic
        fun showFilterSheet(activity: InboundSearchActivity) {
            activity.hideKeyboard()
            // Opening again while it shows is ignored, so the snapshot below is not overwritten by
            // a range picked in the open sheet.
            if (!activity.filterSheet.isShowing) {
                activity.sheetDateLabel = activity.dateLabel
                activity.filterSheet.show()
            }
        }
    }
}
