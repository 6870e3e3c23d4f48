/*
 * Keeps a JSON list of download ids in shared preferences under the key "CANCELLABLE_DOWNLOADS".
 * loadCancellableDownloads parses that list with Gson. removeCancellableDownload loads it, drops
 * one id and writes the whole list back.
 */
package app.download

import app.chat.PreferenceStore
import com.dalsanix.anywhereworks.global.AWApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object CancellableDownloads {
    @JvmStatic
    fun loadCancellableDownloads(): ArrayList<Long> {
        val appContext = AWApplication.appContext
        val preferenceStore = PreferenceStore(appContext)
        val sharedPreferences = preferenceStore.getPreferences()
        val string = sharedPreferences.getString("CANCELLABLE_DOWNLOADS", null)
        // With no stored value yet, an empty list is returned, so a removal then stores "[]".
        if (string == null)
            return ArrayList()
        val gson = Gson()
        val type: Type = object : TypeToken<ArrayList<Long?>?>() {
        }.getType()
        val ids = gson.fromJson<List<Long>>(string, type)
        return ids!! as ArrayList<Long>
    }

    @JvmStatic
    fun removeCancellableDownload(downloadId: Long) {
        val appContext = AWApplication.appContext
        val preferenceStore = PreferenceStore(appContext)
        val ids = loadCancellableDownloads()
        // Only the first matching id is removed: a stored [5,7,5] minus 5 becomes [7,5].
        ids.remove(downloadId)
        val gson = Gson()
        preferenceStore.putValue(gson.toJson(ids), "CANCELLABLE_DOWNLOADS")
    }

}
