/*
 * Shows a bottom sheet listing call participants and turns a list of peer ids into display
 * entities for it. showCallParticipants builds the dialog once and on later calls only refills the
 * shared peers list. The adapter holds that list by reference, so notifyDataSetChanged is enough
 * to redraw it. CallerClickListener reads dialog, peers, prefs and activity back from this object
 * and writes lEntityJDO when a row is tapped. buildPeerEntities uses SocketManager.cachedEntities
 * and the stored "id" preference to tell known peers, the current user and guests apart.
 */
package app.chat

import android.content.Context
import android.content.SharedPreferences
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CallerAdapter
import app.settings.SocketManager
import util.ListUtil
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class CallParticipantsSheet(private val chatActivity: ChatActivity) {
        var dialog: BottomSheetDialog? = null
            private set
        val activity: Context
            get() = chatActivity
        var prefs: SharedPreferences = this.chatActivity.getSharedPreferences(this.chatActivity.getPackageName(), Context.MODE_PRIVATE)
            private set
        lateinit var mRecyclerview: RecyclerView
        lateinit var mUserActivityTV: LatoTextView
        lateinit var mCallerListAdapter: CallerAdapter
        lateinit var lEntityJDO: EntityJDO
        /**
         * The same list instance is handed to CallerAdapter, so it must be changed in place rather
         * than replaced.
         */
        val peers = ArrayList<EntityJDO>()

        fun showCallParticipants(pEntityPeerList: ArrayList<EntityJDO>, isOnCall: Boolean) {
            if (dialog == null) {
                dialog = BottomSheetDialog(chatActivity, 2132017463)
                dialog!!.setContentView(2131558491)
                mRecyclerview = dialog!!.findViewById<RecyclerView>(R.id.recyclerview)!!
                mUserActivityTV = dialog!!.findViewById<LatoTextView>(R.id.activity_user)!!
                // On the first build the header is only set when on call, so otherwise it keeps
                // the layout's text; later calls always set one of two texts.
                if (isOnCall) mUserActivityTV.setText("Call participants")
                peers.addAll(pEntityPeerList)
                val clickListener = CallerClickListener(this)
                mCallerListAdapter = CallerAdapter(chatActivity, peers)
                mCallerListAdapter.setClickListener(clickListener)
                mRecyclerview.setLayoutManager(LinearLayoutManager(chatActivity, LinearLayoutManager.VERTICAL, false))
                mRecyclerview.setAdapter(mCallerListAdapter)
            } else {
                mUserActivityTV.setText(if (isOnCall) "Call participants" else "On Call with")
                peers.clear()
                peers.addAll(pEntityPeerList)
                mCallerListAdapter.notifyDataSetChanged()
            }
            // show() runs on both paths, so calling again with a new list reopens the same dialog
            // instead of creating another.
            dialog?.show()
        }

        // Known peers come first, the current user is put on top and unknown ids become numbered guests
        fun buildPeerEntities(pPeerList: List<String?>): ArrayList<EntityJDO?> {
            val cachedEntities = SocketManager.cachedEntities
            var lListPosition = 0
            var lUserEntityJDO: EntityJDO? = null
            val lPeerList = ArrayList<EntityJDO?>()
            for (lListCount in pPeerList.indices) {
                // A cached id is inserted at index 0, so known peers end up in reverse input
                // order; the user's own id counts as a known peer if it is in the cache.
                if (!(pPeerList[lListCount] == null || !cachedEntities.containsKey(pPeerList[lListCount]))) {
                    lPeerList.add(0, cachedEntities.get(pPeerList[lListCount]))
                } else if (prefs.getString("id", "") == pPeerList[lListCount]) {
                    lUserEntityJDO = ChatHelper().loadCurrentUser(prefs)
                    lUserEntityJDO.setFirstName("You")
                } else {
                    val lEntityJDO = EntityJDO()
                    lEntityJDO.setID(pPeerList[lListCount])
                    // The first guest is plain "Guest" and later ones add the ListUtil.formatIndex
                    // suffix. Example: ["a", "me", "x", "y"] with "a" cached and "me" the stored
                    // id gives [You, a, Guest, Guest with the index-1 suffix].
                    lEntityJDO.setFirstName("Guest" + if (lListPosition > 0) ListUtil.formatIndex(lListPosition, " ") else "")
                    val lPresenceJDO = PresenceJDO()
                    lPresenceJDO.setMessage("")
                    lEntityJDO.setPresenceJDO(lPresenceJDO)
                    lPeerList.add(lEntityJDO)
                    ++lListPosition
                }
            }
            // The user is inserted after the loop so it lands above the reversed known peers.
            if (lUserEntityJDO != null) {
                lPeerList.add(0, lUserEntityJDO)
            }
            return lPeerList
        }
    }
