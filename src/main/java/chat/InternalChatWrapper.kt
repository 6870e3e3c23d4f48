package chat

import android.content.Context
import app.settings.SocketManager

/**
 * The in-app team chat. Starting it after sign-in opens the chat socket through SocketManager
 * unless it is already connected, as the splash screen does for a signed-in user.
 */
class InternalChatWrapper private constructor(private val context: Context) {

    /**
     * reloadCache true reloads the cached contacts and streams before connecting.
     */
    fun initializeChat(reloadCache: Boolean) {
        if (!SocketManager.connected) {
            SocketManager.getInstance(context).refresh(reloadCache)
        }
    }

    companion object {
        @JvmStatic
        fun instance(context: Context): InternalChatWrapper = InternalChatWrapper(context.applicationContext)
    }
}
