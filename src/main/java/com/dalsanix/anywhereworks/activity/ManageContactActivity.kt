/*
 * Shows either a team-member list or a contact list in one frame container. It picks the fragment
 * from the "header" extra and sets the toolbar title and search hint to match. After recreation it
 * reuses the fragment the fragment manager restored into the container instead of adding a
 * duplicate. The search watcher reads the mode and the active fragment through companion
 * accessors. A result from the screen opened by openAddContact comes back in onActivityResult and
 * is handed to the contacts fragment.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.binding.FrameContainerBinding
import app.binding.ImageTextBinding
import app.binding.MessageInputBinding
import app.collab.ContactsFragment
import app.collab.ContactsListFragment
import app.listeners.ActionClickRouter
import app.listeners.ActivityClickListener
import app.listeners.CommonActivityClickRouter

class ManageContactActivity : FragmentActivity() {

    private var contactsFragment: ContactsFragment? = null
    private var teamFragment: ContactsListFragment? = null
    private var selectMode = false
    private var teamMode = true
    /**
     * Request code shared by openAddContact and onActivityResult; both must use the same value for
     * the result to be recognised.
     */
    private val REQUEST_ADD_CONTACT = 1111

    /**
     * Only an OK result for REQUEST_ADD_CONTACT is forwarded; cancelled results and other codes
     * are ignored. If data is missing, the entity passed is null. In team mode contactsFragment is
     * null, so nothing is added.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                REQUEST_ADD_CONTACT -> {
                    contactsFragment?.addContact(
                        data?.getParcelableExtra<EntityJDO>(
                            "entity"
                        )
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frameContainerBinding: FrameContainerBinding = FrameContainerBinding.inflate(layoutInflater)
        val frameContainer = frameContainerBinding.frameContainer
        setContentView(frameContainerBinding.root)
        val sidePanelBinding: ImageTextBinding = ImageTextBinding.bind(frameContainerBinding.sidePanel.rootLayout)
        val toolbarHeader = sidePanelBinding.label
        val contactAddIcon = sidePanelBinding.rightIcon
        val searchLayout: MessageInputBinding = MessageInputBinding.bind(frameContainerBinding.bottomBar.rootLayout)
        val searchEditText = searchLayout.messageInput

        val fragmentTransaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        // After a configuration change the fragment manager has already re-added the previous
        // fragment to the container, so it is looked up here to be reused.
        val restoredFragment = supportFragmentManager.findFragmentById(frameContainer.id)

        if (intent.hasExtra("select_contact")) {
            selectMode = true
            contactAddIcon.visibility = View.GONE
        }

        // String?.equals with ignoreCase false needs an exact match. "Team" picks team mode, while
        // "team" or a missing header (null) falls through to contacts.
        if (intent.getStringExtra("header").equals("Team", ignoreCase = false)) {
            searchEditText.hint = "Search team members"
            toolbarHeader.text = "Team Members"
            teamMode = true
            teamFragment = restoredFragment as? ContactsListFragment ?: ContactsListFragment()
            contactAddIcon.visibility = View.GONE
            // The identity check adds the fragment only when it was newly created; a restored one
            // is already attached.
            if (teamFragment !== restoredFragment) fragmentTransaction.add(frameContainer.id, teamFragment!!)
        } else {
            searchEditText.hint = "Search contacts"
            toolbarHeader.text = "Contacts"
            teamMode = false

            contactsFragment = restoredFragment as? ContactsFragment ?: ContactsFragment()
            // Arguments go only on a newly created fragment; a restored fragment keeps the
            // arguments it was created with.
            if (selectMode && contactsFragment !== restoredFragment) {
                val bundle = Bundle()
                bundle.putBoolean("select_contact", true)
                contactsFragment?.arguments = bundle
            }

            if (contactsFragment !== restoredFragment) fragmentTransaction.add(frameContainer.id, contactsFragment!!)

            contactAddIcon.setOnClickListener(
                ActionClickRouter(
                    this@ManageContactActivity,
                    7
                )
            )
        }

        // Commit runs in both branches, even when nothing was added because the fragment was
        // restored.
        fragmentTransaction.commit()

        sidePanelBinding.leftIcon.setOnClickListener(
            CommonActivityClickRouter(
                this@ManageContactActivity,
                5
            )
        )

        searchLayout.iconView.setOnClickListener(
            ActivityClickListener(
                searchLayout,
                9
            )
        )

        searchEditText.addTextChangedListener(
            ManageContactSearchWatcher(
                searchLayout,
                this@ManageContactActivity
            )
        )
    }

    companion object {

        fun openAddContact(activity: ManageContactActivity) {
            val intent = Intent(activity, AddNewContactActivity::class.java)
            activity.startActivityForResult(intent, activity.REQUEST_ADD_CONTACT)
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out)
        }

        fun getContactsFragment(activity: ManageContactActivity): ContactsFragment? {
            return activity.contactsFragment
        }

        fun isTeamMode(activity: ManageContactActivity): Boolean {
            return activity.teamMode
        }

        fun getTeamFragment(activity: ManageContactActivity): ContactsListFragment? {
            return activity.teamFragment
        }
    }
}
