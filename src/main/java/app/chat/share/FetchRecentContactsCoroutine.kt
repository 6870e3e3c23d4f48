/*
 * Builds the share sheet's list of recipients in a fixed order: the stored recent entries that
 * pass a type filter first, then view-model contacts and streams that are not already among those
 * recents. It then drops collab entries the current user cannot use, copies the result into
 * filteredUsers, and refreshes the mention list on the Main dispatcher. Everything before that
 * refresh runs on whatever dispatcher called run.
 */
package app.chat.share

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchRecentContactsCoroutine(
    private val sheet: ShareChatMessageSheet,

    ) {

    suspend fun run() {
        val mapper = ObjectMapper()
        // Turning off FAIL_ON_IGNORED_PROPERTIES stops the read from throwing when the stored JSON
        // holds properties the mapper is set to ignore.
        mapper.configure(
            DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES,
            false
        )
        // A missing key falls back to "[]", which parses to an empty list, so only contacts and
        // streams are added.
        val jsonValue = sheet.mPreference.getString("all_recent_list", "[]")
        val jdoList: ArrayList<EntityJDO> = mapper.readValue(
            jsonValue,
            object : TypeReference<ArrayList<EntityJDO>>() {})
        sheet.allUsers.addAll(jdoList.filter { it.userType == EntityJDO.ContactType.STAFF || it.userType == EntityJDO.ContactType.GUEST || it.type == EntityJDO.EntityType.COLLAB })
        val contacts: java.util.ArrayList<EntityJDO> = sheet.mViewModel.getContacts()
        // removeAll matches by EntityJDO equality, so a recent entry dropped by the type filter
        // above is also removed here and appears nowhere.
        contacts.removeAll(jdoList)
        sheet.allUsers.addAll(contacts)
        val streams: java.util.ArrayList<EntityJDO> =
            sheet.mViewModel.getStreams(sheet.mPreference.getString("id", "")!!)
        streams.removeAll(jdoList)
        sheet.allUsers.addAll(streams)
        // A collab entry stays only if its linkedContacts hold the current user id and its status
        // is not "INACTIVE"; for example, an active collab not linked to the user is removed,
        // while non-collab entries always stay.
        sheet.allUsers.removeAll(sheet.allUsers.filter { it.type == EntityJDO.EntityType.COLLAB && !(it.linkedContacts.contains(sheet.mPreference.getString("id", "")) && !it.contactActiveStatus.equals("INACTIVE")) })

        // Copy the full list
        sheet.filteredUsers.addAll(sheet.allUsers)
        withContext(Dispatchers.Main) {
            sheet.refreshMentionList()
        }


    }
}
