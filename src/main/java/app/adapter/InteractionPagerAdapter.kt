package app.adapter

import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.chat.PreferenceStore
import app.collab.MessageDetailFragment
import app.interaction.InteractionRepo
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import java.util.Date

class InteractionPagerAdapter(
    mdan: MessageDetailActivityNew, pInteractionList: List<Interaction>,
    private val playerListener: InteractionRepo.RepoType,
    private val accounts: ArrayList<AssetAccount>?,
    private var activity: MessageDetailActivityNew?,
    private var detailActivity: MessageDetailActivityNew?
) : FragmentStateAdapter(mdan) {

    lateinit var interactionIds: ArrayList<Long>

    private var interactions: List<Interaction> = pInteractionList
    private val preferences: SharedPreferences = PreferenceStore(mdan).getPreferences()


    /**
     * Keyed by interactionId and filled in createFragment. The player methods below do nothing for
     * an id whose fragment was never created.
     */
    private val players: HashMap<String, MessageDetailFragment> = HashMap()

    /**
     * Rebuilds interactionIds on every call, using each Interaction's hashCode widened to Long.
     * containsItem and getItemId throw until this has run once, because the list is lateinit.
     */
    override fun getItemCount(): Int {
        val l = interactions
        val longList = ArrayList<Long>(l.size)
        for (item in l) {
            longList.add(item.hashCode().toLong())
        }
        interactionIds = longList.toMutableList() as ArrayList<Long>
        return l.size
    }

    /**
     * FragmentStateAdapter uses this together with getItemId to decide which kept fragments still
     * match an item.
     */
    override fun containsItem(itemId: Long): Boolean {
        return interactionIds.contains(itemId)
    }

    override fun getItemId(position: Int): Long {
        return interactionIds[position].toLong()
    }


    fun releasePlayer(interactionId: String) {
        if (players[interactionId] != null) {
            players[interactionId]?.updateNoteStatus()
        }
    }


    fun setPlayerMuted(interactionId: String, mute: Boolean) {
        if (players[interactionId] != null)
            players[interactionId]?.setContactVerified(mute)
    }

    fun setPlayerLooping(s: String, loop: Boolean) {
        val player = players[s]
        player?.scrollToSection(loop)
    }

    fun rewindPlayer(s: String) {
        val player = players[s]
        player?.handleAudioAction("backward")
    }

    fun fastForwardPlayer(s: String) {
        val player = players[s]
        player?.handleAudioAction("forward")
    }

    fun pausePlayer(s: String) {
        val player = players[s]
        player?.handleAudioAction("pause")
    }


    fun onStopped(s: String) {
        val player = players[s]
        player?.showDetailsDialog()
    }

    fun onPrepared(s: String) {
        val player = players[s]
        player?.handleAudioAction("prepared")
    }

    fun onPlaying(s: String) {
        val player = players[s]
        player?.handleAudioAction("playing")
    }

    fun startPlayer(s: String) {
        val player = players[s]
        player?.handleAudioAction("play")
    }

    fun onPaused(s: String) {
        val player = players[s]
        player?.handleAudioAction("paused")
    }

    fun stopPlayer(s: String) {
        val player = players[s]
        player?.handleAudioAction("stop")
    }

    fun resetPlayer(s: String) {
        val player = players[s]
        player?.requestInteractionDetails()
    }

    override fun createFragment(pos: Int): Fragment {
        val interaction = interactions[pos]

        var assetAccount: AssetAccount? = null

        // A null account list, or no matching accountNo, leaves assetAccount null.
        if (accounts != null) {
            for (item in accounts) {
                if (item.accountNo == interaction.accountNumber) {
                    assetAccount = item
                    break
                }
            }
        }

        // Defaults to 90 days. Integer division by 86400000 ms counts only whole days, so a 90-day
        // setting and a 10.5-day-old interaction give 80. The result goes negative once the age
        // passes the setting.
        val days = preferences.getInt("call_recorder_expiry_days", 90)

        // days left before the recording expires
        val expiryDays =
            days - ((Date().time - interaction.time) / 86400000).toInt()

        // activity and detailActivity must be non-null by now, or !! throws NullPointerException.
        val fragment = MessageDetailFragment(interaction, playerListener, assetAccount, activity!!, detailActivity!!, expiryDays)

        // Registering the fragment under its interactionId lets the player methods reach it. A
        // fragment created again for the same id replaces the earlier entry.
        players[interaction.interactionId] = fragment
        return fragment
    }
}
