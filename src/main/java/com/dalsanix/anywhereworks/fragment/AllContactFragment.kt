/*
 * Shows contacts in a RecyclerView, narrows them by search text, and opens a profile screen or a
 * sheet of members when an entry is tapped. allContacts is the list that searches draw from, and
 * displayedContacts is what the adapter shows. filterContacts fills displayedContacts, and
 * updateContactList then rebuilds the adapter and the empty-state text from it. onCreateView must
 * run first, because those methods use the lateinit views it sets. Two local broadcast receivers
 * are registered in onActivityCreated and unregistered in onDestroy. They patch an edited or
 * deleted entity in displayedContacts, re-sort it by name and copy it back into allContacts.
 */
package com.dalsanix.anywhereworks.fragment

import app.adapter.CallerAdapter
import app.adapter.ContactListAdapter4

import app.binding.RecyclerItemBinding
import app.chat.CallDialogs
import app.chat.ChatHelper
import app.chat.ContactSearch
import app.api.InteractionApi
import app.chat.PreferenceStore
import app.collab.ContextSupplier
import app.collab.ObjectSupplier
import app.listeners.ContactCallbackListener
import app.listeners.DispatchClickListener
import app.settings.SocketManager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.StreamDao
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every database, preference and view call uses the context passed in here. The no-argument
 * constructor that the framework needs to recreate a fragment falls back to the application
 * context.
 */
class AllContactFragment(pContext : Context) : Fragment() {
    private val context: Context = pContext
    val appContext: Context get() = context
    /**
     * This code is sent by openContact with startActivityForResult and checked in
     * onActivityResult, so only results from the profile screen are handled.
     */
    private val requestCode: Int = 1000

    /**
     * The supplied object must be a CoroutineScope, otherwise the cast throws on first use.
     */
    private val scope by lazy { ContextSupplier().invoke() as CoroutineScope }
    private lateinit var mContactSearchHelper: ContactSearch
    lateinit var mCommonHelper: ChatHelper
    private lateinit var binding: RecyclerItemBinding
    lateinit var mAdvanceSearchTV: LatoTextView

    val entityDatabase by lazy { ContactDao(context) }
    val contactDatabase by lazy { StreamDao(context) }
    val sharedPreferences by lazy { PreferenceStore(context).getPreferences() }

    private val viewModel by lazy { ObjectSupplier().invoke() as InteractionApi }

    private lateinit var mRecyclerView: RecyclerView
    var selectedContacts : ArrayList<EntityJDO> = ArrayList()
    /**
     * The adapter is built on this list, and every receiver and search result edits it in place.
     */
    var displayedContacts : ArrayList<EntityJDO> = ArrayList()
    var searchResults : ArrayList<EntityJDO> = ArrayList()
    /**
     * This is the source list for filterContacts. The receivers overwrite it with a copy of
     * displayedContacts.
     */
    var allContacts: ArrayList<EntityJDO> = ArrayList()

    var progressDialog: Dialog? = null

    /**
     * The value is null rather than empty once the filter is cleared. syncContacts only starts a
     * remote search while it holds text.
     */
    var searchString : String? = ""
    private lateinit var mNoContactTV: LatoTextView
    constructor() : this(AWApplication.appContext)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = RecyclerItemBinding.inflate(inflater, container)
        var root = binding.root
        // Each `!!` throws at inflation if the layout lacks that id.
        mRecyclerView = root.findViewById<RecyclerView>(R.id.contact_list)!!
        mAdvanceSearchTV = root.findViewById<LatoTextView>(R.id.advanceSearchTV)!!
        mNoContactTV = root.findViewById<LatoTextView>(R.id.noContactsTV)!!
        mCommonHelper = ChatHelper(getContext())
        mContactSearchHelper = ContactSearch()
        mAdvanceSearchTV.setOnClickListener(DispatchClickListener(this, 13))
        return root
    }

    /**
     * Matches are gathered into a separate list and removed afterwards, because removing while
     * iterating displayedContacts would throw ConcurrentModificationException. Nothing is removed
     * unless the preference is_well_received_enable is true.
     */
    private fun removeWellReceivedContacts() {
        val removeList : ArrayList<EntityJDO> =  java.util.ArrayList()
        removeList.clear()
        if (sharedPreferences.getBoolean("is_well_received_enable", false)
            && displayedContacts.size > 0) {
            // Example: "team anywhere Sales" is dropped, but "Team Anywhere" without the trailing
            // space is kept.
            for (entityJDO in displayedContacts) {
                // A null name is never matched. Both prefixes are matched ignoring case.
                if (entityJDO.name != null && (entityJDO.name.startsWith("Team Anywhere ", true) ||
                            entityJDO.name.startsWith("All Hands", true))) {
                    removeList.add(entityJDO)
                }
            }
            // removeAll goes by EntityJDO equality, so any other entry equal to a matched one is
            // also removed.
            displayedContacts.removeAll(removeList)
        }
    }

    /**
     * Each call builds a new adapter and layout manager over displayedContacts instead of
     * notifying the old adapter. pSearch only selects the empty-state text: true shows
     * no_results_found and false shows search_prompt. Any exception is printed and swallowed, so
     * the previous list stays on screen.
     */
    fun updateContactList(pSearch : Boolean) {
        val context = context
        this.let {
            try {
                removeWellReceivedContacts()
                val adapter = ContactListAdapter4(context, displayedContacts, ContactCallbackListener(this, 3))
                val layoutManager = LinearLayoutManager(context)
                mRecyclerView.layoutManager = layoutManager
                mRecyclerView.adapter = adapter
                if (displayedContacts.size == 0) {
                    mRecyclerView.visibility = View.GONE
                    mNoContactTV.visibility = View.VISIBLE
                    val message = if (pSearch) getString(R.string.no_results_found) else getString(R.string.search_prompt)
                    mNoContactTV.text = message
                } else {
                    mRecyclerView.visibility = View.VISIBLE
                    mNoContactTV.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fetch is launched before the receivers below are registered.
        scope.launch { fetchAllContacts() }
        val updateProfileSuccessFilter = IntentFilter()
        updateProfileSuccessFilter.addAction("profile_updated_success")
        updateProfileSuccessFilter.addAction("customer_profile_update")
        val customerProfileDeletedFilter = IntentFilter()
        customerProfileDeletedFilter.addAction("CUSTOMER_PROFILE_DELETE")
        // Registration uses the stored context, and onDestroy must unregister with that same
        // instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(deletedContactReceiver, customerProfileDeletedFilter)
        LocalBroadcastManager.getInstance(context).registerReceiver(profileUpdateReceiver, updateProfileSuccessFilter)

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // A missing extra gives null and changes nothing, but an extra of another type throws
            // on the cast.
            val profileJDO = data?.extras?.get("entity_jdo") as EntityJDO?
            profileJDO?.let {
                // indexOf relies on EntityJDO equality, so an edited entity that equals no
                // displayed entry is ignored.
                val tempIndex = displayedContacts.indexOf(profileJDO)
                if(tempIndex != - 1) {
                    displayedContacts[tempIndex] = profileJDO
                    updateContactList(false)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(profileUpdateReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deletedContactReceiver)
    }

    /**
     * This receiver expects a Bundle extra "entity" that holds the deleted entity under
     * "entity_jdo". It acts only if an equal entry is displayed and that entry also has the same
     * id.
     */
    private val deletedContactReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context, intent: Intent) {
            val bundle = intent.getBundleExtra("entity")
            val profileJDO = ArrayList<EntityJDO>()
            profileJDO.clear()
            if (bundle != null) {
                // Unlike the update receiver, this cast is nullable, so a missing key is simply
                // ignored.
                val entityJDO = bundle["entity_jdo"] as EntityJDO?
                if (entityJDO != null) {
                    val index : Int = displayedContacts.indexOf(entityJDO)
                    if (index >= 0 && entityJDO.id == displayedContacts[index].id) {
                        displayedContacts.remove(entityJDO)
                        if (displayedContacts.size > 1) {
                            displayedContacts.sortWith(DeletedContactComparator())
                        }
                        allContacts.clear()
                        // allContacts is rebuilt from displayedContacts so that the next
                        // filterContacts call starts from the list without the deleted entry.
                        allContacts.addAll(displayedContacts)
                        updateContactList(false)
                    }
                }
            }
        }
    }

    private val profileUpdateReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val bundle = intent.getBundleExtra("entity")
                var entityJDO: EntityJDO? = null
                if (bundle != null) {
                    // This cast is non-nullable, so a bundle without entity_jdo throws here
                    // instead of being skipped.
                    entityJDO = bundle["entity_jdo"] as EntityJDO
                }
                if (entityJDO != null) {
                    val index = displayedContacts.indexOf(entityJDO)
                    if (index >= 0 && entityJDO.id == displayedContacts[index].id) {
                        // The entry is replaced in place and then moved to its sorted position by
                        // name.
                        displayedContacts[index] = entityJDO
                        if (displayedContacts.size > 1)
                            displayedContacts.sortWith(ProfileUpdateComparator())
                        allContacts.clear()
                        allContacts.addAll(displayedContacts)
                        updateContactList(false)
                    }
                }
            }
        }
    }

    fun syncContacts() {
        // Connectivity is judged only by whether an active network exists and reports itself
        // connected.
        val activeNetworkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        val onlineStatus = activeNetworkInfo != null && activeNetworkInfo.isConnected
        if (onlineStatus) {
            // While online with an empty or null searchString, nothing happens and no message is
            // shown.
            if (!searchString.isNullOrEmpty()) {
                scope.launch { SearchContactCoroutine(this@AllContactFragment).run() }
            }
        } else {
            CallDialogs.showToast(context, "There is no internet connection")
        }
    }

    fun filterContacts(pSearchString: String) {
        // container is the same list object as allContacts, not a copy.
        val container = allContacts
        // displayedContacts is emptied at once. If the search answers later, the list stays empty
        // until the callback refills it.
        displayedContacts.clear()
        searchString = if (pSearchString != "") pSearchString else null
        if (pSearchString.isEmpty()) {
            binding.title.visibility = View.GONE
            displayedContacts.clear()
            displayedContacts.addAll(container)
            updateContactList(false)
        } else {
            // The results replace displayedContacts. The advanced-search link is shown once
            // ChatHelper.isLongEnough accepts the text, and nothing in this method hides it again.
            mContactSearchHelper.search(pSearchString, container, object : ContactSearch.SearchCallback {
                override fun onResults(pFilterList: List<EntityJDO>) {
                    displayedContacts.clear()
                    displayedContacts.addAll(pFilterList)
                    if (ChatHelper.isLongEnough(pSearchString)) {
                        if (mAdvanceSearchTV.visibility == View.GONE)
                            mAdvanceSearchTV.visibility = View.VISIBLE
                    }
                    updateContactList(false)
                }
            })
        }
    }

    /**
     * position indexes displayedContacts. COLLAB entries open a bottom sheet and return without
     * starting an activity. Other non-customer entries open ViewProfileActivity tagged as
     * TeamsContactsFragment. Customers pass the entity under two keys and also set is_entity_type.
     */
    fun openContact(position: Int) {
        ChatHelper.hideKeyboard(activity)
        val context = context
        var intent = Intent(context, ViewProfileActivity::class.java)
        val Bundle = Bundle()
        if (displayedContacts[position].type === EntityJDO.EntityType.COLLAB) {
            val bottomSheetDialog = BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogTheme)
            bottomSheetDialog.setContentView(R.layout.collab_profile_bottom_sheet)
            // Every lookup is forced with `!!` and cast, so the sheet layout must contain each id
            // with the matching view type.
            val avatar_view = bottomSheetDialog.findViewById<View>(R.id.avatar_view)!! as AvatarView
            val name_tv = bottomSheetDialog.findViewById<View>(R.id.name_tv)!! as LatoTextView
            val member_tv = bottomSheetDialog.findViewById<View>(R.id.member_tv)!! as LatoTextView
            val close_btn = bottomSheetDialog.findViewById<View>(R.id.close_btn)!! as RelativeLayout
            val recyclerView = bottomSheetDialog.findViewById<View>(R.id.members)!! as RecyclerView
            val callerList: ArrayList<EntityJDO> = ArrayList()
            val entityJDO = displayedContacts[position]
            // Null keys and keys found neither in the cache nor in the database are skipped, so
            // callerList can be shorter than count.
            entityJDO.linkedContacts.forEach { key ->
                var contactDetailsJDO: EntityJDO? = null
                if (key != null) {
                    // Prefer the cached entity, fall back to the database
                    contactDetailsJDO =
                        if (SocketManager.cachedEntities[key] != null)
                            SocketManager.cachedEntities[key]
                        else
                            ContactDao(context).getEntityById(key)
                }
                if (contactDetailsJDO != null) callerList.add(contactDetailsJDO)
            }
            val clickListener = ContactSheetClickListener(bottomSheetDialog, this, callerList)
            // The fallback color is used when colorCode is null or empty. A malformed colorCode
            // makes Color.parseColor throw.
            avatar_view.setColor(Color.parseColor(if (entityJDO.colorCode.isNullOrEmpty()) "#aeb7c3" else entityJDO.colorCode))
            name_tv.text = entityJDO.name
            // Example: count 1 gives "1 member", 3 gives "3 members", and 0 gives "0 member".
            member_tv.text = "${entityJDO.count}${if (entityJDO.count > 1) " members" else " member"}"
            val adapter = CallerAdapter(context, callerList)
            adapter.setClickListener(clickListener)
            recyclerView.layoutManager  = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            bottomSheetDialog.show()
            return
        } else if (displayedContacts[position].userType !== EntityJDO.ContactType.CUSTOMER) {
            intent = Intent(context, ViewProfileActivity::class.java)
            Bundle.putParcelable("entity_jdo", displayedContacts[position])
            Bundle.putString("source_activity", "TeamsContactsFragment")
        } else {
            val entityJDO = displayedContacts[position]
            Bundle.putParcelable("entity_jdo", entityJDO)
            Bundle.putParcelable("contact_id_intent", entityJDO)
            Bundle.putString("source_activity", "CustomersContactsFragment")
            Bundle.putBoolean("is_entity_type", true)
        }
        intent.putExtra("bundle_detail", Bundle)
        // The edited entity comes back through onActivityResult, which matches on this
        // requestCode.
        startActivityForResult(intent, requestCode)
        // The transition is applied after the activity has been started.
        requireActivity().overridePendingTransition(R.anim.right_in, R.anim.stay)
    }

    companion object {
        /** The preferences behind sharedPreferences, for Java callers holding the fragment. */
        @JvmStatic
        fun createPreferences(fragment: AllContactFragment) = PreferenceStore(fragment.context).getPreferences()
    }
}
