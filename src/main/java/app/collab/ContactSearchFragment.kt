/*
 * Lets the user search a contact list and select contacts from it. addContacts fills two lists:
 * contactsBackup keeps everything added, while allContacts is the list the adapter shows and is
 * rebuilt from the backup on every keystroke. toggleSelection works by position in the shown list:
 * it flips a contact's selection, records the contact in selectedContacts and reports the
 * selection to the hosting ContactListActivity. The companion accessors give the text watcher and
 * other callers access to private state. addContacts can only run after onViewCreated has set up
 * the RecyclerView and the click listener it needs.
 */
package app.collab

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactListActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.adapter.ContactListAdapter
import callbacks.ContactClickListener
import app.listeners.ContextMenuClickListener
import app.settings.SocketManager

/**
 * Inflation and the adapter use the constructor's activity, while toggleSelection and the key
 * handlers cast the attached activity, so the host must be a ContactListActivity.
 */
class ContactSearchFragment(activity: ContactListActivity) : Fragment() {
    private var listActivity = activity
    private lateinit var listener: ContactClickListener
    private lateinit var recyclerView: RecyclerView
    /**
     * The list object the adapter is built with; filtering clears and refills it in place rather
     * than replacing it.
     */
    private val allContacts: ArrayList<EntityJDO> by lazy {
        ArrayList<EntityJDO>()
    }
    /**
     * Everything ever passed to addContacts; every search filters from here, so earlier filtering
     * never loses contacts.
     */
    private val contactsBackup: ArrayList<EntityJDO> by lazy {
        ArrayList<EntityJDO>()
    }
    private lateinit var selectedEntity: EntityJDO
    /**
     * Contacts are only added here, never removed, so a contact toggled off stays in the list with
     * isSelected false.
     */
    private val selectedContacts = ArrayList<EntityJDO>()
    private var adapter: ContactListAdapter? = null
    private lateinit var searchEditText: LatoEditText
    /**
     * Set on the first text change; calling getSearchString before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var searchString: String
    private lateinit var doneView: TextView

    companion object {
        fun toggleSelection(instance: ContactSearchFragment, position: Int) {
            instance.selectedEntity = instance.allContacts[position]
            instance.selectedEntity.isSelected = !(instance.selectedEntity.isSelected)
            // Writes the contact back at the index indexOf finds, which leaves the list as it was
            // when that index is position.
            instance.allContacts[instance.allContacts.indexOf(instance.selectedEntity)] = instance.selectedEntity
            if (!instance.selectedContacts.contains(instance.selectedEntity)) {
                instance.selectedContacts.add(instance.selectedEntity)
            }
            (instance.activity as ContactListActivity).updateSelection(instance.selectedContacts)
            instance.adapter!!.notifyItemChanged(position)
        }

        fun setSearchString(instance: ContactSearchFragment, string: String) {
            instance.searchString = string
        }

        fun getContactsBackup(instance: ContactSearchFragment) : ArrayList<EntityJDO> {
            return instance.contactsBackup
        }

        fun getSearchString(instance: ContactSearchFragment) : String{
            return instance.searchString
        }

        fun getContacts(instance: ContactSearchFragment) : ArrayList<EntityJDO> {
            return instance.allContacts
        }

        fun getAdapter(instance: ContactSearchFragment) : ContactListAdapter? {
            return instance.adapter
        }
    }

    fun getSelectedContacts() : ArrayList<EntityJDO> {
        return selectedContacts
    }

    /**
     * Appends without removing duplicates, so passing the same contacts twice lists each one twice
     * in both lists.
     */
    fun addContacts(pList: ArrayList<EntityJDO>) {
        allContacts.addAll(pList)
        contactsBackup.addAll(pList)
        // The first call creates the adapter, which needs listener and recyclerView from
        // onViewCreated; calling it earlier throws on the uninitialized properties.
        if (adapter == null) {
            adapter =
                ContactListAdapter(
                    listActivity,
                    allContacts,
                    listener,
                    false
                )
            recyclerView.adapter = adapter
        }
        else {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = LayoutInflater.from(listActivity).inflate(
            R.layout.fragment_contact_search, container, false
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.contactsRecyclerView)!!
        searchEditText = view.findViewById(R.id.contact_search_edit_view)!!
        doneView = view.findViewById(R.id.contact_search_done)!!
        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Pressing Done on the keyboard leaves the search through the activity's back
                // handling and consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    (activity as ContactListActivity).onBackPressed()
                    return true
                }
                return false
            }
        })
        doneView.setOnClickListener(ContextMenuClickListener(this, 12))
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The query is trimmed and lowercased before matching, so "  Ann " is stored as
                // "ann".
                setSearchString(this@ContactSearchFragment, s.toString().trim().lowercase())
                val filteredList = ArrayList<EntityJDO>()
                // With a blank query the full contact list is shown again; with no contacts the
                // shown list is left as it is.
                if (getContactsBackup(this@ContactSearchFragment).isNotEmpty()
                    && !getSearchString(this@ContactSearchFragment).isBlank()
                ) {
                    for (contact in getContactsBackup(this@ContactSearchFragment)) {
                        // A contact matches when its lowercased first name, its name, or its last
                        // name contains the query, but the last name is only checked when the
                        // first name is non-null.
                        if ((contact.firstName != null &&
                                    (contact.firstName.lowercase().contains(
                                        getSearchString(this@ContactSearchFragment)
                                    ) || (contact.lastName != null &&
                                            contact.lastName.lowercase().contains(
                                                getSearchString(this@ContactSearchFragment)
                                            )))) || (contact.name != null &&
                                    contact.name.lowercase().contains(
                                        getSearchString(this@ContactSearchFragment)
                                    ))
                        ) {
                            filteredList.add(contact)
                        }
                    }
                    getContacts(this@ContactSearchFragment).clear()
                    getContacts(this@ContactSearchFragment).addAll(filteredList)

                    // After filtering, COLLAB entities whose linkedContacts lack the current
                    // user's stored id are dropped from the shown list.
                    getContacts(this@ContactSearchFragment).removeAll(
                        getContacts(this@ContactSearchFragment).filter {
                            it.type == EntityJDO.EntityType.COLLAB &&
                                    !it.linkedContacts.contains(SocketManager.preferences.getString("id", ""))}
                    )

                    // The adapter is non-null here because contactsBackup can only be non-empty
                    // after addContacts, which creates the adapter.
                    getAdapter(this@ContactSearchFragment)!!.setItems(getContacts(this@ContactSearchFragment))
                } else if (getContactsBackup(this@ContactSearchFragment).isNotEmpty()) {
                    getContacts(this@ContactSearchFragment).clear()
                    getContacts(this@ContactSearchFragment).addAll(getContactsBackup(this@ContactSearchFragment))
                    getAdapter(this@ContactSearchFragment)!!.setItems(getContacts(this@ContactSearchFragment))
                }
            }

        })
        // Assigned only after the views are wired, which is why addContacts has to wait for
        // onViewCreated.
        listener = ContactClickListener(this)
        requireView().setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Back is consumed on both key-down and key-up but acts only on ACTION_UP, so one
                // press goes back once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event?.action == KeyEvent.ACTION_UP) {
                        ((activity as ContactListActivity).onBackPressed())
                    }
                    return true
                }
                return false
            }
        })
    }
}
