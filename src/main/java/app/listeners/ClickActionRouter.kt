package app.listeners

import android.view.View
import android.view.inputmethod.InputMethodManager
import app.chat.share.ShareChatMessageSheet
import app.chat.share.ShareOptionSheet
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.InviteFlowResponseActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity

/**
 * One listener serves many screens. actionId picks the branch, and target must be that branch's
 * type, or the cast throws ClassCastException on click.
 */
class ClickActionRouter(
    val target: Any,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any id outside 0..11 falls to the last branch, so target must then be a
        // ShareOptionSheet.
        when (actionId) {
            0 -> (target as AddNewContactActivity).openCountryPicker()
            1 -> ContactInfoActivity.showBottomSheet(target as ContactInfoActivity)
            2 -> {
                // Switch the header to the search bar and open the keyboard on it
                val activity = target as DirectoryActivity
                // Focus comes first because showSoftInput only opens the keyboard for the focused
                // view.
                activity.mSearchText.requestFocus()
                val manager = activity.mContext.getSystemService("input_method") as InputMethodManager
                manager.showSoftInput(activity.mSearchText, 1)
                activity.mHeaderLayout.visibility = View.GONE
                activity.mSearchLayout.visibility = View.VISIBLE
            }
            3 -> HelpAndSupportActivity.reportIssue(target as HelpAndSupportActivity)
            4 -> (target as InviteFlowResponseActivity).onBackPressed()
            5 -> (target as ManageBusinessAccountActivity).onBackPressed()
            6 -> {
                val activity = target as NoteToReceptionistActivity
                activity.finish()
                // Called right after finish so these transitions replace the default close
                // animation.
                activity.overridePendingTransition(2130772019, 2130772025)
            }
            7 -> (target as NotificationPreferenceActivity).onBackPressed()
            8 -> PostFeedActivity.closeScreen(target as PostFeedActivity)
            9 -> SettingsActivity.go2notificationPreferencePage(target as SettingsActivity)
            10 -> {
                val activity = target as TermsAndConditionActivity
                activity.finish()
                activity.overridePendingTransition(2130772019, 2130772025)
            }
            11 -> (target as ShareChatMessageSheet).dismiss()
            else -> ShareOptionSheet.openContactChooser(target as ShareOptionSheet)
        }
    }
}
