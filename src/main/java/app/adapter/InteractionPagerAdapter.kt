/*
 * Supplies a ViewPager2 with one MessageDetailFragment per Interaction, then relays actions from
 * the host activity to a page's fragment by interaction id. createFragment finds the matching
 * AssetAccount, computes the days left before the recording expires, and records the fragment in
 * the id-keyed map. Forwarding methods reach only pages already created and silently skip other
 * ids. getItemCount also rebuilds interactionIds, which containsItem and getItemId read, so it
 * must run first.
 */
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
    host: MessageDetailActivityNew, pInteractionList: List<Interaction>,
    private val inboxType: InteractionRepo.RepoType,
    private val accounts: ArrayList<AssetAccount>?,
    private var activity: MessageDetailActivityNew?,
    private var detailActivity: MessageDetailActivityNew?
) : FragmentStateAdapter(host) {

    /**
     * Page ids come from each Interaction's hashCode. Being lateinit, the list throws
     * UninitializedPropertyAccessException if read before the first getItemCount.
     */
    lateinit var interactionIds: ArrayList<Long>

    private var interactions: List<Interaction> = pInteractionList
    private val preferences: SharedPreferences = PreferenceStore(host).getPreferences()


    /**
     * Keyed by interactionId and filled in createFragment. The methods below do nothing for
     * an id whose fragment was never created.
     */
    private val fragments: HashMap<String, MessageDetailFragment> = HashMap()

    override fun getItemCount(): Int {
        val l = interactions
        val longList = ArrayList<Long>(l.size)
        for (item in l) {
            longList.add(item.hashCode().toLong())
        }
        interactionIds = longList.toMutableList() as ArrayList<Long>
        return l.size
    }

    override fun containsItem(itemId: Long): Boolean {
        return interactionIds.contains(itemId)
    }

    /**
     * Reads the id straight from the list built in getItemCount, so position must be below the
     * current item count.
     */
    override fun getItemId(position: Int): Long {
        return interactionIds[position].toLong()
    }


    fun updateNoteStatus(interactionId: String) {
        if (fragments[interactionId] != null) {
            fragments[interactionId]?.updateNoteStatus()
        }
    }


    fun setContactVerified(interactionId: String, verified: Boolean) {
        if (fragments[interactionId] != null)
            fragments[interactionId]?.setContactVerified(verified)
    }

    fun scrollToSection(interactionId: String, isNotesSection: Boolean) {
        val fragment = fragments[interactionId]
        fragment?.scrollToSection(isNotesSection)
    }

    /**
     * The player methods below differ only in the action string they pass to handleAudioAction.
     */
    fun rewindPlayer(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("backward")
    }

    fun fastForwardPlayer(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("forward")
    }

    fun pausePlayer(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("pause")
    }


    fun showDetailsDialog(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.showDetailsDialog()
    }

    fun onPrepared(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("prepared")
    }

    fun onPlaying(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("playing")
    }

    fun startPlayer(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("play")
    }

    fun onPaused(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("paused")
    }

    fun stopPlayer(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.handleAudioAction("stop")
    }

    fun requestInteractionDetails(interactionId: String) {
        val fragment = fragments[interactionId]
        fragment?.requestInteractionDetails()
    }

    override fun createFragment(pos: Int): Fragment {
        val interaction = interactions[pos]

        var assetAccount: AssetAccount? = null

        // The first account whose accountNo equals the interaction's accountNumber wins. With no
        // accounts list or no match, the fragment gets a null AssetAccount.
        if (accounts != null) {
            for (item in accounts) {
                if (item.accountNo == interaction.accountNumber) {
                    assetAccount = item
                    break
                }
            }
        }

        // Example: with the 90-day default and a recording 10.5 days old, the elapsed milliseconds
        // divided by 86400000 truncate to 10, giving 80. A recording older than the retention
        // period gives a negative value.
        val days = preferences.getInt("call_recorder_expiry_days", 90)

        // days left before the recording expires
        val expiryDays =
            days - ((Date().time - interaction.time) / 86400000).toInt()

        // activity and detailActivity are forced non-null here, so both must be set before any
        // page is created.
        val fragment = MessageDetailFragment(interaction, inboxType, assetAccount, activity!!, detailActivity!!, expiryDays)

        // Registering the fragment under its interactionId lets the methods above reach it. A
        // fragment created again for the same id replaces the earlier entry.
        fragments[interaction.interactionId] = fragment
        return fragment
    }
}
