/*
 * Routes a click to one of many screens' handlers, chosen by an integer id fixed at construction.
 * onClick casts the stored target to the type that id expects, then calls a method on it or a
 * static helper that takes it. A target of the wrong type throws ClassCastException when the view
 * is clicked, not when the listener is built. Ids 0 to 16 have their own branches, and every other
 * id, negative ones included, treats the target as a support chat activity.
 */
package app.listeners

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import app.chat.share.ChatActionHelper
import app.collab.AllNotificationFragment
import app.collab.CollabFragment
import app.collab.MessageDetailFragment
import com.nordevio.chat_support_sdk.activities.SupportChatActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.activity.ManageContactActivity
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.WebviewActivity
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew

class ActionClickRouter(
    val target: Any,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionId) {
            0 -> (target as AddNotesActivity).toggleAttachmentLayout()
            1 -> (target as ArchiveOrTrashActivityNew).onBackPressed()
            2 -> BrandingLoginActivity.onUsernameSubmitted(target as BrandingLoginActivity)
            3 -> EditCompanyDetailsActivity.onEditDetailsClick(target as EditCompanyDetailsActivity)
            4 -> (target as EditProfileActivity).toggleUploadSheet()
            5 -> EditWorkingWorkActivity.validateAndSave(target as EditWorkingWorkActivity)
            6 -> InboundSearchActivity.clearDateFilter(target as InboundSearchActivity)
            7 -> ManageContactActivity.openAddContact(target as ManageContactActivity)
            8 -> MessageDetailActivityNew.hideFeedBackIfVisible(target as MessageDetailActivityNew)
            9 -> NotificationPreferenceActivity.submitIfOnline(target as NotificationPreferenceActivity)
            10 -> (target as WebviewActivity).onBackPressed()
            11 -> ChatActionHelper.handleForwardClick(target as ChatActionHelper)
            12 -> {
                val fragment = target as AllNotificationFragment
                // If the fragment is no longer attached, fragmentManager is null and the safe
                // calls turn the click into a no-op instead of crashing.
                fragment.fragmentManager?.beginTransaction()?.remove(fragment)?.commit()
            }
            13 -> ConnectFragmentNew.openSearchActivity(target as ConnectFragmentNew)
            14 -> CollabFragment.submitPeople(target as CollabFragment)
            15 -> (target as MessageDetailFragment).showCallTranscript()
            16 -> {
                val view = target as CheckBox
                // The target checkbox is toggled, not the clicked view v, so a different view can
                // flip the box.
                view.isChecked = !view.isChecked
            }

            else -> {
                // Hide the keyboard before leaving the chat
                val activity = target as SupportChatActivity
                // With no focused view there is no window token to hide the keyboard from, so only
                // the back navigation runs.
                val currentFocus = activity.currentFocus
                if (currentFocus != null) {
                    // "input_method" is the value of Context.INPUT_METHOD_SERVICE, and flag 0 adds
                    // no conditions to the hide.
                    val manager = activity.getSystemService("input_method") as InputMethodManager
                    manager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                }
                // Back navigation runs after the hide, while the focused view's window token is
                // still valid.
                activity.onBackPressed()
            }
        }
    }
}
