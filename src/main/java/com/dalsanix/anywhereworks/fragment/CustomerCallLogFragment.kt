/*
 * Shows the call history of one contact in a paged, pull-to-refresh list and acts as the
 * CallLogView for a CustomerCallLogPresenter. onAttach must run before onCreateView, because the
 * presenter it builds is used there to start the first load and by the swipe, scroll and
 * network-change listeners. The presenter answers through showProgress, showRefreshing and
 * showCallHistory. The isReloading and isLoadingMore flags decide whether a delivered page
 * replaces or extends callHistory, the list the adapter shows.
 */
package com.dalsanix.anywhereworks.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.adapter.CallHistoryAdapter
import app.chat.CallDialogs
import contracts.CallLogView
import presenter.CustomerCallLogPresenter

import com.dalsanix.anywhereworks.R
import com.dalsanix.voiceclientsdk.jdos.CallHistoryJDO

class CustomerCallLogFragment : Fragment(), CallLogView {
    private var adapter: CallHistoryAdapter? = null

    private lateinit var context: Context
    private var contactId: String? = null
    private var userName: String? = null


    private lateinit var mainView: View
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Set when a refresh is requested and cleared in showCallHistory, so a second pull is ignored
     * until the reload's rows arrive.
     */
    private var isReloading = false
    private lateinit var progressBar: ProgressBar
    private lateinit var presenter: CustomerCallLogPresenter
    /**
     * Set by showProgress(true) and cleared when showCallHistory appends a page; while it is set,
     * scrolling to the end requests no further page.
     */
    private var isLoadingMore = false
    private lateinit var networkChangeReceiver: BroadcastReceiver
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        this.context = context
        presenter = CustomerCallLogPresenter(context, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainView = inflater.inflate(R.layout.fragment_all_contact, container, false)
        swipeRefresh = mainView.findViewById(R.id.swipe_contact)!!
        recyclerView = mainView.findViewById(R.id.recyclerContacts)!!
        progressBar = mainView.findViewById(R.id.progressBarContacts)!!
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // If the argument is absent, toString() on null gives the text "null", so neither field is
        // null after these two lines.
        contactId = arguments?.getString("contact_id_intent").toString().trim()
        userName = arguments?.getString("user_name").toString().trim()
        // Reloads with the identifiers as they stand when a broadcast arrives, which is after the
        // selection below has cleared one of them.
        networkChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                presenter.loadByContact(contactId, userName)
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("network_change_listenet")
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(networkChangeReceiver, intentFilter)

        // Only one of the two identifiers is passed to the presenter
        if (contactId == userName) {
            // For example, if both arguments are "42", userName "42" is sent; if they are "42" and
            // "Ann", contactId "42" is sent.
            contactId = null
        } else {
            userName = null
        }
        presenter.loadByContact(contactId, userName)
        swipeRefresh.setOnRefreshListener {
            if (!isReloading) {
                isReloading = true
                presenter.refresh()
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Upward scrolls cannot reach a new end of the list, so only downward scrolls are
                // checked.
                if (dy < 0) return

                val pos =
                    (this@CustomerCallLogFragment.recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // With 20 rows, seeing position 19 requests the next page; -1 means no row is
                // visible.
                if (pos >= 0 && pos == callHistory.size - 1 && !isLoadingMore) {
                    presenter.loadMore()
                }
            }
        })
        return mainView
    }

    /**
     * Pull-to-refresh: reloads the call history unless a reload is already running.
     */
    fun refreshCallLogs() {
        if (!isReloading) {
            isReloading = true
            presenter.refresh()
        }
    }

    /**
     * Presenter callback that only shows a no-connection toast and starts no reload.
     */
    override fun refresh() {
        CallDialogs.showToast(context, "There is no internet connection")
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            isLoadingMore = true
        } else {
            progressBar.visibility = View.GONE
        }
    }

    override fun showRefreshing(refreshing: Boolean) {
        swipeRefresh.isRefreshing = refreshing
    }

    private var callHistory: MutableList<CallHistoryJDO> = mutableListOf()
    override fun showCallHistory(u: MutableList<CallHistoryJDO>) {
        // A refresh replaces the rows in place and a load-more appends, so 20 rows plus a page of
        // 10 gives 30; the first load takes the presenter's list itself.
        if (isReloading) {
            callHistory.clear()
            callHistory.addAll(u)
            isReloading = false
        } else if (isLoadingMore) {
            callHistory.addAll(u)
            isLoadingMore = false
        } else {
            callHistory = u
        }

        // The adapter is built once, on the first result; later results only notify it that
        // callHistory changed.
        if (adapter == null) {
            adapter = CallHistoryAdapter(context, callHistory)
            recyclerView.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops network-change reloads once the view and its widgets are gone.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(networkChangeReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(networkChangeReceiver)
    }
}
