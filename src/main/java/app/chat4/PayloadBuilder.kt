/*
 * Builds the JSON strings the visitor side sends over chat channels: new or resent messages,
 * typing start and stop signals, and read receipts. Each builder reads ids from the preferences
 * opened at construction and wraps a data object and a meta object in an envelope with a channel
 * and type "chat". buildMessagePayload also keeps conversation state: the isFirstMessage and
 * is_second_message flags choose the channel, the first-message marker and whether the interaction
 * id is sent. After a first message it sets is_second_message, so the order of calls changes the
 * next payload.
 */
package app.chat4

import android.content.Context
import android.util.Log
import config.ChatConfig
import app.model.MessageJDO
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class PayloadBuilder(private val context: Context) {

    /**
     * Both fields come from one store, and putValue writes to the same preference file, so reads
     * through prefs see what it commits.
     */
    private val PM = PreferenceStore(context)
    private val prefs = PM.openPreferences()



    /**
     * With isPending true, the id and text come from pendingMessage and text is ignored, so a
     * resend keeps the stored message id; if pendingMessage is null, messageId and message are
     * left out, because org.json removes a key that is put with null.
     */
    fun buildMessagePayload(text:String, isPending:Boolean,pendingMessage:MessageJDO?) : String{


        val messageId = UUID.randomUUID().toString()
        val visitorId = prefs.getString("visitor_id", "")

        // These defaults make a fresh install count as a first message and not a second one.
        val firstMessage = prefs.getBoolean("isFirstMessage", true)
        val secondMessage = prefs.getBoolean("is_second_message", false)


        val jsonDataObject = JSONObject()
        if(isPending) {
            jsonDataObject.put(
                "messageId",
                pendingMessage?.messageId
            )
            jsonDataObject.put(
                "message",
                pendingMessage?.message
            )
        }else{
            jsonDataObject.put(
                "messageId",
                messageId
            )
            jsonDataObject.put(
                "message",
                text
            )
        }
        // The timestamp is always the build time, even for a resent pending message, and not its
        // stored timestamp.
        jsonDataObject.put(
            "timestamp",
            System.currentTimeMillis()
        )
        jsonDataObject.put(
            "conversationId", prefs.getString(
                "conversation_id",
                ""
            )
        )
        jsonDataObject.put(
            "visitorId",
            visitorId
        )
        jsonDataObject.put(
            "projectId",
            ChatConfig.projectId(context)
        )
        jsonDataObject.put(
            "type",
            "CHAT"
        )
        jsonDataObject.put(
            "messageFrom",
            "VISITOR"
        )
        jsonDataObject.put(
            "assignedTo",
            ""
        )
        jsonDataObject.put(
            "read",
            false
        )
        jsonDataObject.put(
            "interactionType",
            "OVERFLOW"
        )
        jsonDataObject.put(
            "markOverflowed",
            false
        )
        jsonDataObject.put(
            "messageIds",
            JSONArray()
        )
        // Trace: with first true and second false, the payload gets this marker and the project
        // agent channel. This call then sets second to true, so the next call with first still
        // true sends neither the marker nor the interaction id.
        if(firstMessage && !secondMessage){
            jsonDataObject.put(
                "firstMessageOfConv",
                true
            )
        }

        val metaObject = JSONObject()
        // The meta id repeats the data messageId, so both carry the same id.
        if(isPending){
            metaObject.put(
                "id",
                pendingMessage?.messageId
            )
        }else{
            metaObject.put(
                "id",
                messageId
            )
        }

        // The interaction id is sent only once isFirstMessage has been set false while
        // is_second_message is true; this method never clears isFirstMessage itself.
        if (!firstMessage and secondMessage) {
            metaObject.put(
                "interactionId",
                prefs.getString("interactionId", "")
            )
        }
        metaObject.put(
            "needServerAck",
            true
        )
        metaObject.put(
            "triggerWebHook",
            true
        )
        metaObject.put(
            "ackTime",
            System.currentTimeMillis()
        )

        // retries is always 1, however many times a pending message has been resent.
        metaObject.put(
            "retries",
            1
        )
        val echoChannels = JSONArray()
        // Example: project id p1 and visitor id v9 give private/visitor/p1/v9; with no stored
        // visitor id the channel ends in a slash.
        echoChannels.put("private/visitor/${ChatConfig.projectId(context)}/$visitorId")
        metaObject.put(
            "echoChannels",
            echoChannels
        )

        val jsonObject = JSONObject()
        jsonObject.put("data", jsonDataObject)
        // A message in first-message state goes to the project-wide agent channel; any other
        // message goes to the stored agentChannelName.
        if (firstMessage and !secondMessage) {
            jsonObject.put(
                "channel",
                "private/agent/${ChatConfig.projectId(context)}"
            )
        }else{
            // No agent channel known yet: fall back to the project's agent channel
            if(prefs.getString("agentChannelName", "").equals("",false)){
                jsonObject.put(
                    "channel",
                    "private/agent/${ChatConfig.projectId(context)}"
                )
            }else{
                jsonObject.put(
                    "channel",
                    prefs.getString("agentChannelName", "")
                )
            }
        }

        jsonObject.put("type", "chat")
        jsonObject.put("meta", metaObject)

        Log.i("Chat Support SDK : " + "MessagePayLoad ", jsonObject.toString())

        // putValue commits synchronously, so the next call already reads is_second_message as
        // true.
        if(firstMessage) PM.putValue( true, "is_second_message")
        return jsonObject.toString()
    }



    /**
     * Typing signal: type TYPING_START when typing is true, otherwise TYPING_STOP, with a fresh
     * random message id on each call and no preference flags changed.
     */
    fun buildTypingPayload(typing:Boolean): String{

        val visitorId = prefs.getString("visitor_id", "")
        val convId = prefs.getString("conversation_id","")
        val messageId = UUID.randomUUID().toString()

        val jsonDataObject = JSONObject()
        jsonDataObject.put("messageId", messageId)
        jsonDataObject.put("message", "")
        jsonDataObject.put("timestamp", System.currentTimeMillis())
        jsonDataObject.put("conversationId", convId)
        jsonDataObject.put("visitorId", visitorId)
        jsonDataObject.put("projectId", ChatConfig.projectId(context))

        if(typing)
            jsonDataObject.put("type", "TYPING_START")
        else
            jsonDataObject.put("type","TYPING_STOP")

        jsonDataObject.put("messageFrom", "VISITOR")
        jsonDataObject.put("assignedTo", "")
        jsonDataObject.put("read", false)
        jsonDataObject.put("interactionType", "OVERFLOW")
        jsonDataObject.put("markOverflowed", false)
        jsonDataObject.put("messageIds", JSONArray())

        val jsonMetaObject = JSONObject()
        val interactionId = prefs.getString("interactionId", "")
        // Unlike buildMessagePayload, this always sends interactionId, as an empty string when
        // none is stored.
        jsonMetaObject.put("interactionId", interactionId)

        // This local variable shadows the JSONObject class name, so the later lines in this method
        // refer to the envelope object.
        val JSONObject = JSONObject()
        // There is no fallback here: without a stored agentChannelName, the channel is an empty
        // string.
        JSONObject.put("channel", prefs.getString("agentChannelName", ""))
        JSONObject.put("type", "chat")
        JSONObject.put("data", jsonDataObject)
        JSONObject.put("meta", jsonMetaObject)

        Log.i("Chat Support SDK : " + "chatTypingPayload ", JSONObject.toString())

        return JSONObject.toString()

    }

    /**
     * Read receipt for one received message: the id and conversation come from the message itself
     * rather than from preferences, and the type is CHAT_READ.
     */
    fun buildChatReadPayload(pendingMessage: MessageJDO):String{
        val visitorId = prefs.getString("visitor_id", "")


        val jsonDataObject = JSONObject()
        jsonDataObject.put("messageId", pendingMessage.messageId)
        jsonDataObject.put("timestamp", System.currentTimeMillis())
        jsonDataObject.put("conversationId", pendingMessage.conversationId)
        jsonDataObject.put("visitorId", visitorId)
        jsonDataObject.put("projectId", ChatConfig.projectId(context))
        jsonDataObject.put("type", "CHAT_READ")
        jsonDataObject.put("messageFrom", "VISITOR")
        jsonDataObject.put("assignedTo", "")
        jsonDataObject.put("read", false)
        jsonDataObject.put("interactionType", "OVERFLOW")
        jsonDataObject.put("markOverflowed", false)
        jsonDataObject.put("messageIds", JSONArray())


        val jsonMetaObject = JSONObject()
        val interactionId = prefs.getString("interactionId", "")
        jsonMetaObject.put("interactionId", interactionId)

        val JSONObject = JSONObject()
        JSONObject.put("data", jsonDataObject)
        JSONObject.put("channel", prefs.getString("agentChannelName", ""))
        JSONObject.put("type", "chat")
        JSONObject.put("meta", jsonMetaObject)

        Log.i("Chat Support SDK : " + "chatReadPayLoad ", JSONObject.toString())

        return JSONObject.toString()
    }
}
