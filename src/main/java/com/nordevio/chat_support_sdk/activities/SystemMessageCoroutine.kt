/*
 * Turns an AGENT_ASSIGNED system payload into a read chat message from the agent. It also saves
 * the agent's first name in support preferences, inserts the message through the activity's view
 * model and refreshes the agent display. Any JSONException from a missing field is printed and
 * stops the handling. Steps finished before the failing read, such as the preference write, are
 * not undone.
 */
package com.nordevio.chat_support_sdk.activities

import android.util.Log
import app.model.MessageJDO as MessageRecord
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

internal class SystemMessageCoroutine(
    private val activity: SupportChatActivity,
    private val payload: JSONObject
) {
    suspend operator fun invoke() {
        val messageRecord = MessageRecord()
        try {
            val tag = "Chat Support SDK : ${SupportChatActivity.getActivityName(activity)}"
            Log.i(tag, "------ handleSystemMessage AGENT_ASSIGNED ------ ")
            // messageId is set only when agentDetails has "key". Otherwise the record keeps
            // whatever MessageRecord starts with.
            if (payload.getJSONObject("agentDetails").has("key")) {
                messageRecord.messageId =
                    payload.getJSONObject("agentDetails").getString("key")
            }
            messageRecord.conversationId = payload.getString("conversationId")
            // The stored message text is the agent's first name; the payload carries no separate
            // body.
            messageRecord.message = payload.getJSONObject("agentDetails").getString("firstName")
            SupportChatActivity.getSupportPreferenceHelper(activity)
                .putValue(payload.getJSONObject("agentDetails").getString("firstName"), "agentName")
            messageRecord.messageFrom = "AGENT"
            // Device time in milliseconds when the payload is handled, not a time taken from the
            // payload.
            messageRecord.timestamp = (Date().time)
            messageRecord.type = "AGENT_ASSIGNED"
            messageRecord.markRead()
            // The view model launches the insert on a background coroutine, so the agent display
            // update below may run before the row is stored.
            activity.getChatViewModel().insertChatMessages(messageRecord)
            activity.updateAgentDetails(payload.getJSONObject("agentDetails").getString("firstName"), false)
        } catch (pException: JSONException) {
            pException.printStackTrace()
        }
    }
}
