package config

import android.content.Context
import app.chat4.PreferenceStore
import com.dalsanix.anywhereworks.R

/**
 * Addresses of the support-chat service, built on the app's one server base
 * (ApiEndpoints.BASE_URL), and the chat project the visitor talks to.
 */
object ChatConfig {

    /** Base of the support-chat service. */
    @JvmField
    val baseUrl: String = ApiEndpoints.BASE_URL + "support-chat/"

    /**
     * WebSocket address; the client appends the previous socket id to resume, or "false" for a
     * fresh connection.
     */
    @JvmField
    val socketUrl: String = baseUrl.replaceFirst("http", "ws") + "socket?lastSocketId="

    /** POST {visitorId, projectId, socketId, agentIds, isAgentIdChannel}: subscribes a socket. */
    @JvmField
    val apiUrl: String = baseUrl + "subscribe"

    /** GET ?visitorId=&projectId=&limit=: the visitor's stored conversation, oldest first. */
    @JvmField
    val messagesUrl: String = baseUrl + "messages"

    /**
     * The support project of the user's brand: the brand id ChatSupportManager.setBrandId stored,
     * or the app's own brand when none was stored.
     */
    @JvmStatic
    fun projectId(context: Context): String {
        val brandId = PreferenceStore(context).openPreferences().getString("brand_id", "")
        return if (brandId.isNullOrEmpty()) context.getString(R.string.brand_id) else brandId
    }
}
