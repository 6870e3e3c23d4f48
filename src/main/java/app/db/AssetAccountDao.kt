/*
 * Room access to the asset account table: LiveData queries that re-emit when the table changes, a
 * direct list read, full-table deletes, an account-number lookup and a bulk insert that replaces
 * rows.
 */
package app.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalsanix.anywhereworks.`object`.AssetAccount

/**
 * AssetAccountDao use to provide datbase access layer for asset account table
 *
 */
@Dao
interface AssetAccountDao {

    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE is_asset_active = 1")
    fun getActiveAssetAccounts(): LiveData<List<AssetAccount>>

    @get:Query("SELECT * FROM ASSET_ACCOUNTS_TABLE")
    val allAssetAccounts: LiveData<List<AssetAccount>>

    @get:Query("SELECT * FROM ASSET_ACCOUNTS_TABLE")
    val assetAccountsList: ArrayList<AssetAccount>

    @Query("DELETE FROM ASSET_ACCOUNTS_TABLE")
    fun clearAll()

    @Query("DELETE FROM asset_accounts_table")
    fun deleteAll()

    /**
     * LIKE matches ASCII letters case-insensitively, and any % or _ in pAccountNo acts as a
     * wildcard.
     */
    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE account_no LIKE :pAccountNo")
    fun hasAccountNumber(pAccountNo: String): Boolean

    /**
     * Rows whose title equals pAccountTitle are left out, and the rest sort from Z to A.
     */
    @Query("SELECT * FROM ASSET_ACCOUNTS_TABLE where title!=:pAccountTitle AND is_asset_active = 1 ORDER BY title DESC")
    fun getOtherAssetAccounts(pAccountTitle: String): LiveData<List<AssetAccount>>

    /**
     * REPLACE overwrites any stored row that shares a key with an inserted one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAssetAccounts(accAccountJDOS: ArrayList<AssetAccount>)

}
