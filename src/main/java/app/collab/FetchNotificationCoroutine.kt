/*
 * Shows a loading dialog and stores it on the fragment so the request step can dismiss it, then
 * runs that request on the IO dispatcher.
 */
package app.collab

import app.chat.CallDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchNotificationCoroutine(fragment :AllNotificationFragment, type:String) {

    fragment.progressDialog = CallDialogs.showProgressDialog(fragment.appContext, "Loading content..")
    withContext(Dispatchers.IO) {
        fetchNotificationRequestCoroutine( fragment,type)
    }
}
