/*
 * Exposes the repository's role list as LiveData taken once at construction; outside code can read
 * roles but cannot reassign it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import com.dalsanix.anywhereworks.repository.RoleRepository

class RoleViewModel(application: Application) : AndroidViewModel(application) {

    var roles: LiveData<List<RoleJDONew>>
        private set


    init {
        val roleRepository = RoleRepository(application)
        roles = roleRepository.liveDataRoleJdoList
    }
}
