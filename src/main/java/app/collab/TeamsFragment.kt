/*
 * Shows the user's teams in a searchable list with a count label, and opens a bottom sheet of
 * members when a team is tapped. After the activity is created, a coroutine fills visibleTeams and
 * allTeams off the main thread. Back on the main thread, refreshAdapter builds the list and
 * updateTeamCountLabel sets the label. filterTeams rebuilds visibleTeams from allTeams for a
 * search string and refreshes the list. onCreateView must run before refreshAdapter or
 * updateTeamCountLabel, because they use the views it binds.
 */
package app.collab

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.StreamDao
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.adapter.CallerAdapter
import app.adapter.CustomerAdapter
import app.settings.SocketManager
import app.chat.PreferenceStore
import app.callbacks.ContactSelectionListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Locale

class TeamsFragment(
    val mContext: Context,
) : Fragment() {
    internal lateinit var recyclerView: RecyclerView
    internal lateinit var collabDetails: LatoTextView
    internal var adapter: CustomerAdapter? = null
    /**
     * The scope is created on first use and runs on the main dispatcher. onDestroy cancels it, so
     * a pending load stops with the fragment.
     */
    private val coroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main) }
    /**
     * First accessed from LoadTeamsStep, so it is constructed on the IO dispatcher.
     */
    internal val database: StreamDao by lazy { StreamDao(mContext) }

    // Teams currently shown (filtered), and the full list loaded from the database
    internal var visibleTeams = ArrayList<EntityJDO>()
    /**
     * Filled by LoadTeamsStep and read by filterTeams as the unfiltered source.
     */
    internal val allTeams = ArrayList<EntityJDO>()
    /**
     * Supplies the "id" value that LoadTeamsStep passes to searchStreams.
     */
    internal val preferences: SharedPreferences = PreferenceStore(mContext).getPreferences()

    internal fun updateTeamCountLabel() {
        for (team in visibleTeams) {
            team.count
        }
        // Zero or one entries use the singular: 1 gives "1 Team", 0 gives "0 Team", and 3 gives "3
        // Teams".
        collabDetails.text = "${visibleTeams.size} ${if (visibleTeams.size > 1) "Teams" else "Team"}"
    }

    /**
     * position indexes visibleTeams, matching the row that CustomerAdapter reported. Null ids and
     * ids that resolve to no entity are skipped, so the member list can be shorter than
     * team.count.
     */
    private fun showTeamMembers(position: Int) {
        val dialog = BottomSheetDialog(mContext, 2132017463)
        dialog.setContentView(2131558778)
        val avatarView = dialog.findViewById<AvatarView>(2131362315)!!
        val nameView = dialog.findViewById<LatoTextView>(2131362319)!!
        val memberCountView = dialog.findViewById<LatoTextView>(2131362318)!!
        val closeLayout = dialog.findViewById<RelativeLayout>(2131362109)!!
        val membersRecyclerView = dialog.findViewById<RecyclerView>(2131362860)!!
        val members = ArrayList<EntityJDO>()
        val team = visibleTeams[position]
        for (contactId in team.linkedContacts) {
            if (contactId != null) {
                // Prefer the in-memory cache, fall back to the database
                val cachedEntities: HashMap<String, EntityJDO> = SocketManager.cachedEntities
                val member: EntityJDO? =
                    if (cachedEntities[contactId] != null) {
                        cachedEntities[contactId]
                    } else {
                        ContactDao(mContext).getEntityById(contactId)
                    }
                if (member != null) {
                    members.add(member)
                }
            }
        }
        closeLayout.setOnClickListener { }
        val listener = TeamMemberClickListener(dialog, this, members)
        // colorCode must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // parseColor throws IllegalArgumentException.
        avatarView.setColor(Color.parseColor(team.colorCode))
        nameView.text = team.name
        // Count 1 gives "1 member" and 2 gives "2 members". The header uses team.count, not the
        // size of the resolved members list.
        memberCountView.text = if (team.count > 1) "${team.count} members" else "${team.count} member"
        val membersAdapter = CallerAdapter(mContext, members)
        membersAdapter.setClickListener(listener)
        membersRecyclerView.layoutManager = LinearLayoutManager(mContext)
        membersRecyclerView.adapter = membersAdapter
        dialog.show()
    }

    /**
     * An empty search restores every loaded team. Otherwise, a team is kept when its lowercased,
     * trimmed name contains the lowercased search string. Teams with a null name never match a
     * non-empty search.
     */
    fun filterTeams(mSearchString: String) {
        // The list is cleared in place, so the instance that was given to CustomerAdapter stays
        // the one being refilled.
        visibleTeams.clear()
        if (mSearchString.length == 0) {
            visibleTeams.addAll(allTeams)
        } else {
            for (team in allTeams) {
                if (team?.name != null) {
                    // Names and the search string are both lowercased, so "design" matches both
                    // "des" and "Des".
                    val name = team.name.lowercase(Locale.ROOT)
                    // Only the name is trimmed, not the search string. For example, " des" matches
                    // "ux design" but not "design".
                    if (name.trim().toString().contains(mSearchString.lowercase(Locale.ROOT), false)) {
                        visibleTeams.add(team)
                    }
                }
            }
        }
        refreshAdapter()
    }

    /**
     * The first call creates a CustomerAdapter over visibleTeams and attaches it with a linear
     * layout. Later calls only call notifyDataSetChanged on that adapter. Exceptions are printed
     * and not rethrown.
     */
    fun refreshAdapter() {
        val context = mContext
        try {
            val customerAdapter = adapter
            if (customerAdapter != null) {
                customerAdapter.notifyDataSetChanged()
                return
            }
            adapter =
                CustomerAdapter(
                    context,
                    visibleTeams,
                    object : ContactSelectionListener {
                        override fun onItemClick(view: View?, position: Int) {
                            // The tapped position is passed straight through as an index into
                            // visibleTeams.
                            showTeamMembers(position)
                        }
                    },
                )
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // The flag starts false and becomes true only if LoadTeamsStep completes without throwing.
        val loaded = BooleanHolder(false)
        coroutineScope.launch {
            FetchAllStreamsCoroutine.run(this@TeamsFragment, loaded)
        }
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy also stops the load coroutine before its main-thread
        // UI step can run.
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View {
        // The view only binds the list and the count label; team data arrives later from the load
        // started in onActivityCreated.
        val inflate = inflater.inflate(R.layout.fragment_all_teams, viewGroup, false)
        recyclerView = inflate.findViewById(R.id.teamsRecyclerView)!!
        collabDetails = inflate.findViewById(R.id.collabDetails)!!
        return inflate
    }
}
