/*
 * Wraps the Room database's asset account DAO so callers can observe account lists as LiveData,
 * write batches off the caller's thread, and run clears and lookups directly. The database and DAO
 * are fetched once, when the repository is built, and every method goes through that one DAO.
 */
package com.dalsanix.anywhereworks.repository

import android.content.Context
import androidx.lifecycle.LiveData
import app.db.AssetAccountDao
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.`object`.AssetAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AssetAccountRepository(context: Context) {

    var mAccountRoomDatabase: AWRoomDatabase = AWRoomDatabase.getDatabase(context)
    var mAssetAccountDao: AssetAccountDao = mAccountRoomDatabase.assetAccountDao()
    lateinit var mAssetAccountList: LiveData<List<AssetAccount>>

    fun insert(pAssetAccount: List<AssetAccount>) {
        // Fire-and-forget: this returns before the rows are written, so a read made right after
        // may not see them yet.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                mAssetAccountDao.insertAssetAccounts(ArrayList(pAssetAccount))
            }
        }
    }

    fun deleteTable() {
        // Runs on the calling thread, with no dispatcher switch.
        return mAssetAccountDao.deleteAll()
    }

    fun clearAll() {
        return mAssetAccountDao.clearAll()
    }

    fun getAllAssetAccounts(): LiveData<List<AssetAccount>> {
        // The field is lateinit, so reading it before the first call here throws
        // UninitializedPropertyAccessException.
        mAssetAccountList = mAssetAccountDao.allAssetAccounts
        return mAssetAccountList

    }

    fun getAllActiveAssetAccounts(): LiveData<List<AssetAccount>>{
        return  mAssetAccountDao.getActiveAssetAccounts()
    }

    fun getAccountExceptDummyAccount(): LiveData<List<AssetAccount>> {
        // The literal "All Accounts" is passed to the DAO query as its argument.
        return mAssetAccountDao.getOtherAssetAccounts("All Accounts")
    }

    fun isAccountNumberAvailable(pAccountNo: String): Boolean {
        return mAssetAccountDao.hasAccountNumber(pAccountNo)
    }
}
