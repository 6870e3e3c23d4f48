/*
 * Handles a tap on a contact row in a bottom sheet: it closes the sheet, then starts the profile
 * screen for the tapped contact, passing it inside a nested bundle.
 */
package com.dalsanix.anywhereworks.fragment

import android.content.Intent
import android.os.Bundle
import app.adapter.CallerAdapter
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContactSheetClickListener(
    private val sheet: BottomSheetDialog,
    private val fragment: AllContactFragment,
    private val contacts: ArrayList<EntityJDO>
) :

    CallerAdapter.OnCallerClickListener {
    override fun onItemClick(position: Int) {
        sheet.dismiss()

        val intent = Intent(
            fragment.appContext,
            ViewProfileActivity::class.java
        )

        val bundle = Bundle()
        // position must index this same list, or the lookup throws; the contact is sent as a
        // Parcelable under "entity_jdo" inside "bundle_detail".
        bundle.putParcelable("entity_jdo", contacts[position])
        bundle.putString("source_activity", "ChatActivity")
        intent.putExtra("bundle_detail", bundle)

        fragment.appContext.startActivity(intent)
    }

}
