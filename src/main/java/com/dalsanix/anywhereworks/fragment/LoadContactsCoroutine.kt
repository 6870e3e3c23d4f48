package com.dalsanix.anywhereworks.fragment

import app.settings.SocketManager as EntityCache
import com.dalsanix.anywhereworks.`object`.EntityJDO

import java.util.ArrayList

fun AllContactFragment.loadContacts() {
    try {

        displayedContacts = entityDatabase.getActiveNonCustomers()
        selectedContacts = entityDatabase.getCustomers()

        searchResults = contactDatabase.getActiveStreams()

        // Appending keeps duplicates when a contact comes from more than one source.
        displayedContacts.addAll(searchResults)
        displayedContacts.addAll(selectedContacts)

        // Sorting needs at least two entries.
        if (displayedContacts.size > 1) {
            displayedContacts.sortWith(ContactNameComparator())
        }

        // Replace the details of a displayed contact with the cached ones if found
        if (displayedContacts.isNotEmpty()) {
            //Creating list of cached contacts and list of support contacts
            val processorDisplyedEntityList = ArrayList<EntityJDO>()
            val supportContacts = ArrayList<EntityJDO>()
            for (displayedEntityJDO in displayedContacts) {
                // A key mapped to null still counts as cached, and the displayed entry is then
                // kept.
                val entityJDO = EntityCache.cachedEntities[displayedEntityJDO.getID()]
                if (EntityCache.cachedEntities.containsKey(displayedEntityJDO.getID())) {
                    if (entityJDO != null) {
                        processorDisplyedEntityList.add(entityJDO)
                    } else {
                        processorDisplyedEntityList.add(displayedEntityJDO)
                    }
                    // The support check uses the displayed entry and applies only to cached
                    // contacts.
                    if (displayedEntityJDO.getUserType() == EntityJDO.ContactType.SUPPORT) {
                        supportContacts.add(displayedEntityJDO)
                    }
                }
            }
            // Replacements are appended after the sorted entries and then re-sorted.
            if (processorDisplyedEntityList.size > 0) {
                //Remove already existing details of the contact present in displayedContacts
                displayedContacts.removeAll(processorDisplyedEntityList)

                //Updating the list with latest details of the processorDisplyedEntityList
                displayedContacts.addAll(processorDisplyedEntityList)
                displayedContacts.sortWith(ContactNameComparator())
            }
            if (supportContacts.size > 0) {
                //Remove the support contacts present in displayedContacts
                displayedContacts.removeAll(supportContacts)
            }
        }

        // This appends to allContacts rather than replacing it, so each call adds again.
        allContacts.addAll(displayedContacts)
    } catch (e: Exception) {
        // An exception ends processing, and allContacts gains nothing from this call.
        e.printStackTrace()
    }
}
