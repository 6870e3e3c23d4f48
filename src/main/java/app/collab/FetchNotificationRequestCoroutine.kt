/*
 * Fetches one notification page for the given type, dismisses the loading dialog, then passes the
 * JSON reply to the result handler on the main thread.
 */
package app.collab

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchNotificationRequestCoroutine( fragment: AllNotificationFragment,type :String) {

    val response = AllNotificationFragment.fetchNotificationPage(fragment, type)
    fragment.progressDialog?.dismiss()
    withContext(Dispatchers.Main) {
        fetchNotificationResultCoroutine(response,fragment)
    }
}
