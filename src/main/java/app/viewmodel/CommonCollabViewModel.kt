/*
 * Loads the collaboration streams matching a stream id and a user id from StreamDao on the IO
 * dispatcher. It then publishes them on the main thread through a LiveData that collabListView
 * exposes.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.database.StreamDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommonCollabViewModel(val pApplication: Application) : AndroidViewModel(pApplication) {
    private val collabList: MutableLiveData<ArrayList<EntityJDO>> = MutableLiveData()
    val collabListView: MutableLiveData<ArrayList<EntityJDO>>
        get() = collabList

    fun loadCollabList(streamId: String?, userId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            val list = StreamDao(pApplication).findStreamsByMembers(streamId, userId)
            // LiveData.value may only be set on the main thread, hence the switch back to
            // Dispatchers.Main.
            withContext(Dispatchers.Main) {
                collabList.value = list
            }
        }
    }
}
