/*
 * Starts a background fetch of the meeting link. It opens the app's private preferences, which are
 * named after the package, and launches the fetch on the IO dispatcher without waiting for it.
 */
package app.chat

import android.content.Context
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleLinkHelper {
    fun fetchAndPersistGoogleLink(context: FragmentActivity) {
        val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val deviceInfo = TimeUtils(context)

        // The scope is created for each call and not kept, so the launched job cannot be cancelled
        // from here.
        CoroutineScope(Dispatchers.IO).launch {
            FetchAndPersistLinkCoroutine(this@GoogleLinkHelper, preferences, deviceInfo).run()
        }
    }
}
