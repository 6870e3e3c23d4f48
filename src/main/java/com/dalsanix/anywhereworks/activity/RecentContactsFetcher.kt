/*
 * Builds the activity's contact list from the view model and from a recents list stored as JSON in
 * preferences, then shows the contact fragment. Staff entries from the recents are removed from
 * contacts and streams and appended after them, so they sit at the end. Support contacts are then
 * dropped, along with collabs that are either not linked to the current user id or inactive. The
 * remaining entries are copied into selectedContacts. Only the fragment transaction and the
 * delayed task switch to the main dispatcher.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Handler
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.listeners.ContactListTask

class RecentContactsFetcher(private val activity: ContactListActivity) {
  suspend fun fetchRecentContacts() {
    val preferences = activity.preferences
    val objectMapper =
      ObjectMapper()
    val recentListString =
      preferences.getString("all_recent_list", "[]")
    // An empty stored list or a JSON null yields no staff entries, so nothing is moved to the end.
    val all_recents: ArrayList<EntityJDO?>? = objectMapper.readValue(
      recentListString,
      object :
        TypeReference<ArrayList<EntityJDO?>?>() {
      })
    val removal: MutableList<EntityJDO> =
      ArrayList<EntityJDO>()
    if (all_recents != null && all_recents.size > 0) {
      for (entityJDO in all_recents) {

        if (entityJDO == null) {
          continue
        }
        if (entityJDO.userType != EntityJDO.ContactType.STAFF) {
          continue
        }
        removal.add(entityJDO)
      }
    }

    val vm = activity.viewModel
    val allContacts = vm.getContacts()
    allContacts.removeAll(removal)
    activity.contactList.addAll(allContacts)
    val allStreams = vm.getStreams(preferences.getString("id", "")!!)
    allStreams.removeAll(removal)
    activity.contactList.addAll(allStreams)
    activity.contactList.addAll(removal)
    val support = ArrayList<EntityJDO?>()
    support.clear()
    for (contact in activity.contactList) {
      if (contact.userType != EntityJDO.ContactType.SUPPORT) {
        continue
      }
      support.add(contact)
    }
    activity.contactList.removeAll(support)
    // Keep only collabs the current user is linked to and that are still active
    val remove = ArrayList<EntityJDO>()
    // A collab linked to the current id stays unless its status is "INACTIVE". A collab that is
    // not linked is always dropped.
    for (contact in activity.contactList) {
      if (contact.type != EntityJDO.EntityType.COLLAB) {
        continue
      }
      if (contact.linkedContacts.contains(preferences.getString("id", ""))) {
        if (contact.contactActiveStatus == "INACTIVE") {
          remove.add(contact)
        }
        continue
      }
      remove.add(contact)
    }
    activity.contactList.removeAll(remove)
    val selections = activity.contacts
    activity.updateSelection(selections)
    activity.selectedContacts.addAll(activity.contactList)

    withContext(Dispatchers.Main) {
      // The Handler is created inside the main context, so it uses the main looper, and
      // ContactListTask runs 100 ms later.
      val h = Handler()
      h.postDelayed(ContactListTask(activity, 0), 100)
      activity.supportFragmentManager.beginTransaction()
        .replace(R.id.activity_contacts_root_layout, activity.contactFragment).addToBackStack(null)
        .show(
          activity.contactFragment
        ).commit()
    }
  }
}
