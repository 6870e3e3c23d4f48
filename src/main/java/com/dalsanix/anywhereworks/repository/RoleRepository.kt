/*
 * Serves role data from the shared Room database. The list of all roles is taken from the DAO as
 * LiveData when the repository is built. Batch inserts run in the background, while clears and
 * single-role lookups run on the caller's thread. The admin check blocks until its IO query is
 * done.
 */
package com.dalsanix.anywhereworks.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class RoleRepository(pContext: Context){
    private val TAG = "RoleRepository"

    private var mRoleRoomDB = AWRoomDatabase.getDatabase(pContext)
    internal var mRoleDao = mRoleRoomDB.roleDao()
    val liveDataRoleJdoList: LiveData<List<RoleJDONew>> = mRoleDao.allRoles


    fun insert(pRoleJdoList: List<RoleJDONew>) {
        // Returns at once; the insert finishes later on the IO dispatcher, so callers can't tell
        // when the rows are stored.
        GlobalScope.launch{
            withContext(Dispatchers.IO) {
                mRoleDao.insertRoles(pRoleJdoList)
            }
        }
    }

    fun clearAll(){
        return mRoleDao.clearAll()
    }

    fun deleteTable() {
        return mRoleDao.deleteAll()
    }

    /**
     * The result is nullable, so callers must handle a null role.
     */
    fun getAccountRoleByUserId(pUserId: String, pAccountId: String): RoleJDONew? {
        return mRoleDao.getRoleByUser(pUserId, pAccountId)
    }

    // The lookup runs on the IO dispatcher; the caller waits for its result.
    fun checkIsUserHaveAdminAccess(pAccountId: String, pUserId: String): Boolean{
        // The await always overwrites this false. If hasRole throws, the exception leaves
        // runBlocking instead of giving false.
        var lIsHavingAdminAccess = false
        runBlocking(Dispatchers.IO) {
            // The async is awaited at once, so it adds no concurrency. If this check runs on the
            // main thread, the UI is held for the whole query.
            val lBooleanValue = async {
                // hasRole takes the user ID first, then the type and the account ID.
                mRoleDao.hasRole(pUserId, "ACCOUNT", pAccountId, "OWNER", "ADMIN")
            }
            lIsHavingAdminAccess = lBooleanValue.await()
        }

        return lIsHavingAdminAccess
    }
}
