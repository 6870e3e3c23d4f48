/*
 * Room access to the role table: a LiveData of all roles, a bulk insert that replaces rows,
 * full-table deletes, and LIKE-based lookups by user and type.
 */
package app.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalsanix.anywhereworks.`object`.RoleJDONew

/**
 * RoleDao use to provide datbase access layer for role table
 *
 */
@Dao
interface RoleDao {

    @get:Query("SELECT * FROM ROLE_TABLE")
    val allRoles: LiveData<List<RoleJDONew>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRoles(roles: List<RoleJDONew>)

    @Query("DELETE FROM role_table")
    fun deleteAll()

    @Query("DELETE FROM ROLE_TABLE")
    fun clearAll()

    /**
     * True when at least one row matches user, type and typeId and its role matches pOwner or
     * pAdmin; the unary + leaves the parenthesized OR unchanged.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM ROLE_TABLE where userId Like :pUserId AND type LIKE :pAccount AND typeId LIKE :pAccountId AND + ( role LIKE :pOwner or role LIKE:pAdmin ))")
    fun hasRole(pUserId: String, pAccount: String, pAccountId: String, pOwner: String, pAdmin: String): Boolean

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM ROLE_TABLE WHERE userId LIKE :pUserId AND type LIKE :pAccount")
    fun getRoleByUser(pUserId: String, pAccount: String): RoleJDONew?
}
