/*
 * Exposes the asset accounts, leaving out the dummy account, as LiveData taken once from
 * AssetAccountRepository when the view model is built.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.repository.AssetAccountRepository

class AssetAccountViewModel(context: Application) : AndroidViewModel(context)  {

    val accounts: LiveData<List<AssetAccount>>

    init {
        val accountRepository = AssetAccountRepository(context)
        accounts = accountRepository.getAccountExceptDummyAccount()
    }
}
