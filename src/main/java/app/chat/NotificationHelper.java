/*
 * Turns incoming chat push payloads into Android notifications. handleIncomingMessage first waits
 * on the session check, then parses the payload and rewrites its message text according to the
 * message type. It then either posts at once or, when the stream or sender is not stored locally,
 * fetches it in a background task that posts afterwards. showNotification keeps every chat's
 * pending notifications as one JSON map in shared preferences, so each call reads, extends and
 * rewrites the same stored state. Below Android 7.0 it posts one combined notification for all
 * chats; from 7.0 on, buildNotification makes one notification per chat, plus a group summary when
 * several chats are pending.
 */
package app.chat;

import app.chat.SentryReporter.SentryEvents;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.ChatNotificationJDO;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.receiver.AWNotificationClearReceiver;
import com.dalsanix.anywhereworks.receiver.AWNotificationReplyReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.api.ApiRequests;
import reporting.CrashReporter;
import com.google.gson.Gson;
import app.settings.SocketManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns the notification manager, the channel id and the preferences store; calls to
 * showNotification relate to each other only through the JSON map kept in those preferences.
 */
public final class NotificationHelper {

	/**
	 * Application context used for DAOs, intents and resources; showNotification uses this field
	 * rather than its own context parameter for nearly everything.
	 */
	Context context;
	private NotificationManager notificationManager;
	/**
	 * Fixed id that doubles as the channel passed to every NotificationCompat.Builder, so all chat
	 * notifications share one channel's settings.
	 */
	private final String channelId;

	/**
	 * Filled by ConversationLoadTask in the background with the stored stream or the one fetched
	 * from the API.
	 */
	EntityJDO conversation;
	/**
	 * Package-named private preferences holding the pending-notification map and the id of the
	 * user whose chat is currently open.
	 */
	SharedPreferences prefs;
	/**
	 * API client the loader tasks use to fetch streams, contacts and customers that are missing
	 * from the local database.
	 */
	ApiRequests entityLoader;

	public NotificationHelper(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		channelId = "Chat Notification Channel"; // The id of the channel.

		// Channels exist only from API 26. Creating a channel whose id already exists does not
		// change its importance, so edits to these settings do not reach an already created
		// channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(channelId, context.getResources().getString(R.string.app_name)+". Message Notifications", NotificationManager.IMPORTANCE_HIGH);
			// Configure the notification channel.
			mChannel.enableLights(true);
			mChannel.enableVibration(true);
			notificationManager.createNotificationChannel(mChannel);
		}

		// Read by showNotification and handleIncomingMessage on every call; writes go through
		// commit, so they finish before the next step reads them.
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		entityLoader = new ApiRequests();
	}

	/**
	 * Copies the notification's fields into a chat message; the message type must be non-null. For
	 * file-transfer it parses the message text as JSON and attaches the parsed file and its id. If
	 * the JSON is malformed or parsing yields null, the plain message without file data is
	 * returned.
	 */
	static ChatMessageJDO toChatMessage(NotificationHelper helper, ChatNotificationJDO notificationJDO) {
		ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
		chatMessageJDO.setMessageID(notificationJDO.getMessageID());
		chatMessageJDO.setMessage(notificationJDO.getChatMessage());
		chatMessageJDO.setDateAdded(notificationJDO.getTime());
		chatMessageJDO.setType(notificationJDO.getMsgType());
		chatMessageJDO.setSenderId(notificationJDO.getSourceID());
		chatMessageJDO.setConversationId(notificationJDO.getConvId());
		if (notificationJDO.getMsgType().equalsIgnoreCase("file-transfer")) {
			try {
				new ChatHelper();
				// parseFileTransfer takes the message id together with the JSON body of the file
				// message.
				FileTransferMessageJDO fileTransferMessageJDO = ChatHelper.parseFileTransfer(notificationJDO.getMessageID(), new JSONObject(notificationJDO.getChatMessage()));
				if (fileTransferMessageJDO != null) {
					chatMessageJDO.setFileId(fileTransferMessageJDO.getFileId());
					chatMessageJDO.setFileJDO(fileTransferMessageJDO);
					return chatMessageJDO;
				}
			} catch (JSONException e) {
				// The failure is reported and the method falls through to return the message
				// without file fields.
				SentryEvents.Companion.captureException(e);
				e.printStackTrace();
			}
		}
		return chatMessageJDO;
	}

	/**
	 * Adds this notification to the stored per-chat map, then rebuilds what is shown. The context
	 * parameter is only used for the accent colour on the pre-7.0 path and in the summary builder.
	 * Rendering is chosen by platform version, and the pre-7.0 branch returns early.
	 */
	public void showNotification(
			ChatNotificationJDO notificationJDO,
			Context context
	) {
	    // Runs in parallel on the thread pool and does not delay or affect the notification built
	    // below.
	    if (!SocketManager.subscribed) {
            new RecentUpdateTask(this, notificationJDO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
		notificationJDO.getChatMessage().toLowerCase();

		// Gson reads the whole map. If parsing fails, the map stays null and is replaced by an
		// empty one, so the next write stores only this notification.
		String prefsNotificationString = prefs.getString("chat_notifications_json", null);
		HashMap<String, ArrayList<ChatNotificationJDO>> prefsNotifications = null;
		if(prefsNotificationString!=null){
			try{
				prefsNotifications = new Gson().fromJson(prefsNotificationString, new ChatNotificationMapType().getType());
			}catch(Exception e){
				SentryEvents.Companion.captureException(e);
				e.printStackTrace();
			}
		}

		if(prefsNotifications== null)
			prefsNotifications = new HashMap<String, ArrayList<ChatNotificationJDO>>();

		int totalMessages=0;
		int chats = 0;
		// One-to-one user chats are keyed by sender id and every other chat type by conversation
		// id, so all of a chat's messages land in one list.
		String key = "";

		if("user".equalsIgnoreCase(notificationJDO.getChatType())){
            key = notificationJDO.getSourceID();
		}else{
            key = notificationJDO.getConvId();
		}

		// Counts the stored messages and chats before this notification is added; the branches
		// below then adjust both counters.
		for (String chatKey : prefsNotifications.keySet())
		{
			totalMessages = totalMessages + prefsNotifications.get(chatKey).size();
			chats++;
		}
		// A new chat gets an id past every stored message. Example: chat A holds 2 messages and
		// chat B holds 1, so totalMessages is 3 and the id is 1104.
		notificationJDO.setNotificationId(1101+totalMessages);

		ArrayList<ChatNotificationJDO> notificationsForTheDay = new ArrayList<ChatNotificationJDO>();

		if(prefsNotifications.containsKey(key)){

			// An existing chat keeps one id. New entries go in at index 0, so entry 0's id is the
			// one the chat was first shown under, and reposting replaces that notification. An
			// empty list keeps the computed id.
			notificationsForTheDay = prefsNotifications.get(key);

			notificationJDO.setNotificationId( notificationsForTheDay.size() > 0 ? notificationsForTheDay.get(0).getNotificationId(): notificationJDO.getNotificationId()  );

			if(notificationsForTheDay.contains(notificationJDO)){
				// Replace the stored notification for a message that was already notified.
                notificationsForTheDay.set(notificationsForTheDay.indexOf(notificationJDO), notificationJDO);
			}else{
				// Newest first; this adds a message but no chat.
				notificationsForTheDay.add(0,notificationJDO);
				totalMessages++;
			}
		}
		else{
			// First notification for this chat, so both counters grow. Example: from an empty
			// store this gives totalMessages 1, chats 1 and id 1101.
			notificationsForTheDay.add(notificationJDO);
			totalMessages++;
			chats++;
		}

		// Store the updated list for this chat
		prefsNotifications.put(key,notificationsForTheDay);

		try {
			// The write is synchronous. A failure is only reported, and the notification is still
			// shown from the in-memory map.
			prefs.edit().putString("chat_notifications_json", new Gson().toJson(prefsNotifications)).commit();
		} catch (Exception e) {
			SentryEvents.Companion.captureException(e);
			e.printStackTrace();
		}

		// FLAG_UPDATE_CURRENT makes a reused request code take the new intent's extras.
		// FLAG_IMMUTABLE exists only from API 23, hence the version test.
		int replacementFlag = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // Android 6.0+
			replacementFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		} else {
			replacementFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		}

        NotificationManager mNotificationManager = this.notificationManager;
        String channelId = this.channelId;

        Context mContext = this.context;

        // Below API 24 every chat is merged into a single notification with id 111111; the return
        // at the end skips the per-chat path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// CLEAR ALL INTENT
			Intent clearIntent = new Intent(mContext, AWNotificationClearReceiver.class);
			clearIntent.putExtra("aw_notification_conv_id", "all");
			// Fixed request codes mean each repost updates the same PendingIntent instead of
			// creating a new one. The extra value "all" is passed to the clear receiver.
			PendingIntent clearPendingIntent = PendingIntent.getBroadcast(mContext, 121212, clearIntent, replacementFlag);


			// CONSTRUCT ROOT NOTIFICATION
			NotificationCompat.Builder grpBuilder = new NotificationCompat.Builder(mContext, channelId)
					.setSmallIcon(R.drawable.logo_white)// icon for the notification window
					.setContentTitle(mContext.getResources().getString(R.string.app_name))
					.setGroupSummary(true)
					.setDeleteIntent(clearPendingIntent);

			// BIG TEXT STYLE for constructing the individual messages of different convs.
			NotificationCompat.BigTextStyle bigTextStyleUpgrade = new NotificationCompat.BigTextStyle();
			
			ContactDao entityDao = new ContactDao(mContext);
			StreamDao streamDao = new StreamDao(mContext);

			ContactMethodDao contactMethodDao = new ContactMethodDao(mContext);
            // Insertion order puts the current chat's lines first. The key is removed from
            // prefsNotifications only after the map has been saved, so the stored copy keeps it.
            LinkedHashMap<String, ArrayList<ChatNotificationJDO>> prefsNotificationsTemp = new LinkedHashMap<String, ArrayList<ChatNotificationJDO>>();
            // Put the current conversation in the first item in the list.
            prefsNotificationsTemp.put(key,  prefsNotifications.get(key));
            prefsNotifications.remove(key);
            // Adding other conversations
			prefsNotificationsTemp.putAll(prefsNotifications);
            StringBuilder messagesBuilder = new StringBuilder();
            StringBuilder singleMessageStringBuilder = new StringBuilder();
			for(String chatKey: prefsNotificationsTemp.keySet()){
				// Empty lists are skipped, so get(0) below always has an element.
				if(prefsNotificationsTemp.get(chatKey).size()<1)
					continue;
				// Looks up the sender of the chat's newest entry. For a customer contact named
				// "Unknown", the first active, non-empty phone contact method becomes the display
				// name, in memory only. Any error here is reported and the stored name is kept.
				EntityJDO contactEntityJDO =  entityDao.getEntityById(prefsNotificationsTemp.get(chatKey).get(0).getSourceID());
				try{
					if(contactEntityJDO.getType() == EntityJDO.EntityType.CONTACT && contactEntityJDO.getUserType() != null && contactEntityJDO.getUserType() == EntityJDO.ContactType.CUSTOMER){
						if(contactEntityJDO.getFirstName().equalsIgnoreCase("Unknown")){

							ArrayList<ContactMethod> contactMethods = contactMethodDao.getContactMethods(contactEntityJDO.getID());
							contactEntityJDO.setContactMethods(contactMethods);

							contactMethods = contactMethodDao.getContactMethods(contactEntityJDO.getID());

							if(contactEntityJDO.getContactMethods() !=null){

								for(ContactMethod contactMethod : contactMethods){
									if(contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue()!=null && !contactMethod.getValue().equals("") && contactMethod.getType().equals("phone")){
										contactEntityJDO.setFirstName(contactMethod.getValue());
										break;
									}
								}
							}
						}
					}
				}catch(Exception e){
					SentryEvents.Companion.captureException(e);
					e.printStackTrace();
				}
				String senderName = "";

				EntityJDO stream = null;
				// In stream chats every line names its own sender and the stream. In other chats
				// one bold name, taken from the newest entry, prefixes all lines.
				boolean isStream = prefsNotificationsTemp.get(chatKey).get(0).getChatType().equals("stream");
				if(!isStream){
					senderName = "<b>" + contactEntityJDO.getFirstName() + " : </b>";
				}else{
					stream = streamDao.getStreamByGroupId(prefsNotificationsTemp.get(chatKey).get(0).getConvId());
				}
				for(ChatNotificationJDO chatNotificationJDO : prefsNotificationsTemp.get(chatKey)){
					if(isStream){
						senderName = "<b>" + entityDao.getEntityById(chatNotificationJDO.getSourceID()).getFirstName()+" @ " + stream.getName() + " : </b>";
					}
					String messageLine = "";
					// Text types: the sender prefix and the message are joined, HTML-encoded
					// together, then run through MessageFormatter. Types that match no branch add
					// an empty line.
					if ("sms".equals(chatNotificationJDO.getMsgType()) || "chat".equals(chatNotificationJDO.getMsgType()) || "link".equals(chatNotificationJDO.getMsgType()) ) {

						singleMessageStringBuilder.setLength(0);
						singleMessageStringBuilder.append(senderName)
								.append(chatNotificationJDO.getChatMessage());

						String message = singleMessageStringBuilder.toString();

						messageLine = MessageFormatter.formatMessage(mContext, TextUtils.htmlEncode(message), null).toString();

					} else if ("video_busy".equals( chatNotificationJDO.getMsgType() )) {

						messageLine = senderName + "\uD83D\uDCF9 Missed video call";

					} else if ("file-transfer".equals(chatNotificationJDO.getMsgType()) || chatNotificationJDO.getMsgType().equalsIgnoreCase("multi-file-transfer")) {
						try {
							JSONObject jsonObject = null;
							JSONArray jsonArray = null;
							// In this branch the "files" array of the multi-file message is read.
							// Exactly one element is labelled by its contentType, more than one
							// gives the attachment line.
							if(chatNotificationJDO.getMsgType().equalsIgnoreCase("multi-file-transfer")){
								String data = chatNotificationJDO.getChatMessage();
								// getJSONArray throws when "files" is missing; the catch below
								// leaves that line empty.
								jsonArray = new JSONObject(data).getJSONArray("files");
								if(jsonArray.length()==1)
									jsonObject = jsonArray.getJSONObject(0);
								else
									jsonObject = null;
							}
							else{
								String data = chatNotificationJDO.getChatMessage();
								jsonObject = new JSONObject(data);
							}


							if(jsonObject!=null){
								// The checks run in order, so a contentType such as "video/mp4"
								// reaches the video label. A missing contentType throws and is
								// caught.
								if (jsonObject.getString("contentType").contains("image")) {
									messageLine = senderName + "\uD83D\uDCF7 Image";
								} else if(jsonObject.getString("contentType").contains("audio")) {
									messageLine = senderName + "\uD83C\uDFA7 Audio";
								} else if(jsonObject.getString("contentType").contains("video")) {
									messageLine = senderName + "\uD83C\uDFA5 Video";
								} else {
									messageLine = senderName + "\uD83D\uDCCE Attachment";
								}
							}else if(jsonArray!=null){
								messageLine = senderName + "\uD83D\uDCCE Attachment";
							}
						} catch (JSONException e) {
							SentryEvents.Companion.captureException(e);
							e.printStackTrace();
						}
					}

					messagesBuilder.append(messageLine);
					messagesBuilder.append("<br>");
					// Only the line of the message that triggered this call becomes the collapsed
					// text.
					if (notificationJDO.getMessageID().equals(chatNotificationJDO.getMessageID())) {
						grpBuilder.setContentText(Html.fromHtml(messageLine));
					}
				}
			}

			if(messagesBuilder.length()>0){
				// Cuts the final "<br>", which is 4 characters, before HTML parsing. Example:
				// "a<br>b<br>" has length 10 and becomes "a<br>b".
				bigTextStyleUpgrade.bigText(Html.fromHtml(messagesBuilder.toString().substring(0, messagesBuilder.length()-4)));
			}
			
		
			
			// Uses the counters after this notification was added, e.g. "3 messages from 2 chats".
			bigTextStyleUpgrade.setSummaryText(totalMessages + " messages from " + chats + " chats");
			grpBuilder.setStyle(bigTextStyleUpgrade);

			Intent singleIntent = new Intent(mContext, NavigationActivity.class);
			// With a single chat pending, a tap opens that chat and its extras come from the
			// current notification. With several chats, the activity gets "multiple_chat".
			if (prefsNotificationsTemp.keySet().size() == 1) {
				singleIntent.putExtra("aw_notification_type", "single_user");
				singleIntent.putExtra("aw_notification_chat_type", notificationJDO.getChatType());

				NotificationCompat.Builder builder;
				builder = new NotificationCompat.Builder(mContext, channelId);

				EntityJDO contactEntityJDO =  new ContactDao(mContext).getEntityById(notificationJDO.getSourceID());
				String sender = contactEntityJDO.getFirstName();
				try{
					// Same unknown-customer phone fallback as in the loop, here also updating the
					// sender title.
					if(contactEntityJDO.getType() == EntityJDO.EntityType.CONTACT && contactEntityJDO.getUserType() != null && contactEntityJDO.getUserType() == EntityJDO.ContactType.CUSTOMER){
						if(contactEntityJDO.getFirstName().equalsIgnoreCase("Unknown")){

							ArrayList<ContactMethod> contactMethods = contactMethodDao.getContactMethods(contactEntityJDO.getID());
							contactEntityJDO.setContactMethods(contactMethods);

							contactMethods = contactMethodDao.getContactMethods(contactEntityJDO.getID());

							if(contactEntityJDO.getContactMethods() !=null){
								for(ContactMethod contactMethod : contactMethods){
									if(contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue()!=null && !contactMethod.getValue().equals("") && contactMethod.getType().equals("phone")){
										contactEntityJDO.setFirstName(contactMethod.getValue());
										sender = contactMethod.getValue();
										break;
									}
								}
							}
						}
					}
				}catch(Exception e){
					SentryEvents.Companion.captureException(e);
					e.printStackTrace();
				}
				// User and customer chats pass the sender id under the contact extra key as
				// spelled here. Other chats look up the stream by conversation id and pass that
				// id.
				if("user".equalsIgnoreCase(notificationJDO.getChatType()) || "customer".equalsIgnoreCase(notificationJDO.getChatType())){
					builder.setContentTitle(Html.fromHtml(sender));
					singleIntent.putExtra("aw_notification_contacT_id", notificationJDO.getSourceID());
				}else{
					EntityJDO stream = new StreamDao(mContext).getStreamByGroupId(notificationJDO.getConvId());
					builder.setContentTitle(Html.fromHtml(stream.getName()));
					singleIntent.putExtra("aw_notification_stream_id", notificationJDO.getConvId());
				}
				// A photo is fetched only when its id is non-null, not the text "null" and not
				// empty. Download failures are reported and the summary simply has no large icon.
				if(contactEntityJDO.getPhotoID() != null && !"null".equalsIgnoreCase(contactEntityJDO.getPhotoID()) && !"".equals(contactEntityJDO.getPhotoID())){
					try{
						grpBuilder.setLargeIcon(circlePhoto(mContext, contactEntityJDO.getPhotoID()));
					}catch (IOException e){
						SentryEvents.Companion.captureException(e);
						e.printStackTrace();
					}catch (Exception e){
						SentryEvents.Companion.captureException(e);
						e.printStackTrace();
					}
				}
			} else
				singleIntent.putExtra("aw_notification_type", "multiple_chat");
			
//			Notification Intent
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
	        // The pending intent launches NavigationActivity with a back stack built by
	        // TaskStackBuilder.
	        stackBuilder.addNextIntent(singleIntent);
	        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(131313, replacementFlag);
			
			grpBuilder.setContentIntent(resultPendingIntent);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				grpBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
			}
			// The fixed id makes each call replace the previous combined notification.
			mNotificationManager.notify( 111111, grpBuilder.build());

			return;
		}
//      Android 7.0 and above


		NotificationCompat.Builder builder;

		try {

			// Any exception from building, including JSON parsing or the image download, means
			// this call posts nothing, not even the summary.
			builder = buildNotification(notificationsForTheDay, notificationJDO);

		} catch ( Exception e) {
			SentryEvents.Companion.captureException(e);
			e.printStackTrace();
			builder = null;
		}

		if (builder != null) {

            // chats already includes this notification's chat. The summary appears only when at
            // least two chats are pending, and it uses the same group key as buildNotification so
            // Android bundles them under it.
            if (chats > 1) {

                Intent intent = new Intent(mContext, AWNotificationClearReceiver.class);
                intent.putExtra("aw_notification_conv_id", "all");
                // Same request codes as the pre-7.0 path, so both paths update the same clear and
                // open intents.
                PendingIntent clearPendingIntent = PendingIntent.getBroadcast(mContext, 121212, intent, replacementFlag);

                final Intent singleIntent = new Intent(mContext, NavigationActivity.class);
                singleIntent.putExtra("aw_notification_type", "multiple_chat");
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                stackBuilder.addNextIntent(singleIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(131313, replacementFlag);

                NotificationCompat.Builder grpBuilder = new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.drawable.logo_white)
                        .setContentTitle(mContext.getResources().getString(R.string.app_name)).setGroup("com.dalsanix.chatgroupid")
                        .setGroupSummary(true)
                        .setStyle(new NotificationCompat.InboxStyle().setSummaryText(totalMessages + " messages from " + chats + " chats"))
                        .setDeleteIntent(clearPendingIntent)
                        .setContentIntent(resultPendingIntent);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    grpBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
                // Shares id 111111 with the pre-7.0 notification, so a summary always replaces the
                // previous one.
                mNotificationManager.notify(111111, grpBuilder.build());

            }

			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			// The per-chat id from above means each new message in a chat replaces that chat's
			// notification.
			mNotificationManager.notify( notificationJDO.getNotificationId(), builder.build());

		}
	}

	/**
	 * Builds one chat's notification. The title is the sender or stream name. The big text lists
	 * all of the chat's stored messages, and the collapsed text shows the current one. Image
	 * messages may get a picture preview. Open, clear and reply actions are attached. JSON and
	 * network errors are thrown to showNotification.
	 */
	private NotificationCompat.Builder buildNotification(
			@NonNull ArrayList<ChatNotificationJDO> notificationsForTheDay,
			ChatNotificationJDO notificationJDO
	) throws Exception {
		Context context = this.context;

		// Clear and reply broadcasts both get the chat's id as "aw_notification_conv_id"; the
		// activity intent gets a contact or stream id.
		Intent intent = new Intent(context, AWNotificationClearReceiver.class);
		Intent replyIntent = new Intent(context, AWNotificationReplyReceiver.class);
		Intent singleIntent = new Intent(context, NavigationActivity.class);
		// Single user message. Open up the conversation.
		singleIntent.putExtra("aw_notification_type", "single_user");
		singleIntent.putExtra("aw_notification_chat_type", notificationJDO.getChatType());

		replyIntent.putExtra("aw_notification_chat_type", notificationJDO.getChatType());

		NotificationCompat.Builder builder;
		builder = new NotificationCompat.Builder(context, channelId);
		ContactDao entityDao = new ContactDao(context);
		// The sender entity is used without a null check, so the sender must already be in the
		// local database; the loader tasks in handleIncomingMessage fetch it first when it is
		// missing.
		EntityJDO contactEntityJDO =  entityDao.getEntityById(notificationJDO.getSourceID());
		String sender = contactEntityJDO.getFirstName();
		try{
			if(contactEntityJDO.getType() == EntityJDO.EntityType.CONTACT && contactEntityJDO.getUserType() != null && contactEntityJDO.getUserType() == EntityJDO.ContactType.CUSTOMER){
				if(contactEntityJDO.getFirstName().equalsIgnoreCase("Unknown")){

					ContactMethodDao contactMethodDao = new ContactMethodDao(context);
					contactEntityJDO.setContactMethods(contactMethodDao.getContactMethods(contactEntityJDO.getID()));

					if(contactEntityJDO.getContactMethods() !=null){
						for(ContactMethod contactMethod : contactEntityJDO.getContactMethods()){
							if(contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue()!=null && !contactMethod.getValue().equals("") && contactMethod.getType().equals("phone")){
								contactEntityJDO.setFirstName(contactMethod.getValue());
								sender = contactMethod.getValue();
								break;
							}
						}
					}
				}
			}
		}catch(Exception e){
			SentryEvents.Companion.captureException(e);
			e.printStackTrace();
		}

		// For "user" chats the conversation extra is the sender id, the same key showNotification
		// stores the list under.
		if("user".equalsIgnoreCase(notificationJDO.getChatType()) || "customer".equalsIgnoreCase(notificationJDO.getChatType())){
			singleIntent.putExtra("aw_notification_contacT_id", notificationJDO.getSourceID());
			builder.setContentTitle(Html.fromHtml(sender));
			intent.putExtra("aw_notification_conv_id", notificationJDO.getSourceID());
			replyIntent.putExtra("aw_notification_conv_id", notificationJDO.getSourceID());
		}else{
			EntityJDO stream = new StreamDao(context).getStreamByGroupId(notificationJDO.getConvId());
			builder.setContentTitle(Html.fromHtml(stream.getName()));
			// For streams, sender becomes the stream name, so the reply label names the stream.
			sender = stream.getName();
			singleIntent.putExtra("aw_notification_stream_id", notificationJDO.getConvId());
			intent.putExtra("aw_notification_conv_id", notificationJDO.getConvId());
			replyIntent.putExtra("aw_notification_conv_id", notificationJDO.getConvId());

		}

		// The app logo is the large icon unless a contact photo downloads successfully.
		Bitmap contactImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_white);

		if(contactEntityJDO.getPhotoID() != null && !"null".equalsIgnoreCase(contactEntityJDO.getPhotoID()) && !"".equals(contactEntityJDO.getPhotoID())){
				try{
					contactImage = circlePhoto(context, contactEntityJDO.getPhotoID());
				}catch (IOException e){
					SentryEvents.Companion.captureException(e);
					e.printStackTrace();
				}catch (Exception e){
					SentryEvents.Companion.captureException(e);
					e.printStackTrace();
				}
		}

		builder.setSmallIcon(R.drawable.logo_white);

		builder.setLargeIcon(contactImage);

			
		// Shared group key with the summary notification posted in showNotification.
		builder.setGroup("com.dalsanix.chatgroupid");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
		}

		// On API 26+ sound, vibration and lights come from the channel instead of these defaults.
		builder.setDefaults(Notification.DEFAULT_ALL);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

		// Lines are joined with "<br>" and the whole text is parsed as HTML only once at the end;
		// toString drops any spans MessageFormatter produced.
		SpannableStringBuilder messagesBuilder = new SpannableStringBuilder();

		StringBuilder singleMessageStringBuilder = new StringBuilder();

		for(ChatNotificationJDO chatNotificationJDO : notificationsForTheDay) {

			String senderName = "";

			// Only stream messages get a sender prefix, since a user chat's title already names
			// the sender.
			if("stream".equalsIgnoreCase(chatNotificationJDO.getChatType()))
				senderName = "<b>" + entityDao.getEntityById(chatNotificationJDO.getSourceID()).getFirstName() + " : </b>";

			if ("sms".equals(chatNotificationJDO.getMsgType()) || "chat".equals(chatNotificationJDO.getMsgType()) || "link".equals(chatNotificationJDO.getMsgType())
			) {

				singleMessageStringBuilder.setLength(0);
				singleMessageStringBuilder.append(senderName)
						.append(chatNotificationJDO.getChatMessage());

				String message = singleMessageStringBuilder.toString();

				messagesBuilder.append(MessageFormatter.formatMessage(context, TextUtils.htmlEncode(message), null));
				messagesBuilder.append("<br>");

			} else if ("video_busy".equals(chatNotificationJDO.getMsgType())) {
				String message = "\uD83D\uDCF9 Missed video call";
				senderName = senderName + message;
				messagesBuilder.append(senderName);
				messagesBuilder.append("<br>");

			} else if ("file-transfer".equals(chatNotificationJDO.getMsgType())  || chatNotificationJDO.getMsgType().equalsIgnoreCase("multi-file-transfer") ) {
				JSONObject jsonObject = null;
				JSONArray jsonArray = null;
				String msgAddition = null;
				// For multi-file messages, "files" and "content" are both optional. A non-blank
				// "content" replaces the default image, audio or video label. A single file is
				// labelled by its type, several files give the attachment line, and no files gives
				// an empty line.
				if(chatNotificationJDO.getMsgType().equalsIgnoreCase("multi-file-transfer")){
					String data = chatNotificationJDO.getChatMessage();
					jsonObject = new JSONObject(data);
					if(jsonObject.has("files"))
						jsonArray = jsonObject.getJSONArray("files");
					if(jsonObject.has("content"))
						msgAddition = jsonObject.getString("content");
					if(jsonArray!=null && jsonArray.length()==1)
						jsonObject = (JSONObject)jsonArray.getJSONObject(0);
					else
						jsonObject = null;
				}
				else{
					String data = chatNotificationJDO.getChatMessage();
					jsonObject = new JSONObject(data);
				}

				if(jsonObject!=null){
					// Example: one file with contentType "image/png" and content "Look" produces
					// the image prefix followed by "Look".
					if (jsonObject.getString("contentType").contains("image")) {
						String message = "\uD83D\uDCF7 ";
						if(msgAddition == null || msgAddition.trim().equalsIgnoreCase(""))
							message = message + "Image";
						else
							message = message + msgAddition;

						senderName = senderName + message;
						messagesBuilder.append(senderName);
					} else if(jsonObject.getString("contentType").contains("audio")) {
						String message = "\uD83C\uDFA7 ";
						if(msgAddition == null || msgAddition.trim().equalsIgnoreCase(""))
							message = message + "Audio";
						else
							message = message + msgAddition;

						senderName = senderName + message;
						messagesBuilder.append(senderName);
					} else if(jsonObject.getString("contentType").contains("video")) {
						String message = "\uD83C\uDFA5 ";
						if(msgAddition == null || msgAddition.trim().equalsIgnoreCase(""))
							message = message + "Video";
						else
							message = message + msgAddition;

						senderName = senderName + message;
						messagesBuilder.append(senderName);
					} else {
						String message = "\uD83D\uDCCE Attachment";
						senderName = senderName + message;
						messagesBuilder.append(senderName);
					}
				}else if(jsonArray !=null){
					String message = "\uD83D\uDCCE Attachment";
					senderName = senderName + message;
					messagesBuilder.append(senderName);
				}
				messagesBuilder.append("<br>");

			}
		}

		if (messagesBuilder.length() > 0) {
			// Removes the trailing "<br>" as in the pre-7.0 path.
			bigTextStyle.bigText(Html.fromHtml(messagesBuilder.toString().substring(0, messagesBuilder.length() - 4)));
		}

		// The count appears only when the chat holds more than one message, e.g. "3 messages".
		if (notificationsForTheDay.size() > 1) {
			bigTextStyle.setSummaryText(notificationsForTheDay.size()+" messages");
		}
		builder.setStyle(bigTextStyle);
		
		if ("sms".equals(notificationJDO.getMsgType()) || "chat".equals(notificationJDO.getMsgType()) || "link".equals(notificationJDO.getMsgType())) {

            // Stream messages are prefixed with the current sender's name; user chats show the
            // bare text under the sender title.
            String msg  = notificationJDO.getChatType().equals("stream") ?  "<b>" + contactEntityJDO.getFirstName() + " : </b>" + notificationJDO.getChatMessage()
			: notificationJDO.getChatMessage();


            String message = MessageFormatter.formatMessage(context, TextUtils.htmlEncode(msg), null).toString();

			builder.setContentText(Html.fromHtml(message));
		} else if ("video_busy".equals(notificationJDO.getMsgType())) {
			String message = "\uD83D\uDCF9 Missed video call";
			builder.setContentText(Html.fromHtml(message));
		} else if ("file-transfer".equals(notificationJDO.getMsgType())|| notificationJDO.getMsgType().equalsIgnoreCase("multi-file-transfer")) {

			JSONObject jsonObject = null;
			JSONArray jsonArray = null;
			String msgAddition = null;
			if(notificationJDO.getMsgType().equalsIgnoreCase("multi-file-transfer")){
				String data = notificationJDO.getChatMessage();
				jsonObject = new JSONObject(data);
				if(jsonObject.has("files"))
					jsonArray = jsonObject.getJSONArray("files");
				if(jsonObject.has("content"))
					msgAddition = jsonObject.getString("content");
				if(jsonArray!=null && jsonArray.length()==1)
					jsonObject = (JSONObject)jsonArray.getJSONObject(0);
				else
					jsonObject = null;
			}
			else{
				String data = notificationJDO.getChatMessage();
				jsonObject = new JSONObject(data);
			}

			Objects.toString(jsonObject);
			if(jsonObject!=null){
				if (jsonObject.getString("contentType").contains("image")) {
					String message = "\uD83D\uDCF7 ";
					if(msgAddition == null || msgAddition.trim().equalsIgnoreCase(""))
						message = message + "Image";
					else
						message = message + msgAddition;
					// The preview is downloaded only when this is the chat's only pending message.
					// It uses "thumbnail" when present, otherwise "fileLink". The download blocks
					// this thread, and BigPictureStyle replaces the big-text style set above.
					if(notificationsForTheDay.size()==1){
						String fileUrl;
						if(jsonObject.has("thumbnail")){
							fileUrl = jsonObject.getString("thumbnail");
						}
						else{
							fileUrl = jsonObject.getString("fileLink");
						}
						// MediaUrlResolver turns the stored link into a full URL, and the
						// connection is wrapped for Firebase Performance monitoring.
						URL url = new URL(MediaUrlResolver.resolveUrl(context, fileUrl, MediaUrlResolver.AttachmentSource.AW));
						URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
						InputStream input = connection.getInputStream();
						Bitmap img = BitmapFactory.decodeStream(input);
						if(input!=null)
							input.close();
						NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
						s.bigPicture(img);
						builder.setStyle(s);
					}
					builder.setContentText(Html.fromHtml(message));
				} else if(jsonObject.getString("contentType").contains("audio")) {
					String message = "\uD83C\uDFA7 ";
					if(msgAddition == null || msgAddition.trim().equalsIgnoreCase(""))
						message = message + "Audio";
					else
						message = message + msgAddition;
					builder.setContentText(message);
				} else if(jsonObject.getString("contentType").contains("video")) {
					String message = "\uD83C\uDFA5 ";
					if(msgAddition == null || msgAddition.trim().equalsIgnoreCase(""))
						message = message + "Video";
					else
						message = message + msgAddition;
					builder.setContentText(message);
				} else {
					String message = "\uD83D\uDCCE Attachment";
					builder.setContentText(message);
				}
			}else if(jsonArray !=null){
				String message = "\uD83D\uDCCE Attachment";
				builder.setContentText(message);
			}

		}

		// Same version-dependent flags as in showNotification.
		int replacementFlag = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // Android 6.0+
			replacementFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		} else {
			replacementFlag = PendingIntent.FLAG_UPDATE_CURRENT;
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(singleIntent);
		// Request codes are offset from the notification id, +10 for open, +110 for clear and
		// +11110 for reply, so each chat has its own pending intents. Example: id 1101 gives 1111,
		// 1211 and 12211.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				notificationJDO.getNotificationId() + 10, replacementFlag);

		builder.setContentIntent(resultPendingIntent);
		
		// Handling notification clear
		PendingIntent clearPendingIntent = PendingIntent.getBroadcast(context, notificationJDO.getNotificationId() + 110, intent, replacementFlag);
		builder.setDeleteIntent(clearPendingIntent);

		// The reply action is added on API 24+ except for sms and multi-file-transfer messages.
		// The notification id extra lets the reply receiver find the notification it belongs to.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N && !notificationJDO.getMsgType().equalsIgnoreCase("sms") && !notificationJDO.getMsgType().equalsIgnoreCase("multi-file-transfer")){
			replyIntent.putExtra("notification_id", notificationJDO.getNotificationId());
			// The typed reply is filled into this intent, which an immutable PendingIntent refuses,
			// so it is never created immutable.
			int replyFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
			PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, notificationJDO.getNotificationId() + 11110, replyIntent, replyFlag);
			builder.setDeleteIntent(clearPendingIntent);
			String replyLabel = "Reply to " + sender;
			// The typed reply is placed in the result bundle under this key.
			RemoteInput replyInput = new RemoteInput.Builder("remote_reply_key").setLabel(replyLabel).build();
			// setAllowGeneratedReplies lets the system offer suggested replies alongside the typed
			// input.
			NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_reply_black_24dp, replyLabel, replyPendingIntent).addRemoteInput(replyInput).setAllowGeneratedReplies(true).build();
			builder.addAction(replyAction);
		}
		return builder;
	}

	/**
	 * Writes the map as Jackson JSON under the given key with a synchronous commit. Calls on the
	 * same instance are serialized by synchronized. If serialization fails, the error is reported
	 * and nothing is written.
	 */
	public synchronized void saveNotificationMap(String key, HashMap<String, ?> map) {
		try {
			prefs.edit().putString(key, new ObjectMapper().writeValueAsString(map)).commit();
		} catch (JsonProcessingException e) {
			SentryEvents.Companion.captureException(e);
		}
	}


	/**
	 * Used for every chat that is neither user nor customer. In the background it takes the stream
	 * from the database or fetches it, and does the same for the sender when the source id is
	 * non-blank. A missing contact stops the notification; a missing conversation is only logged.
	 */
	final class ConversationLoadTask extends AsyncTask<Void, Void, Void> {
		EntityJDO contact  = null;
		Context context;
		ChatNotificationJDO notification;
		String payload;
		ContactDao entityDao;

		public ConversationLoadTask(ChatNotificationJDO chatNotificationJDO, String payload, Context context){
			this.context = context;
			this.notification = chatNotificationJDO;
			this.payload = payload;
			entityDao = new ContactDao(context);

		}
		@Override
		protected Void doInBackground(Void... params) {
			// getStreamByGroupId reads the local database; fetchStream is tried only when that
			// returns null.
			EntityJDO storedStream = new StreamDao(context).getStreamByGroupId(notification.getConvId());

			conversation = storedStream == null ? entityLoader.fetchStream(context, notification.getConvId() ) : storedStream;

			contact = entityDao.findEntityById(notification.getSourceID());
			if(contact == null){
				if(notification.getSourceID() != null && !notification.getSourceID().trim().equals("")){
					contact = entityLoader.fetchContact( context, notification.getSourceID() );
				}
			}
			if(contact== null || conversation==null )
				CrashReporter.getInstance().log("Custom crash - Contact is missing, Notification payload : "+payload);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(contact == null){
				CrashReporter.getInstance().log("Custom crash - Contact is missing, Notification payload : "+payload);
				return;
			}
			// onPostExecute runs on the main thread, so posting is handed to the serial executor,
			// which runs tasks one at a time in the background.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> showNotification(notification,context));
		}
	}

	/**
	 * Fetches the sender from the API, using fetchContact for user chats and loadCustomer for
	 * customer chats. It is started only for those two types, so every run tries one fetch. A null
	 * result is logged and nothing is posted.
	 */
	final class ContactLoadTask extends AsyncTask<Void, Void, Void> {
        EntityJDO contact  = null;
        Context context;
        ChatNotificationJDO notification;
        String payload;


        public ContactLoadTask(ChatNotificationJDO chatNotificationJDO, String payload, Context context){
            this.context = context;
            this.notification = chatNotificationJDO;
            this.payload = payload;
        }
        @Override
        protected Void doInBackground(Void... params) {
            if(notification.getChatType().equalsIgnoreCase("user")){
                contact = entityLoader.fetchContact(context, notification.getSourceID());
            }else if(notification.getChatType().equalsIgnoreCase("customer")){
                contact = entityLoader.loadCustomer(context, notification.getSourceID());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(contact==null){
                CrashReporter.getInstance().log("Custom crash - Contact is missing, Notification payload : "+payload);
                return;
            }
            AsyncTask.SERIAL_EXECUTOR.execute(() -> showNotification(notification,context));
        }
    }


	/**
	 * Entry point for a raw push payload. All work runs inside AuthSession's callback, and any
	 * exception there is reported, not rethrown.
	 */
	public void handleIncomingMessage( String payload ) {
		Context ctx = this.context;
		ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		FirebaseAnalytics.getInstance(ctx);
		new AuthSession().refreshIfNeeded(ctx, isSessionValid -> {

			try {

				// The flag is AuthSession's result: true means the token refresh failed.
				if (isSessionValid) {
					return;
				}

				// Jackson reads the payload into the notification object; readValue's IOException
				// is caught below.
				ChatNotificationJDO notificationJDO = new ObjectMapper().readValue(payload, ChatNotificationJDO.class);

				// No notification is shown for a message from the user whose chat is currently
				// open.
				if (notificationJDO.getSourceID().equals(prefs.getString("current_chatting_user", ""))) {
					return;
				}

				// The payload is parsed a second time so its "msg" object can be read; which
				// message text is stored depends on the message type.
				JSONObject notificationObject = new JSONObject(payload);
				if ( "file-transfer".equalsIgnoreCase( notificationJDO.getMsgType() ) ) {
					// A file-transfer message with a "fileLink" keeps the whole "msg" JSON for the
					// file parsing done later; otherwise only its "content" text is kept.
					if ((notificationObject.getJSONObject("msg")).has("fileLink")) {
						notificationJDO.setChatMessage(notificationObject.getJSONObject("msg").toString());
					}else {
						notificationJDO.setChatMessage(notificationObject.getJSONObject("msg").getString("content"));
					}
				} else if(("multi-file-transfer").equalsIgnoreCase( notificationJDO.getMsgType() ) ) {
					JSONObject msgObject = null;
					if(notificationObject.has("msg"))
						msgObject = notificationObject.getJSONObject("msg");
					// Without a "files" array, the message text Jackson read is kept unchanged.
					if(msgObject!=null && msgObject.has("files"))
						notificationJDO.setChatMessage(msgObject.toString());
				} else if ("video_busy".equalsIgnoreCase(notificationJDO.getMsgType())) {
					notificationJDO.setChatMessage("Missed a Video Call");
					notificationJDO.setEdited(false);
				} else {
					notificationJDO.setChatMessage(notificationObject.getJSONObject("msg").getString("content"));
					// "edited" defaults to false when the key is absent.
					notificationJDO.setEdited(notificationObject.getJSONObject("msg").has("edited") && notificationObject.getJSONObject("msg").getBoolean("edited"));
				}

				// Only these message types lead to a notification; any other type is ignored after
				// parsing.
				if (	"link".equalsIgnoreCase(notificationJDO.getMsgType())
                        || "chat".equalsIgnoreCase(notificationJDO.getMsgType())
                        || "sms".equalsIgnoreCase(notificationJDO.getMsgType())
                        ||  "video_busy".equalsIgnoreCase(notificationJDO.getMsgType() )
                        || "ext-app-chat".equalsIgnoreCase(notificationJDO.getMsgType())
                        || "file-transfer".equalsIgnoreCase( notificationJDO.getMsgType() )
                        || ("multi-file-transfer").equalsIgnoreCase( notificationJDO.getMsgType() )
                ) {
					// Chats other than user and customer always go through ConversationLoadTask,
					// even when the stream and sender are already stored.
					if(!"user".equals(notificationJDO.getChatType())&& !"customer".equalsIgnoreCase(notificationJDO.getChatType())){
						new ConversationLoadTask(notificationJDO, payload, context).execute();
						return;
					}
					EntityJDO contact = new ContactDao(context).findEntityById(notificationJDO.getSourceID());
					// A missing sender with a non-blank id is fetched first. With a blank id,
					// posting goes ahead directly on the callback's thread.
					if (contact == null && notificationJDO.getSourceID() != null && !notificationJDO.getSourceID().trim().equals("")) {
						new ContactLoadTask(notificationJDO, payload, context).execute();
						return;
					}
					showNotification(notificationJDO,context);
				}

			} catch (IOException e) {
				SentryEvents.Companion.captureException(e);
				e.printStackTrace();
				e.getMessage();
			} catch (Exception e) {
				SentryEvents.Companion.captureException(e);
				e.printStackTrace();
			}
		});

	}



	/** Downloads a contact's photo and crops it to a circle; the stream is closed whatever happens. */
	private static Bitmap circlePhoto(Context context, String photoId) throws IOException {
		// The photo id is turned into a full URL by MediaUrlResolver, and the connection is
		// wrapped for Firebase Performance monitoring.
		URL url = new URL(MediaUrlResolver.resolveUrl(context, photoId, MediaUrlResolver.AttachmentSource.AW));
		URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		try (InputStream input = connection.getInputStream()) {
			return BitmapUtils.toCircle(BitmapFactory.decodeStream(input));
		}
	}
}
