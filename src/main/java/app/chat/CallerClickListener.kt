/*
 * Handles a tap on a participant row: it closes the sheet, packs the tapped entity and the peer
 * list from its presence into an Intent, and opens ViewProfileActivity unless the row is a guest.
 * All state it reads and writes lives on CallParticipantsSheet.
 */
package app.chat

import android.content.Intent
import android.os.Bundle
import app.adapter.CallerAdapter
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import app.settings.SocketManager

class CallerClickListener(private val owner: CallParticipantsSheet) : CallerAdapter.OnCallerClickListener {
    override fun onItemClick(position: Int) {
        owner.dialog!!.dismiss()
        val intent = Intent(owner.activity, ViewProfileActivity::class.java)
        val extras = Bundle()
        // Uses the cached entity's presence, or the current user's presence when the id is not
        // cached, as for "You" or guest rows.
        val presence = (SocketManager.cachedEntities.get(owner.peers[position].getID()) ?: ChatHelper().loadCurrentUser(owner.prefs)).getPresenceJDO()
        val peers = if(presence != null) presence.getPeersList()
                        else null
        // The "You" row had its first name overwritten, so the user is reloaded from prefs to pass
        // the real record.
        if(owner.peers[position].getFirstName() == "You") {
            owner.lEntityJDO = ChatHelper().loadCurrentUser(owner.prefs)
        }
        else {
            owner.lEntityJDO = owner.peers[position]
        }
        extras.putParcelable("entity_jdo", owner.lEntityJDO)
        extras.putString("source_activity", "ChatActivity")
        intent.putExtra("bundle_detail", extras)

        peers?.let {
            intent.putExtra("caller_list", owner.buildPeerEntities(peers))
        }

        // Matches names such as "Guest" and "Guest 3"; tapping a guest row only dismisses the
        // sheet.
        if(owner.peers[position].getFirstName()?.matches(Regex("Guest( \\d+)?")) != true)
            owner.activity.startActivity(intent)
        if (owner.activity is ViewProfileActivity)
            (owner.activity as ViewProfileActivity).finish()
    }
}
