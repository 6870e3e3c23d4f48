/*
 * Opens a member's profile when a row in the team-members bottom sheet is tapped, closing the
 * sheet first.
 */
package app.collab

import android.content.Intent
import android.os.Bundle
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.adapter.CallerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog

class TeamMemberClickListener internal constructor(
    private val dialog: BottomSheetDialog,
    private val fragment: TeamsFragment,
    private val members: ArrayList<EntityJDO>,
) : CallerAdapter.OnCallerClickListener {
    override fun onItemClick(i: Int) {
        dialog.dismiss()
        val intent = Intent(fragment.mContext, ViewProfileActivity::class.java)
        val bundle = Bundle()
        // i is a row position from the CallerAdapter built over this same members list, so it maps
        // directly to an entity. The entity goes under "entity_jdo" inside the "bundle_detail"
        // bundle.
        bundle.putParcelable("entity_jdo", members[i])
        intent.putExtra("bundle_detail", bundle)
        fragment.mContext.startActivity(intent)
    }
}
