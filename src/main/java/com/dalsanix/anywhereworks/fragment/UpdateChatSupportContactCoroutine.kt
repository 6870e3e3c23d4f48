/*
 * Registers the given contact with the chat support manager, building a user record from its id,
 * names, email, an empty string field and its photo id, or an empty string.
 */
package com.dalsanix.anywhereworks.fragment

import app.chat3.ChatSupportManager
import app.model.UserRecord
import com.dalsanix.anywhereworks.`object`.EntityJDO

class UpdateChatSupportContactCoroutine(private val fragment: MoreFragment, private val entityJDO: EntityJDO) {

    suspend fun run() {

        ChatSupportManager.getInstance(fragment.mContext).createContact(
            UserRecord(entityJDO.id, entityJDO.firstName, entityJDO.lastName,
            entityJDO.emailID, "", entityJDO.photoID ?: ""))

    }
}
