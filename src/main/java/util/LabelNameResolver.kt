package util

import android.util.Log

/**
 * Debug log of the support chat socket: each line goes to logcat under the support SDK's
 * "Chat Support SDK : <tag>" prefix. (Not the folder-label mapper labels.LabelNameResolver.)
 */
object LabelNameResolver {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d("Chat Support SDK : $tag", message)
    }
}
