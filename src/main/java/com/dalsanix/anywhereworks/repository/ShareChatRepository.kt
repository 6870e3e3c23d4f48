/*
 * Gives share-chat code its contact and stream lists from two DAOs built on the stored context.
 * Both DAOs are created lazily on first use, so building the repository opens neither. Each fetch
 * runs on the caller's thread.
 */
package com.dalsanix.anywhereworks.repository

import android.content.Context
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.StreamDao
import com.dalsanix.anywhereworks.`object`.EntityJDO

class ShareChatRepository(var mContext: Context) {

    /**
     * The default lazy mode is synchronized, so a single instance is made even if several threads
     * reach it first together.
     */
    private val mContactTable: ContactDao by lazy { ContactDao(mContext) }
    private val mStreamTable: StreamDao by lazy { StreamDao(mContext) }

    fun fetchContacts(): ArrayList<EntityJDO>{
        return mContactTable.getActiveNonCustomers()
    }

    fun getAllStreams(userID: String?): ArrayList<EntityJDO>{
        return mStreamTable.searchStreams(userID, true)
    }

    fun getAWUserByID(senderId: String?): EntityJDO? {
        return mContactTable.getEntityById(senderId)
    }

    /**
     * Each call builds a new StreamDao; it never returns the instance held in mStreamTable.
     */
    companion object {
        /** A stream table on the repository's context, as mStreamTable builds it. */
        @JvmStatic
        fun createStreamTable(repository: ShareChatRepository) = StreamDao(repository.mContext)
    }
}
