package contracts

import android.app.Dialog
import android.content.Context
import com.dalsanix.anywhereworks.`object`.EntityJDO

/**
 * The edit-profile screen as its presenters (EditCustomerPresenter, EditProfileWorkingHrsPresenter)
 * see it: progress, results, the 24/7 switch and the contact methods the user removed.
 */
interface ProfileView {
    fun showProgressDialog(message: String, context: Context): Dialog

    fun setProgressVisibility(context: Context, visible: Boolean)

    fun showErrorMessage(context: Context, message: String)

    /** The profile was saved: entity is the stored contact, response the server's reply. */
    fun onProfileUpdated(entity: EntityJDO, response: String)

    /** All updates were sent; queryUpdated tells whether anything is still to be refreshed. */
    fun onUpdateCompleted(context: Context, queryUpdated: Boolean)

    fun setRoundTheClock(enabled: Boolean)

    /** Ids of the contact methods the user removed, deleted locally once the save succeeds. */
    fun getDeletedContactMethodIds(): ArrayList<String>?
}
