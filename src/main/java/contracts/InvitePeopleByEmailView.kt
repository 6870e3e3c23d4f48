package contracts

import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.AssetAccount

/**
 * The invite-by-e-mail screen as InvitePeopleByEmailPresenter sees it: it owns the progress
 * dialog, watches the asset accounts and marks the addresses that were already members.
 */
interface InvitePeopleByEmailView : DialogOwner {
    fun observeAssetAccounts(accounts: LiveData<List<AssetAccount>>)

    fun markExistingEmails(emails: ArrayList<String>)
}
