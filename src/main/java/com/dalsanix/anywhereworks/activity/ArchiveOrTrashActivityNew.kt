/*
 * Shows the Archive or Trash folder, picked by the "inbox_type" intent extra, as a paged list of
 * interactions. An ArchiveOrTrashPresenter fills the shared `interactions` list and reports back
 * through onListUpdated, onReset and onInteraction. Tapping a row opens the detail screen, while
 * swipe actions start a multi-select mode capped at 20 items or move one item back to the inbox. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, patches the list
 * when sync events arrive. Paging is gated by the isLoadingMore and canLoadMore flags, and
 * selection is tracked both in selectedInteractions and in each Interaction's selected flag.
 */
package com.dalsanix.anywhereworks.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.InteractionAdapter
import app.binding.RelativeListBinding
import app.chat.AnalyticsTracker
import app.chat.CallDialogs
import app.chat.PreferenceStore
import app.chat.SyncPointStore
import labels.LabelNameResolver
import app.listeners.ActionClickRouter
import app.listeners.ActivityClickRouter
import app.listeners.ComparatorAdapter
import app.listeners.InteractionTimeComparator
import app.listeners.NavigationClickListener
import app.listeners.RunnableTaskRouter
import app.listeners.ToolbarClickListener
import app.tasks.ActivityIntentRunnable
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import app.interaction.InteractionListener
import app.interaction.InteractionRepo
import diffutil.InteractionDiffCallback
import org.json.JSONArray
import presenter.ArchiveOrTrashPresenter
import java.util.Collections

/**
 * Implements InteractionListener so the presenter created in onCreate can push page results,
 * single-item updates and load resets back into this screen.
 */
class ArchiveOrTrashActivityNew : AppCompatActivity(), InteractionListener<Interaction> {

    /**
     * Inflated in onCreate, so every view access below depends on onCreate having run first.
     */
    lateinit var binding: RelativeListBinding
    /**
     * True while a next-page load started by the scroll listener is pending. onReset clears it,
     * and so does onListUpdated when hasMore is false. While it is set, pull-to-refresh is
     * refused.
     */
    private var isLoadingMore = false

    /**
     * A single list shared by reference with the adapter, the presenter's loadInteractions calls
     * and the detail-screen bundle. It is changed in place, so each change needs a matching
     * adapter notify.
     */
    private val interactions = ArrayList<Interaction>()
    /**
     * Holds at most 20 entries, a cap enforced in toggleItemSelection. onListUpdated prunes it to
     * the items still present after a reload.
     */
    private val selectedInteractions = ArrayList<Interaction>()
    private var adapter: InteractionAdapter? = null
    private lateinit var mPresenter: ArchiveOrTrashPresenter
    private var inSelectionMode = false
    private var assetAccounts: ArrayList<AssetAccount>? = null
    /**
     * Read once from the intent. It chooses the repository, the label id that keeps items in the
     * list, the empty-state text and which toolbar icons appear during selection.
     */
    private var inboxType: InteractionRepo.RepoType? = null

    /**
     * Cleared in onActivityResult and set again by the scroll listener on every scroll callback.
     */
    private var canLoadMore = true

    private val itemActionListener = object : InteractionAdapter.InteractionListener {

        // Outside selection mode, this opens the detail screen with the whole list and the tapped
        // position. Request code 110 is what onActivityResult checks for when the screen returns.
        override fun onItemClick(position: Int) {
            if (isInSelectionMode()) {
                toggleItemSelection(position)
            } else {
                val journey = AnalyticsTracker.getInstance(this@ArchiveOrTrashActivityNew)
                journey.sendEvent("Message Viewed", "Archive", "")
                journey.sendEvent("Message View Mode", "By Tap", "")
                val detailIntent = Intent(this@ArchiveOrTrashActivityNew, MessageDetailActivityNew::class.java)
                val bundle = Bundle()
                bundle.putParcelableArrayList("interaction_list", interactions)
                bundle.putInt("current_interaction_position", position)
                bundle.putSerializable("inbox_type", getPresenter().getCurrentFolder())
                bundle.putParcelableArrayList("asset_account_list", assetAccounts)
                detailIntent.putExtra("bundle_detail", bundle)
                startActivityForResult(detailIntent, 110)
                overridePendingTransition(R.anim.slide_in_right, R.anim.zero_animation)
            }
        }

        // Unlocks dragging and enters selection mode only on the first action, then toggles the
        // row. The toggle is what actually adds the item to the selection.
        override fun onItemDelete(position: Int) {
            if (!isInSelectionMode()) { adapter?.setDragLocked(false)
                enterSelectionMode()
            }
            toggleItemSelection(position)
        }

        // Behaves exactly like onItemDelete: the first call enters selection mode and every call
        // toggles the row at the position.
        override fun onItemMark(position: Int) {
            if (!isInSelectionMode()) { adapter?.setDragLocked(false)
                    enterSelectionMode()
            }
            toggleItemSelection(position)
        }

        // Acts only with an active network, otherwise it shows a toast. The item is read before
        // the presenter call, so `position` must still be a valid index at that point, or the
        // lookup throws.
        override fun onFolderChanged(repoType: InteractionRepo.RepoType, position: Int) {
            val networkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            val isConnected = networkInfo != null && networkInfo.isConnected
            if (isConnected) {
                val movedInteraction = interactions[position]
                adapter?.clearSelection()
                getPresenter().moveToInbox(movedInteraction)
                // The contains check stops the local removal and notifyItemRemoved from running
                // when the item has already left the list.
                if (interactions.contains(movedInteraction)) {
                    interactions.remove(movedInteraction)
                    adapter?.notifyItemRemoved(position)
                }
            } else {
                CallDialogs.showToast(this@ArchiveOrTrashActivityNew, "There is no internet connection")
            }
        }
    }

    companion object{
        /**
         * Serves as the starting value of the scroll tracker and of several local placeholders.
         */
        const val defaultPosition = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= RelativeListBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        val userPreferences = PreferenceStore(this).getPreferences()
        val syncStore = SyncPointStore(this)

        // Builds the greeting from the stored first and last name. A missing key falls back to the
        // default given to getString.
        binding.statusText.text = "Welcome, ${userPreferences.getString("first_name", "")} ${userPreferences.getString("last_name", "")}!"
        binding.avatarIcon.setOnClickListener(NavigationClickListener(this, 2))
        binding.menuIcon.setOnClickListener(ToolbarClickListener(this, 2))
        binding.backIcon.setOnClickListener(ActivityClickRouter(this, 1))

        if (intent != null) {
            // A caller must supply "inbox_type", because casting a missing extra to the non-null
            // RepoType throws.
            inboxType = intent.getSerializableExtra("inbox_type") as InteractionRepo.RepoType
            val accountNumber = intent.getStringExtra("account_number")
            if (intent.hasExtra("bundle_detail") && intent.getBundleExtra("bundle_detail") != null) {
                val bundle = intent.getBundleExtra("bundle_detail")
                // Only forwarded to the detail screen in onItemClick. It stays null when the
                // bundle is absent.
                assetAccounts = bundle?.getParcelableArrayList("asset_account_list")

            }
            // The Trash folder hides the left icon and shows the date text. Every other folder
            // hides the date text.
            if(inboxType == InteractionRepo.RepoType.TRASH){
                binding.leftIcon.visibility =  View.GONE
                binding.dateText.visibility = View.VISIBLE
            }else{
                binding.dateText.visibility = View.GONE
            }
            val folder = accountNumber.let {
                InteractionRepo.FIRST_PAGE
            }
            // The `!!` on the next line means a folder type with no repository crashes here,
            // before the presenter exists.
            val mInteractionRepo = InteractionRepo.RepoResolver.resolve(inboxType)
            mPresenter = ArchiveOrTrashPresenter(mInteractionRepo!!, this)
            mPresenter.attach(this)

        }
        binding.rightIcon.setOnClickListener(ActionClickRouter(this, 1))
        binding.subtitleText.text = inboxType?.label
        binding.refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                // When a page load is already running, the refresh is dropped and the spinner is
                // stopped so it does not keep spinning.
                if (!isLoadingMore()) {
                    // pull-to-refresh flag
                    getPresenter().loadInteractions(this@ArchiveOrTrashActivityNew.interactions, -1)
                } else if (binding.refreshLayout.isRefreshing) {
                    binding.refreshLayout.isRefreshing = false
                }
            }
        })


        /**
         * Loads the next set of interactions when the user reaches the bottom of the list
         */
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Remembers the last visible position from the previous callback, so only downward
            // movement can trigger a page load.
            private var lastVisiblePosition = defaultPosition
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                // Despite its name, this value holds the last visible item position.
                val currentFirstVisibleItem = (binding.recyclerView.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()
                if (!interactions.isEmpty() && lastVisiblePosition < currentFirstVisibleItem) {
                    // A load starts only when the last row comes into view while scrolling down.
                    // For example, with 20 items and the last visible row moving from 18 to 19, it
                    // loads with offset 20 and shows the footer spinner.
                    if (currentFirstVisibleItem == (interactions.size - 1)) {
                        if (!isLoadingMore() && canLoadMore()) {
                            binding.footerLayout.visibility = View.VISIBLE
                            setLoadingMore()
                            getPresenter().loadInteractions(this@ArchiveOrTrashActivityNew.interactions, interactions.size)
                        }
                    }
                }
                lastVisiblePosition = currentFirstVisibleItem
                // Runs on every scroll callback, so the false value set in onActivityResult lasts
                // only for one callback.
                enableLoadMore()
            }
        })

        val filter = IntentFilter()
        filter.addAction("interaction_added")
        filter.addAction("action_sync_update")
        filter.addAction("interaction_sync_needed")
        filter.addAction("action_re_sync")
        // Actions sent through LocalBroadcastManager reach onReceive below. The receiver must be
        // unregistered in onDestroy to match this call.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter)

        // The adapter is created before the first load so that onListUpdated has something to
        // dispatch the diff to. Offset 0 requests the first page.
        setupAdapter()
        mPresenter.loadInteractions(interactions, 0)
    }

    /**
     * Handles three sync actions by editing `interactions` in place and then notifying the adapter
     * or reloading through the presenter. Each branch catches and prints its own exceptions.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        private val organizer = 0

        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast with no action is ignored.
            val action = intent.action ?: return
            when (action) {
                "action_sync_update" -> {
                    try {
                        val position = defaultPosition
                        // When "ignore_locale_updates" is true, the whole update branch is
                        // skipped, including the top-up reload and the adapter refresh.
                        val ignore = intent.getBooleanExtra("ignore_locale_updates",false)

                        if(ignore == false) {
                            var interactionIds : MutableList<String>? = null
                            if (intent.hasExtra("updated_interaction_ids")) {
                                interactionIds = intent.getStringArrayListExtra("updated_interaction_ids")
                                /**
                                 * Here the interactions received from the sync are cross checked with the
                                 * current list of interactions and if the interaction exists in the
                                 * list the existing interaction is replaced or removed
                                 */

                                if (interactionIds != null && interactionIds.isEmpty() == false) {
                                    val interactionDao = InteractionDao(this@ArchiveOrTrashActivityNew)
                                    var isHeaderVisible = false
                                    for (i in interactionIds.indices) {
                                        // Each entry in "updated_interaction_ids" is itself a JSON
                                        // array string of ids. An inner element that still starts
                                        // with a bracket is parsed once more, and only its first
                                        // element is used. For example, ["a","b"] yields a and b.
                                        val sms = JSONArray(interactionIds[i])
                                        for (j in 0 until sms.length()) {
                                            var interaction_id: String? = sms.getString(j)
                                            if (interaction_id!!.startsWith("[") || interaction_id.startsWith("]")) {
                                                interaction_id = JSONArray(interaction_id).get(0).toString()
                                            }
                                            // The fresh copy comes from the local database. Ids
                                            // with no stored row are skipped.
                                            val interaction = interactionDao.getInteractionById(interaction_id)
                                            if (interaction != null) {
                                                // Both contains and indexOf rely on Interaction
                                                // equality, so a match here is an equal object, not
                                                // necessarily the same instance.
                                                if (interactions.contains(interaction)) {
                                                    val itemPosition = interactions.indexOf(interaction)
                                                    // True when the updated item no longer carries the
                                                    // label id paired with the current folder, so it
                                                    // leaves the list. Otherwise it replaces the old
                                                    // copy at the same index.
                                                    val shouldRemove =
                                                        shouldRemoveFromList(interaction)

                                                    if (shouldRemove) {
                                                        interactions.remove(interaction)
                                                    } else {
                                                        interactions.set(itemPosition, interaction)
                                                    }

                                                } else {
                                                    // An item missing from the list is appended only if
                                                    // its label id is the one paired with the current
                                                    // folder. The flag records that something was
                                                    // appended at the end, which calls for the sort
                                                    // below.
                                                    if (inboxType == InteractionRepo.RepoType.ARCHIVE && interactions != null &&
                                                        interaction.labelId == "dd32ec02-3383-4945-a1e8-b1238bdd80ab"
                                                    ) {
                                                        interactions.add(interaction)
                                                        isHeaderVisible = true
                                                    } else if (inboxType == InteractionRepo.RepoType.TRASH && interactions != null &&
                                                        interaction.labelId == "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec"
                                                    ) {
                                                        interactions.add(interaction)
                                                        isHeaderVisible = true
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Appended items are moved into time order using
                                    // InteractionTimeComparator wrapped in ComparatorAdapter. If
                                    // the sort fails, the error is printed and the list keeps its
                                    // current order.
                                    if (isHeaderVisible) {
                                        val itemPosition = defaultPosition
                                        try {
                                            val list = interactions
                                            val comparator = InteractionTimeComparator()
                                            val timeComparator = ComparatorAdapter(comparator)
                                            Collections.sort(list, timeComparator)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                            // Tops up the list after patching. An empty list reloads from offset
                            // 0, and a list under 20 loads from its current size; for example, 12
                            // items call loadInteractions(list, 12). Otherwise only the empty
                            // state is hidden.
                            if (interactions != null && interactions.isEmpty()) {
                                showProgress()
                                mPresenter.loadInteractions(interactions, 0)
                            } else if (interactions != null && interactions.size < 20) {
                                showProgress()
                                hideEmptyState()
                                mPresenter.loadInteractions(interactions, interactions.size)
                            } else {
                                hideEmptyState()
                            }
                            // A full refresh is used because the removals, replacements and sort
                            // above changed positions without notifying each row.
                            adapter!!.notifyDataSetChanged()
                        }
                    }catch (e : Exception){
                    e.printStackTrace()
                }
                }
                "interaction_sync_needed" -> {
                    try {
                        // Missing extras make `!!` throw, and the catch below absorbs it. Only the
                        // first interaction with a matching id is marked, and the presenter is
                        // told only when the id is non-null.
                        val bundle = intent.extras!!
                        val interactionID = bundle.getString("interactionID")
                        // The loop walks a snapshot copy, so changes made to `interactions` during
                        // the loop do not affect it.
                        for (interaction in ArrayList(interactions)) {
                            if (interaction.interactionId == interactionID) {
                                interaction.setHasAgentFeedback(true)
                                if (interactionID != null) {
                                    getPresenter().markAgentFeedback(interactionID)
                                }
                                adapter?.notifyDataSetChanged()
                                break
                            }
                        }
                    }catch (e : Exception){
                    e.printStackTrace()
                    }
                }
                "action_re_sync" -> {
                    try {
                        val mPagination = defaultPosition
                        // The list is emptied in place, and the first page is requested again from
                        // offset 0.
                        interactions.clear()
                        mPresenter.loadInteractions(interactions, 0)
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Returns false only for a matching pair: the Archive folder with the label id paired with
     * Archive, or Trash with its paired id. For example, in Archive an item carrying the
     * Trash-paired id gives (false || true) && (true) = true, so it is removed. For any other
     * folder type both clauses are true.
     */
    private fun shouldRemoveFromList(movedInteraction: Interaction): Boolean {
        return (inboxType != InteractionRepo.RepoType.ARCHIVE || movedInteraction.labelId != "dd32ec02-3383-4945-a1e8-b1238bdd80ab") &&
            (inboxType != InteractionRepo.RepoType.TRASH || movedInteraction.labelId != "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec")
    }


    /**
     * Shows either the message header or the list, never both. Any folder other than Archive gets
     * the Trash wording.
     */
    private fun setEmptyStateVisible(isVisible: Boolean) {
       if(isVisible){
           binding.headerLayout.visibility = View.VISIBLE
           if(inboxType == InteractionRepo.RepoType.ARCHIVE){
               binding.titleText.text = "There are no messages in your Archive."
           }else{
               binding.titleText.text ="There are no messages in your Trash."
           }
           binding.refreshLayout.visibility = View.GONE
       }else{
           binding.headerLayout.visibility = View.GONE
           binding.refreshLayout.visibility = View.VISIBLE
       }
    }
    private fun isInSelectionMode(): Boolean {
        return inSelectionMode
    }

    private fun hideEmptyState() {
          setEmptyStateVisible(false)
    }

    private fun getPresenter(): ArchiveOrTrashPresenter {
        return mPresenter
    }

    /**
     * The presenter receives selectedInteractions itself, and exitSelectionMode clears that same
     * list right after the call returns.
     */
    fun confirmSelectionWithoutFlag() {
        val selected = selectedInteractions
        val ids = selected.toString()
        getPresenter().moveInteractions(selected, false)
        exitSelectionMode()
    }

    /**
     * Differs from the other confirm methods only in passing true as the presenter's flag.
     */
    fun confirmSelectionWithFlag() {
        val selected = selectedInteractions
        getPresenter().moveInteractions(selected, true)
        exitSelectionMode()
    }

    /**
     * Passes false, the same as confirmSelectionWithoutFlag.
     */
    fun confirmSelection() {
        val selected = selectedInteractions

        getPresenter().moveInteractions(selected, false)
        exitSelectionMode()
    }

    /**
     * The presenter calls this when a load ends. It hides the footer spinner, stops the
     * pull-to-refresh spinner and clears isLoadingMore so paging can resume.
     */
    override fun onReset() {
        if (binding.footerLayout.getVisibility() == View.VISIBLE) {
            binding.footerLayout.visibility = View.GONE
        }
        if (binding.refreshLayout.isRefreshing) {
            binding.refreshLayout.isRefreshing = false
        }
        isLoadingMore =false
    }
    /**
     * Replaces a single item matched by equality and redraws only that row. Items not in the list
     * are ignored.
     */
    override fun onInteraction(interaction: Interaction?) {
        val index = interactions.indexOf(interaction)
        if (index != -1) {
            interactions[index] = interaction!!
            adapter!!.notifyItemChanged(index)
        }
    }

    private fun setupAdapter() {
        // Create the InteractionAdapter and pass it to the RecyclerView
        adapter =
            InteractionAdapter(this, interactions, itemActionListener, true, inboxType)
        binding.recyclerView.adapter = adapter
    }
    /**
     * Animates the height of emptyText from startHeight to endHeight. The animator listener is
     * attached after start() is called.
     */
    fun animateHeight(startHeight: Int, endHeight: Int) {
        val animator = ValueAnimator.ofInt(startHeight, endHeight)
        animator.setDuration(300)  // Animation duration in milliseconds
        animator.addUpdateListener { animation: ValueAnimator ->
            updateHeightFromAnimation(
               animation
            )
        }
        animator.start()
        animator.addListener(ArchiveOrTrashAnimatorListener(this))
    }

    /**
     * Setting the layout param alone does not resize the view, so requestLayout is needed on each
     * frame for the new height to apply.
     */
    fun updateHeightFromAnimation(animation: ValueAnimator) {
        val animatedHeight = animation.getAnimatedValue() as Int
        binding.emptyText.getLayoutParams().height = animatedHeight
        binding.emptyText.requestLayout()

    }

    /**
     * Public so that the runnable posted from onListUpdated can apply the diff. The adapter must
     * already exist, or `!!` throws.
     */
    fun dispatchDiffUpdates(diffResult: DiffUtil.DiffResult) {
        diffResult.dispatchUpdatesTo(adapter!!)
    }

    /**
     * Clears the selected flag on each selected item still present and redraws those rows, then
     * empties the selection. It shows the empty state if no interactions remain and restores the
     * toolbar to its normal, non-selection state.
     */
    private fun exitSelectionMode() {
        inSelectionMode = false
        adapter?.setDragLocked(true)
        val interactionList = interactions
        val selectedInteraction = selectedInteractions
        for (interaction in selectedInteraction) {
            val index = interactionList.indexOf(interaction)
            if (index != -1) {
                interactionList[index].setSelected(false)
                try {
                    if (adapter == null) {
                        setupAdapter()
                    } else {
                        adapter!!.notifyItemChanged(index)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        selectedInteraction.clear()
        if (selectedInteraction.isEmpty() && interactionList.isEmpty()) {
            setEmptyStateVisible(true)
        }
        binding.countText.text = ""
        binding.avatarIcon.visibility = View.GONE
        binding.backIcon.visibility = View.GONE
        binding.menuIcon.visibility = View.GONE
        binding.leftIcon.visibility = View.GONE
        binding.subtitleText.visibility = View.VISIBLE
    }

    private fun enterSelectionMode() {
        inSelectionMode = true
    }

    private fun isLoadingMore(): Boolean {
        return isLoadingMore
    }

    private fun setLoadingMore() {
        isLoadingMore = true
    }

    /**
     * Shows the footer spinner. It is hidden again by onReset, or by onListUpdated when no more
     * pages remain.
     */
    private fun showProgress() {
        if (binding.footerLayout.getVisibility() != View.VISIBLE) {
            binding.footerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the list with a new page set from the presenter, while keeping any selections that
     * still exist and updating the paging UI.
     */
    override fun onListUpdated(
        pInteractionList: ArrayList<Interaction>,
        hasMore: Boolean,
        shouldScrollToTop: Boolean
    ) {
        val interactionList = interactions
        // The diff is computed while `interactions` still holds the old contents, since the
        // callback compares the old list against the new one.
        val callback = InteractionDiffCallback(interactionList, pInteractionList)
        val result = DiffUtil.calculateDiff(callback)
        // dispatches the diff result to the adapter on the UI thread
        runOnUiThread(ActivityIntentRunnable(
            2,
            result,
            this
        ))
        interactionList.clear()
        interactionList.addAll(pInteractionList)
        val preserved = ArrayList<Interaction>()
        val selected = selectedInteractions
        // Re-marks selections that survive the reload. For example, if 3 items were selected and 1
        // is gone, the selection drops to 2 and those two rows keep isSelected true.
        for (item in selected) {
            if (interactionList.contains(item)) {
                preserved.add(item)
                val realIndex = interactionList.indexOf(item)
                interactionList[realIndex].isSelected = true
            }

        }
        selected.clear()
        selected.addAll(preserved)
        if (!interactionList.isEmpty() ) {
            hideEmptyState()
            // When more pages remain, the footer and isLoadingMore are left alone until onReset.
            // When none remain, all paging indicators are ended here.
            if (!hasMore) {
                if (binding.footerLayout.getVisibility() == View.VISIBLE) {
                    binding.footerLayout.visibility = View.GONE
                }
                if (binding.refreshLayout.isRefreshing) {
                    binding.refreshLayout.isRefreshing = false
                }
                isLoadingMore=false
            }
            if (shouldScrollToTop) {
                // Posted only when the presenter asks for it, after the list contents have been
                // replaced.
                runOnUiThread(RunnableTaskRouter(this, 0))
            }
        }else{
            setEmptyStateVisible(true)
        }
    }

    private fun enableLoadMore() {
        canLoadMore = true
    }

    private fun canLoadMore(): Boolean {
        return canLoadMore
    }

    fun scrollListToTop() {
        binding.recyclerView.scrollToPosition(0)
    }

    /**
     * Handles only request 110 with RESULT_OK and a "bundle_interaction" bundle. Each returned
     * item still in the list is either updated in place or removed, depending on whether its label
     * still matches this folder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val position: Int?
        if ((null != data) &&
            requestCode == 110 &&
            resultCode == Activity.RESULT_OK && data.extras != null && data.getBundleExtra(
                "bundle_interaction"
            ) != null
        ) {
            val bundlePOS = data.getBundleExtra("bundle_interaction")
            // This cast throws when the bundle has no "interaction_list".
            val interactionList = bundlePOS?.getParcelableArrayList<Interaction>("interaction_list") as ArrayList<Interaction>
            position = bundlePOS?.getInt("current_interaction_position")
            for (interaction in interactionList) {
                // The index is taken before any removal, so notifyItemRemoved below reports the
                // position the row held.
                val index = interactions.indexOf(interaction)
                if (index >= 0) {
                    // The comparison ignores case, checking the item's label id against the id
                    // resolved from this folder's label.
                    if (LabelNameResolver.toLabelId(inboxType!!.label).equals(
                            interaction.getLabelId(),
                            true
                        )
                    ) {
                        interactions.set(index, interaction)
                        try {
                            if (adapter == null) {
                                setupAdapter()
                            } else {
                                adapter!!.notifyItemChanged(index)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        interactions.remove(interaction)
                        try {
                            if (adapter == null) {
                                setupAdapter()
                            } else {
                                adapter!!.notifyItemRemoved(index)
                            }
                            if (interactions.isEmpty()) {
                                setEmptyStateVisible(true)
                            } else {
                                setEmptyStateVisible(false)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Cleared so that the scroll caused by the jump below cannot start a page load. The
            // scroll listener turns the flag back on at the end of that same callback.
            canLoadMore = false
            binding.recyclerView.scrollToPosition(position!!)
        }
    }

    /**
     * Returns the live list rather than a copy, so callers share the adapter's data.
     */
    fun getInteractions() : ArrayList<Interaction>{
        return interactions;
    }

    /**
     * Flips one row's selection. With 20 items already selected, tapping an unselected row shows a
     * toast and returns without touching any views. Tapping a selected row always removes it.
     */
    private fun toggleItemSelection(positionPar: Int) {
        var position = positionPar
        val items: MutableList<Interaction> = this.selectedInteractions
        val interactionList = this.interactions
        val currentInteraction = interactionList[position]
        if (!currentInteraction.isSelected()) {
            if (!items.contains(currentInteraction) && items.size < 20) {
                items.add(currentInteraction)
                currentInteraction.setSelected(true)
            } else if (items.size >= 20) {
                CallDialogs.showToast(this, "Reached maximum limit of 20 ")
                return
            }
        } else {
            items.remove(currentInteraction)
            currentInteraction.setSelected(false)
        }

        binding.leftIcon.visibility = View.GONE
        binding.subtitleText.visibility = View.GONE
        interactionList[position] = currentInteraction
        adapter!!.notifyItemChanged(position)
        adapter?.clearSelection()
        // When the last selected row is deselected, the screen leaves selection mode and locks
        // dragging. Otherwise it shows the count, with Archive showing the avatar and menu icons
        // and other folders showing the back icon.
        if (items.isEmpty()) {
            adapter?.setDragLocked(true)
            inSelectionMode = false
            binding.avatarIcon.visibility = View.GONE
            binding.backIcon.visibility = View.GONE
            binding.menuIcon.visibility = View.GONE
            binding.subtitleText.visibility = View.VISIBLE
            binding.leftIcon.visibility = View.GONE
            binding.countText.text = ""
        } else {
            adapter?.setDragLocked(false)
            binding.countText.text = items.size.toString()
            if (inboxType == InteractionRepo.RepoType.ARCHIVE) {
                binding.avatarIcon.visibility = View.VISIBLE
                binding.menuIcon.visibility = View.VISIBLE
            }else{
                binding.backIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Undoes the receiver registration and the presenter attach made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(syncReceiver)
        mPresenter.detach(this)
    }

    /**
     * Back first exits selection mode. Only a press outside that mode leaves the screen.
     */
    override fun onBackPressed() {
        if (inSelectionMode) {
            exitSelectionMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Performs the same connectivity check as onFolderChanged, but shows a short Toast directly
     * instead of going through CallDialogs.
     */
    fun isNetworkAvailable():Boolean{
        val connMgr : ConnectivityManager
                = (getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
        var isConnected = false
        val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
        if(networkInfo !=  null && networkInfo.isConnected){
            isConnected =true
        }else{
            val message  = "There is no internet connection"
            Toast.makeText(this@ArchiveOrTrashActivityNew,message ,Toast.LENGTH_SHORT).show()
        }
        return isConnected
    }

    /**
     * Reuses emptyText, the view that animateHeight resizes, to display the given message.
     */
    fun showUpdateInfo(pUpdateInfoText: String) {
        binding.emptyText.visibility = View.VISIBLE
        binding.emptyText.text = pUpdateInfoText
    }
    fun getInboxType(): InteractionRepo.RepoType? {
        return inboxType
    }

}
