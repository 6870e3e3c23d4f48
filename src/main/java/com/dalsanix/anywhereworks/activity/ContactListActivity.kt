/*
 * Lets the user choose contacts, starting from a list that was already selected and returning the
 * final choice when leaving. onCreate reads the passed-in list, builds the ContactSearchFragment
 * and starts a recent-contacts fetch on an IO coroutine scope that onDestroy cancels.
 * updateSelection copies selection flags into the lazily created contactList. Back is the only
 * exit handled here: it sends the fragment's selected contacts back with RESULT_OK.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.chat.PreferenceStore
import app.collab.ContactSearchFragment
import app.viewmodel.ShareChatViewModel
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.StreamDao
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers

class ContactListActivity : AppCompatActivity() {

    /**
     * Obtained through ViewModelProvider, so the same instance survives configuration changes of
     * this activity.
     */
    lateinit var viewModel: ShareChatViewModel
    /**
     * The contacts already selected by the caller, passed in under "selected_user_list".
     */
    lateinit var contacts: ArrayList<EntityJDO>
    var selectedContacts: ArrayList<EntityJDO> = ArrayList()
    lateinit var contactFragment: ContactSearchFragment
    lateinit var preferences: SharedPreferences

    /**
     * Created on the first read of contactList, and the same list is returned after that;
     * updateSelection writes into it.
     */
    private val contactsState: Lazy<ArrayList<EntityJDO>> = lazy {
        ArrayList<EntityJDO>()
    }

    val contactList: ArrayList<EntityJDO>
        get() = contactsState.value

    /**
     * Runs on the IO dispatcher; onDestroy cancels it, so the fetch stops with the activity.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is not passed on: ContactSearchFragment takes this activity in the
        // constructor and cannot be restored, and a fresh one is shown once the contacts load.
        super.onCreate(null)

        setContentView(R.layout.activity_add_clients)
        viewModel = ViewModelProvider(this).get(ShareChatViewModel::class.java)

        val contactSectionHeader = findViewById<FrameLayout>(R.id.contact_fragment_container)!!
        contactSectionHeader.visibility = View.VISIBLE

        contactFragment = ContactSearchFragment(this)
        val mDBContactLayer = ContactDao(this)
        val mDBStreamLayer = StreamDao(this)
        preferences = PreferenceStore(this).getPreferences()

        // The intent must carry the "bundle_detail" bundle with the list; each !! throws if either
        // is missing.
        val mBundle = intent.extras!!.getBundle("bundle_detail")
        contacts = mBundle!!.getParcelableArrayList("selected_user_list")!!

        scope.launch {
            // Runs off the main thread with this activity passed in.
            RecentContactsFetcher(this@ContactListActivity).fetchRecentContacts()
        }
    }

    /**
     * Matches by equals via indexOf: if an entry in pList equals contactList[2] and is selected,
     * contactList[2].isSelected becomes true. Entries not found give -1 and are skipped, and an
     * empty pList returns at once.
     */
    fun updateSelection(pList: ArrayList<EntityJDO>) {
        if (pList.isEmpty()) return
        pList.forEach { jdo ->
            if (contactList.indexOf(jdo) >= 0 && contactList.indexOf(jdo) < contactList.size) {
                contactList[contactList.indexOf(jdo)].isSelected = jdo.isSelected
            }
        }
    }

    override fun onDestroy() {
        // Cancelled before super so no fetch keeps running once the activity is torn down.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Back always reports RESULT_OK, with the fragment's current selection as a Serializable under
     * "selected_user_list" inside "bundle_detail"; super is not called, and finish closes the
     * screen.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        val bundle = Bundle()
        bundle.putSerializable("selected_user_list", contactFragment.getSelectedContacts())
        resultIntent.putExtra("bundle_detail", bundle)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
