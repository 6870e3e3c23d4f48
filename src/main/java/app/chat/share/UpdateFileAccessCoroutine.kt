/*
 * Gives the listed contacts access to one shared file through FileShareService. Only when that
 * call returns true does it create the multi-file messages for messageId; otherwise it shows a
 * short toast.
 */
package app.chat.share

import android.widget.Toast
import app.chat.FileShareService
import com.dalsanix.anywhereworks.`object`.EntityJDO

class UpdateFileAccessCoroutine(private val sheet: ShareChatMessageSheet, private val sharedFileId: String, private val contacts: List<EntityJDO>, private val messageId: String) {
    fun run()
    {
       if( FileShareService(sheet.mContext).updateFileAccess(
            listOf(sharedFileId),
            contacts))
       {
           // The messages go to sheet.selectedUsers, not to the contacts list passed in.
           sheet.mCommonHelper.createMultiFileMessages(
               sheet.mContext,
               sheet.selectedUsers,
               messageId,
               null,
               null,
               null,
               true
           )
       }
        else
       {
           Toast.makeText(sheet.mContext,"Something went wrong",Toast.LENGTH_SHORT).show()
       }
    }


}
