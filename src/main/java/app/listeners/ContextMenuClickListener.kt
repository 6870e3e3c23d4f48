package app.listeners

import android.view.View
import app.chat.ChatHelper as KeyboardUtils
import app.chat.share.ChatActionHelper
import app.chat.share.ShareOptionSheet
import app.collab.ContactSearchFragment
import app.collab.EarlyAccessFragment
import app.collab.PhoneNumberFragment
import app.collab.SearchFragment
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.CollabInfoActivity
import com.dalsanix.anywhereworks.activity.ContactChooserActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.SyncActivity
import io.sentry.android.core.e0

/**
 * target must be the class its kind expects, or the click throws ClassCastException. Kinds above
 * 15 treat it as e0.
 */
class ContextMenuClickListener(
    val target: View.OnCreateContextMenuListener,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as AddNewContactActivity).submitContact()
            1 -> ArchiveOrTrashActivity.reloadInbox(target as ArchiveOrTrashActivity)
            2 -> ChatActivity.handleClick(target as ChatActivity)
            3 -> CollabInfoActivity.openContactPicker(target as CollabInfoActivity)
            4 -> ContactChooserActivity.submit(target as ContactChooserActivity)
            // Leaving search hides the keyboard, shows the header again and hides the search bar.
            5 -> (target as DirectoryActivity).let {
                KeyboardUtils.hideKeyboard(it.mContext)
                it.mHeaderLayout.visibility = View.VISIBLE
                it.mSearchLayout.visibility = View.GONE

                // Only the current tab's fragment is filtered again, with an empty string. The
                // other tabs keep whatever filter they had.
                when (it.mCurrentFragment) {
                    DirectoryActivity.ContactTab.CUSTOMER -> {
                        it.mCustomersFragment.filterContacts("")
                    }
                    DirectoryActivity.ContactTab.TEAM -> {
                        it.mTeamFragment.filterTeams("")
                    }
                    DirectoryActivity.ContactTab.ALL_CONTACT -> {
                        it.mAllContactFragment.filterContacts("")
                    }
                }
            }
            6 -> EditCompanyDetailsActivity.handleClick(target as EditCompanyDetailsActivity)
            7 -> ForwardViaEmailActivity.sendEmail(target as ForwardViaEmailActivity)
            8 -> PostFeedActivity.loadGalleryImages(target as PostFeedActivity)
            9 -> SyncActivity.handleClick(target as SyncActivity)
            10 -> ChatActionHelper.handleClick(target as ChatActionHelper)
            11 -> ShareOptionSheet.onUserOneClick(target as ShareOptionSheet)
            // Closes through the activity's back handling. requireActivity throws
            // IllegalStateException if the fragment is not attached.
            12 -> (target as ContactSearchFragment).requireActivity().onBackPressed()
            13 -> EarlyAccessFragment.sendEarlyAccessRequest(target as EarlyAccessFragment)
            14 -> PhoneNumberFragment.onVerifyClicked(target as PhoneNumberFragment)
            15 -> SearchFragment.startNewSms(target as SearchFragment)
            else -> (target as e0).cancel()
        }
    }
}
