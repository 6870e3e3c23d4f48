/*
 * Builds the JSON strings the chat client publishes: chat messages, read-state updates and typing
 * signals. Each one is wrapped in an envelope holding meta, channel, type and data.
 * buildMessageJson fills a data block from the message, the contact and the contact's recent
 * record. It then chooses echo channels and a target channel from the contact kind and the emit
 * value, and uses putMessageFields for sms, email and multi-file bodies. Both builders take the
 * account and user ids from the preferences loaded in the constructor, and both stamp the device's
 * Android id.
 */
package app.chat2;

import app.util.HeaderUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import app.chat.SentryReporter;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatPayloadBuilder
{
	Context context;
	/**
	 * Supplies the "account_id" and "id" keys for channels and userInfo; a missing key becomes an
	 * empty string in the channel path.
	 */
	SharedPreferences prefs;

	public ChatPayloadBuilder(Context context)
	{
		this.context = context;
		this.prefs = HeaderUtils.getPreferences(context);
	}

	/**
	 * Writes content, edited, to, from and the optional inboundMsgId into msg; the content
	 * argument is used only for multi-file-transfer messages, otherwise the message body is used.
	 */
	private static void putMessageFields(ChatMessageJDO message, boolean isEdit, JSONObject msg, String content)
	{
		try
		{
			if (message.getType().equalsIgnoreCase("multi-file-transfer"))
				msg.put("content", content);
			else
				msg.put("content", message.getMessage());

			msg.put("edited", isEdit);
			msg.put("to", message.getToContactMethod());
			msg.put("from", message.getFromContactMethod());

			if (message.getInboundMessageID() != null)
				msg.put("inboundMsgId", message.getInboundMessageID());
		}
		catch (JSONException e)
		{
			// A failed put is only printed, so msg may be left with only the fields written before
			// the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the envelope as text; fileMessage is the content for multi-file-transfer messages
	 * and meta, when given, is copied into the message.
	 */
	public final String buildMessageJson(ChatMessageJDO message, boolean isEdit, String emit, EntityJDO contact, JSONObject meta, String fileMessage)
	{
		JSONObject chat_msg = new JSONObject();
		RTMRecentJDO rtmRecentJDO = contact.getRtmRecentJDO();
		try
		{
			JSONObject device = new JSONObject();
			device.put("id", Settings.Secure.getString(context.getContentResolver(), "android_id"));
			device.put("type", "android");

			JSONObject chat_data = new JSONObject();
			chat_data.put("device", device);
			chat_data.put("msgType", message.getType());
			chat_data.put("time", message.getDateAdded());
			chat_data.put("msgId", message.getMessageID());

			JSONObject msg;
			// Emits other than "chat" and "read" get only the shared fields; a null emit throws
			// inside the try, so the result is "{}".
			switch (emit)
			{
				case "chat":
					switch (message.getType())
					{
						case "chat":
						case "link":
						case "multi-file-transfer":
						case "file-transfer":
						case "quote-feed":
							msg = new JSONObject();
							// These types carry a JSON body; a body that is not valid JSON aborts
							// the whole build into the catch below.
							if ("file-transfer".equals(message.getType()) || "quote-feed".equals(message.getType()))
							{
								// The message body already holds the JSON payload
								msg = new JSONObject(message.getMessage());
							}
							else
							{
								if (message.getType().equals("multi-file-transfer"))
								{
									JSONArray files = new JSONArray();
									JSONObject file = new JSONObject();

									// A null fileMessage becomes "", so content is always written.
									putMessageFields(message, isEdit, msg, fileMessage != null ? fileMessage : "");

									FileTransferMessageJDO fileJDO = message.getFileJDO();
									file.put("fileLink", fileJDO.getFileLink());
									file.put("fileName", fileJDO.getFileName());
									file.put("contentType", fileJDO.getFileContentType());
									file.put("size", fileJDO.getFileSize());
									file.put("downloadLink", fileJDO.getDownloadLink());
									file.put("fileId", fileJDO.getFileId());
									file.put("fileType", fileJDO.getFileType());

									// imageInfo is added only for a non-empty fileInfo string,
									// which must parse as a JSON object.
									if (fileJDO.getFileInfo() != null && !fileJDO.getFileInfo().isEmpty())
									{
										JSONObject fileInfo = new JSONObject(fileJDO.getFileInfo());
										file.put("imageInfo", fileInfo);
									}

									// The files array always holds exactly one entry, at index 0.
									files.put(0, file);
									msg.put("files", files);
								}
								else
									msg.put("content", message.getMessage());
							}
							msg.put("device", "android");
							msg.put("edited", isEdit);
							// When no meta is passed, the stored message meta is parsed only to
							// supply repliedFor; it is not written as "meta".
							if (meta != null && !"{}".equals(meta))
								msg.put("meta", meta);
							else if ((message.getMessageMeta() != null && message.getMessageMeta() != "{}"))
							{
								try
								{
									meta = new JSONObject(message.getMessageMeta());
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}

							if (meta != null && !meta.equals("{}") && meta.has("repliedFor"))
								msg.put("repliedFor", meta.getJSONObject("repliedFor"));

							chat_data.put("msg", msg);
							break;

						// sms and email pass "" as content, which putMessageFields ignores for
						// these types and replaces with the message body.
						case "sms":
						case "email":
							msg = new JSONObject();
							putMessageFields(message, isEdit, msg, "");
							chat_data.put("msg", msg);
							break;
					}
					break;

				// Read events send the unread range, count and mention counters from the contact's
				// recent record instead of a msg block.
				case "read":
					chat_data.put("firstUnreadAt", rtmRecentJDO.getFirstUnReadAt());
					chat_data.put("lastUnreadAt", rtmRecentJDO.getLastUnReadAt());

					chat_data.put("count", rtmRecentJDO.getUnreadCount());
					chat_data.put("all_mentions", rtmRecentJDO.getAllMentions());
					chat_data.put("direct_mentions", rtmRecentJDO.getDirectMentions());
					break;
			}

			JSONObject json_data = new JSONObject();
			chat_data.put("convId", message.getConversationId());
			// COLLAB contacts map to "stream", customer contacts to "customer", and all others to
			// "direct".
			chat_data.put("convType", contact.getType() == EntityJDO.EntityType.COLLAB ? "stream" : contact.getUserType() == EntityJDO.ContactType.CUSTOMER ? "customer" : "direct");

			json_data.put("type", emit);
			json_data.put("ack", true);
			json_data.put("data", chat_data);

			JSONObject metaObj = new JSONObject();
			// A new random id per call gives each envelope its own id.
			metaObj.put("id", UUID.randomUUID().toString());
			metaObj.put("needServerAck", true);
			metaObj.put("triggerWebHook", true);

			boolean isDeliveryOp = "delivery".equals(emit);
			SharedPreferences sharedPreferences = prefs;
			// Echo channels are added for every emit except delivery, ack-delivery, ack-read and
			// chat to a COLLAB contact; the echo target is the user's own private channel.
			if (isDeliveryOp || "ack-delivery".equals(emit) || "ack-read".equals(emit) || (contact.getType() == EntityJDO.EntityType.COLLAB && "chat"
			.equalsIgnoreCase(emit)))
			{

			}
			else
			{
				String echo_channel = "private/" + sharedPreferences.getString("account_id", "") + "/user/" + sharedPreferences.getString("id", "");
				JSONArray echo = new JSONArray();
				echo.put(echo_channel);
				metaObj.put("echoChannels", echo);
			}

			chat_msg.put("meta", metaObj);

			// The checks run in order, so a bot contact always gets its bot channel, even for
			// acks.
			if (contact.getType() == EntityJDO.EntityType.CONTACT && contact.getUserType() == EntityJDO.ContactType.BOT)
			{
				String channel = "private/" + contact.getAccountID() + "/bot/" + message.getReceiverID();
				chat_msg.put("channel", channel);
			}
			else if ("ack-delivery".equals(emit) || "ack-read".equals(emit) || (contact.getType() == EntityJDO.EntityType.COLLAB) && !"chat".equals(emit))
			{
				String broadcastChannel = "private/aw/server";
				chat_msg.put("channel", broadcastChannel);
			}
			else if (contact.getType() == EntityJDO.EntityType.CONTACT && contact.getUserType() == EntityJDO.ContactType.CUSTOMER)
			{
				String channel = "private/" + sharedPreferences.getString("account_id", "") + "/user/customer/" + contact.getID();
				chat_msg.put("channel", channel);
			}
			else
			{
				// The user or stream segment follows the message's own entity type, not the
				// contact's type.
				String channel = "private/" + contact.getAccountID() + "/" + (message.getUserOrStream() == EntityJDO.EntityType.CONTACT ? "user" : "stream") +
				"/" + message.getReceiverID();
				chat_msg.put("channel", channel);
			}
			chat_msg.put("type", "message");
			chat_msg.put("data", json_data);
		}
		catch (NullPointerException | JSONException e)
		{
			// Missing fields and JSON errors are reported and swallowed, so callers can get a
			// partly built envelope.
			SentryReporter.SentryEvents.captureException(e);
			e.printStackTrace();
		}

		return chat_msg.toString();
	}

	/**
	 * Builds an unacknowledged typing signal; istyping false sends stop true, and server ack and
	 * webhook are both off.
	 */
	public final String buildTypingJson(String receiverUserId, String entityType, String accountID, boolean istyping)
	{

		JSONObject chat_msg = new JSONObject();
		try
		{
			JSONObject device = new JSONObject();
			device.put("id", Settings.Secure.getString(context.getContentResolver(), "android_id"));
			device.put("type", "android");

			JSONObject chat_data = new JSONObject();

			chat_data.put("device", device);
			chat_data.put("stop", !istyping);

			JSONObject json_data = new JSONObject();
			json_data.put("type", "typing");
			json_data.put("ack", false);
			json_data.put("data", chat_data);

			JSONObject userInfo = new JSONObject();
			userInfo.put("userId", prefs.getString("id", ""));

			JSONObject metaObj = new JSONObject();
			metaObj.put("id", UUID.randomUUID().toString());
			metaObj.put("needServerAck", false);
			metaObj.put("triggerWebHook", false);

			chat_msg.put("userInfo", userInfo);
			chat_msg.put("meta", metaObj);

			// The channel comes straight from the arguments, for example
			// private/<accountID>/<entityType>/<receiverUserId>.
			String channel = "private/" + accountID + "/" + entityType + "/" + receiverUserId;
			chat_msg.put("channel", channel);
			chat_msg.put("type", "message");
			chat_msg.put("data", json_data);
		}
		catch (NullPointerException | JSONException e)
		{
			SentryReporter.SentryEvents.captureException(e);
			e.printStackTrace();
		}

		chat_msg.toString();
		return chat_msg.toString();
	}
}
