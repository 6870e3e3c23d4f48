package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.activity.tasks.ViewTaskRunnable
import app.chat.ChatHelper
import app.collab.ContactsFragment
import app.collab.TeamsFragment
import app.listeners.ActionClickListener
import app.listeners.ClickActionRouter
import app.listeners.ContextMenuClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.fragment.AllContactFragment
import com.google.android.material.tabs.TabLayout

/**
 * The directory reached from the More tab: customers, the team and all contacts as tabs. The
 * header's search swaps in a search bar whose text filters the tab that is showing.
 */
class DirectoryActivity : AppCompatActivity() {

    enum class ContactTab { CUSTOMER, TEAM, ALL_CONTACT }

    lateinit var mContext: Activity
    lateinit var mHeaderLayout: LinearLayout
    lateinit var mSearchLayout: LinearLayout
    lateinit var mSearchText: LatoEditText
    lateinit var mCustomersFragment: ContactsFragment
    lateinit var mTeamFragment: TeamsFragment
    lateinit var mAllContactFragment: AllContactFragment
    var mCurrentFragment: ContactTab = ContactTab.values()[DEFAULT_VALUE]
    private lateinit var mViewPager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is not passed on: TeamsFragment and AllContactFragment take this activity in
        // the constructor, and the pager is given fresh pages below.
        super.onCreate(null)
        setContentView(R.layout.activity_directory)
        mContext = this
        mHeaderLayout = findViewById(R.id.directory_header_layout)!!
        mSearchLayout = findViewById(R.id.directory_search_layout)!!
        mSearchText = findViewById(R.id.directory_search_text)!!
        mViewPager = findViewById(R.id.directory_pager)!!
        val tabs: TabLayout = findViewById(R.id.directory_tabs)!!

        mCustomersFragment = ContactsFragment()
        mTeamFragment = TeamsFragment(this)
        mAllContactFragment = AllContactFragment(this)
        val pages = listOf<Pair<String, Fragment>>(
            "Customers" to mCustomersFragment,
            "Team" to mTeamFragment,
            "All Contacts" to mAllContactFragment
        )
        // Every page is kept alive, so a filter typed on one tab is still applied on returning.
        mViewPager.offscreenPageLimit = pages.size
        mViewPager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position].second
            override fun getPageTitle(position: Int) = pages[position].first
        }
        tabs.setupWithViewPager(mViewPager)
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mCurrentFragment = ContactTab.values()[position]
            }
        })

        findViewById<View>(R.id.directory_back)!!.setOnClickListener(ActionClickListener(this, 3))
        findViewById<View>(R.id.directory_search)!!.setOnClickListener(ClickActionRouter(this, 2))
        findViewById<View>(R.id.directory_search_close)!!
            .setOnClickListener(ContextMenuClickListener(this, 5))
        // Not restored either: a restored text would filter pages whose views do not exist yet.
        mSearchText.isSaveEnabled = false
        mSearchText.doAfterTextChanged { text -> filterCurrentTab(text?.toString() ?: "") }

        // The pager only accepts a page change once it has laid out its pages.
        Handler(Looper.getMainLooper()).post(ViewTaskRunnable(this, 1))
    }

    private fun filterCurrentTab(searchString: String) {
        when (mCurrentFragment) {
            ContactTab.CUSTOMER -> mCustomersFragment.filterContacts(searchString)
            ContactTab.TEAM -> mTeamFragment.filterTeams(searchString)
            ContactTab.ALL_CONTACT -> mAllContactFragment.filterContacts(searchString)
        }
    }

    override fun onBackPressed() {
        // While searching, back closes the search bar first, as its close button does.
        if (mSearchLayout.visibility == View.VISIBLE) {
            mSearchText.setText("")
            ContextMenuClickListener(this, 5).onClick(mSearchLayout)
            return
        }
        ChatHelper.hideKeyboard(this)
        super.onBackPressed()
        overridePendingTransition(R.anim.ext_remain, R.anim.exit_to_right)
    }

    companion object {
        /** Index of the tab shown when the intent names none ("tab" extra). */
        const val DEFAULT_VALUE = 0

        /** Opens the tab the intent asked for, once the pager is laid out. */
        @JvmStatic
        fun runDelayedTask(activity: DirectoryActivity) {
            val tab = activity.intent.getIntExtra("tab", DEFAULT_VALUE)
            if (tab in ContactTab.values().indices) {
                activity.mViewPager.currentItem = tab
                activity.mCurrentFragment = ContactTab.values()[tab]
            }
        }
    }
}
