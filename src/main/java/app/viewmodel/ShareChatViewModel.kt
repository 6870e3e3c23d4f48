/*
 * Passes contact, user and stream lookups straight to a ShareChatRepository created once per view
 * model. The calls return plain values, not LiveData, and run on whatever thread calls them.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.ShareChatRepository

class ShareChatViewModel(application: Application) : AndroidViewModel(application) {
    private val shareChatRepository: ShareChatRepository

    init {
        shareChatRepository = ShareChatRepository(application)
    }

    fun getContacts(): ArrayList<EntityJDO> {
        return shareChatRepository.fetchContacts()
    }

    fun getUserById(streamId: String?): EntityJDO? {
        return shareChatRepository.getAWUserByID(streamId)
    }

    fun getStreams(streamId: String?): ArrayList<EntityJDO> {
        return shareChatRepository.getAllStreams(streamId)
    }

}
