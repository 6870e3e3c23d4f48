/*
 * Takes the Boolean from the fragment's connectivity check and hands it to the main-thread step
 * that marks every notification read.
 */
package app.collab

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun markAllReadCoroutine(fragment:AllNotificationFragment) {

    val response: Boolean = AllNotificationFragment.checkConnectivity(fragment)
    withContext(Dispatchers.Main) {
        markAllReadUpdateCoroutine(response,fragment)
    }
}
