/*
 * Receives Firebase Cloud Messaging pushes and, once the initial sync has completed, routes each
 * one by the type field of its nested data JSON to a chat, SMS, inbound-message, support or
 * reminder handler. Voice pushes are then checked for separately and passed to VoiceClient.
 * onMessageReceived sets the appContext and preferences fields before dispatch, and the support
 * and message handlers read those fields, so those handlers rely on being called from it. Support
 * pushes are added to a JSON list kept in shared preferences and shown as one inbox-style
 * notification. onNewToken passes a refreshed token to the enabled modules and the voice client
 * and stores it.
 */
package com.dalsanix.anywhereworks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.object.BrandingNotificationJDO;
import com.dalsanix.anywhereworks.object.ChatSuppNotificationJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.RemainderNotificationJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.api.InteractionApi;

import app.chat.BrandingNotifier;
import app.chat.DeviceApi;
import app.chat.InteractionSyncManager;
import app.chat.MessageFormatter;
import app.chat.MobileHelper2;
import app.chat.ModuleStore;
import app.chat.NotificationHelper;
import app.chat.PreferenceStore;
import app.chat.ReminderNotifier;
import app.chat.SentryReporter;

import events.EventBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AWFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Assigned on each onMessageReceived call; showMessageNotification reads it through
     * this.preferences, while the other handlers declare a local of the same name.
     */
    SharedPreferences preferences;
    /**
     * Null until onMessageReceived runs; showSupportNotification gets the notification manager and
     * all resources through it.
     */
    Context appContext;


    /**
     * Builds one summary notification that lists every stored support message, the new one
     * included. The payload must hold body and meta, and meta must be a JSON string with
     * conversationId, messageId, type, createdDate and senderId; a missing key throws, so the
     * method stops in the catch without notifying or storing anything.
     */
    private void showSupportNotification(JSONObject data) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            data.toString();
            // Each getString throws JSONException when its key is absent, which ends the method
            // early in the catch.
            data.getString("type");
            data.getString("body");
            data.getString("title");
            data.getString("meta");
            // meta arrives as a JSON-encoded string rather than a nested object, so it is parsed a
            // second time.
            JSONObject metaObj = new JSONObject(data.getString("meta"));

            ChatSuppNotificationJDO chatSuppNotificationJDO = new ChatSuppNotificationJDO();
            chatSuppNotificationJDO.setChatMessage(data.getString("body"));
            chatSuppNotificationJDO.setConvId(metaObj.getString("conversationId"));
            chatSuppNotificationJDO.setMessageID(metaObj.getString("messageId"));
            chatSuppNotificationJDO.setMsgType(metaObj.getString("type"));
            chatSuppNotificationJDO.setTime(metaObj.getLong("createdDate"));
            chatSuppNotificationJDO.setSenderID(metaObj.getString("senderId"));

            PreferenceStore mobPrefs = new PreferenceStore(appContext);
            SharedPreferences preferences = mobPrefs.getPreferences();
            // Earlier support messages are kept as a JSON array under chat_support_notification;
            // when the key is absent, the "[]" default gives an empty list.
            String storedJsonString = preferences.getString("chat_support_notification", "[]");
           // ChatSupportListType carries the generic element type, so Jackson builds
           // ChatSuppNotificationJDO objects rather than maps.
           List<ChatSuppNotificationJDO> chatList = new ObjectMapper().readValue(storedJsonString, new ChatSupportListType());
            chatList.add(chatSuppNotificationJDO);

            // Notification channels exist only from API 26; the channel id is the package name,
            // and the builder below uses the same id, so the notification posts to this
            // high-importance channel.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel mSystemChannel = new NotificationChannel(appContext.getPackageName(), appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                mSystemChannel.enableLights(true);
                mSystemChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(mSystemChannel);
            }

            int requestCode = 0;
            int flags;
            // FLAG_IMMUTABLE exists from API 23, so it is used from there on; older versions get
            // FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT > 22)
                flags = PendingIntent.FLAG_IMMUTABLE;

            else
                flags = PendingIntent.FLAG_UPDATE_CURRENT;

            Intent intent = new Intent(appContext, NavigationActivity.class);
            // Marks the launch intent so the opened activity can read support_notification as
            // true.
            intent.putExtra("support_notification", true);

            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCode,
                    intent, flags);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext,
                    appContext.getPackageName()).setContentIntent(pendingIntent)
                    .setContentText(data.getString("body"))
                    .setContentTitle(appContext.getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon_white_aw);

            if (Build.VERSION.SDK_INT >= 26) {
                mBuilder.setColor(ContextCompat.getColor(appContext, R.color.colorPrimary));
            }
            // Each stored message becomes one line of the expanded view, in stored order; the new
            // message was appended, so it is the last line.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            for (int i = 0; i < chatList.size(); i++) {
                ChatSuppNotificationJDO notificationJDO = chatList.get(i);
                inboxStyle.addLine(notificationJDO.getChatMessage());
            }

            mBuilder.setStyle(inboxStyle);

            // The fixed id 1 makes each support push replace the earlier support notification
            // instead of adding another.
            mNotificationManager.notify(1, mBuilder.build());

            // The list is saved only after notify returns, so an exception anywhere above leaves
            // the stored history unchanged.
            String jsonString = new ObjectMapper().writeValueAsString(chatList);

            SharedPreferences.Editor editor = new PreferenceStore(appContext).getPreferences().edit();
            editor.putString("chat_support_notification", jsonString);
            // commit writes synchronously, so the updated history is stored before the method
            // returns.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the meta type is messages. It maps the interaction to its account ids and
     * sends the matching local interactions to the inbox. It then asks the server to clear history
     * and may show a branding notification.
     */
    private void showMessageNotification(JSONObject meta) {
        try {


            String type = meta.optString("type");
            PreferenceStore mobPrefs = new PreferenceStore(AWFirebaseMessagingService.this);

            SharedPreferences preferences = mobPrefs.getPreferences();
            // optString gives an empty string for a missing type, so anything other than messages,
            // in any case, falls through with no effect.
            if (type.equalsIgnoreCase("messages")) {
                String interactionID = meta.optString("interactionId");
                // getString throws when notificationTitle is absent, which skips everything below
                // and reports the exception through SentryReporter.
                String title = meta.getString("notificationTitle");
                InteractionSyncManager manager =
                        new InteractionSyncManager(AWFirebaseMessagingService.this);
                // Result is keyed by account id, each key holding a list of interaction ids; the
                // loop flattens every value into one list for the local lookup.
                HashMap<String,List<String>> accountID_interaction =
                        manager.fetchInteractionIdsByAccount(Collections.singletonList(interactionID));
                ArrayList<String> interactionIds = new ArrayList<>();
             for (Map.Entry<String,List<String>> entry : accountID_interaction.entrySet()){
                 List<String> ids = entry.getValue();
                 interactionIds.addAll(ids);
             }
                // Wrapped on its own so that a failure while loading or sending to the inbox does
                // not stop the clear-history call below.
                try {
                    // Pass the affected interactions on to the inbox
                    EventBridge.instance.channel(EventBridge.Target.INBOX)
                            .send(new InteractionDao(AWFirebaseMessagingService.this).getInteractionsByIds(interactionIds));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sends the account-to-interaction map with the stored sync_key and access token;
                // an empty string is passed for either one when it is not stored.
                new InteractionApi().sendClearHistory(preferences.getString("sync_key", ""),
                        accountID_interaction, null, false, preferences.getString("fullAuth_accessToken", ""));
                // Reads the field set in onMessageReceived, not the local preferences above; the
                // branding notification needs notifications allowed and global_settings equal to
                // ALL, ignoring case.
                if (MobileHelper2.canShowNotifications(AWFirebaseMessagingService.this)
                        && this.preferences.getString("global_settings", "").
                        equalsIgnoreCase("ALL")) {
                    InteractionDao interactionDao = new InteractionDao(AWFirebaseMessagingService.this);
                    Interaction interactionJDO = interactionDao.getInteractionById(interactionID);
                    BrandingNotificationJDO brandingNotificationJDO = new BrandingNotificationJDO();
                    brandingNotificationJDO.setInteractionID(interactionJDO.getInteractionId());
                    brandingNotificationJDO.setAccountNumber(interactionJDO.getAccountNumber());
                    // The timestamp is the device's time of receipt, not a time taken from the
                    // payload.
                    brandingNotificationJDO.setTimeStamp(System.currentTimeMillis());
                    brandingNotificationJDO.setNotificationText(title);
                    BrandingNotifier brandingNotifier = new BrandingNotifier(getApplicationContext());
                    brandingNotifier.notifyBranding(brandingNotificationJDO);
                }
            }
        } catch (Exception e) {
            // Any failure, JSON or otherwise, is reported through SentryReporter and the rest of
            // the handling is skipped.
            int reporterCode = SentryReporter.defaultCode;
            SentryReporter.ErrorReporter.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * Flattens the nested reminder payload into a RemainderNotificationJDO and passes it to
     * ReminderNotifier. Each field starts as an empty string or zero and is filled only when its
     * key exists, so a partial payload still produces a reminder. Nothing happens when
     * notifications cannot be shown.
     */
    private void showReminderNotification(JSONObject data) {
        if (MobileHelper2.canShowNotifications(this)) {
            try {
                String body = "";
                String title = "";
                // The top-level body and title are the starting values; body may be replaced below
                // by the reminder's message text.
                if (data.has("body"))
                    body = data.getString("body");
                if (data.has("title"))
                    title = data.getString("title");
                String reminderId = "";
                String context = "";
                String contextId = "";
                long time = 0;
                String note = "";
                String senderId = "";
                String msgType = "";
                String status = "";
                String msgMetaFileLink = "";
                String msgMetaFileName = "";
                String msgMetaContentType = "";


                // The expected nesting is meta.reminder.meta.data, which holds msgType, msg,
                // msgMeta, status and senderId, and each level is checked with has before it is
                // read.
                JSONObject meta;
                if (data.has("meta")) {
                    meta = data.getJSONObject("meta");
                    if (meta.has("reminderId"))
                        reminderId = meta.getString("reminderId");
                    if (meta.has("context"))
                        context = meta.getString("context");
                    if (meta.has("contextId"))
                        contextId = meta.getString("contextId");
                    if (meta.has("reminder")) {
                        JSONObject reminder = meta.getJSONObject("reminder");
                        if (reminder.has("time"))
                            time = reminder.getLong("time");
                        if (reminder.has("note"))
                            note = reminder.getString("note");
                        if (reminder.has("meta")) {
                            JSONObject remindermeta = reminder.getJSONObject("meta");
                            if (remindermeta.has("data")) {
                                JSONObject remindermetData = remindermeta.getJSONObject("data");
                                if (remindermetData.has("msgType")) {
                                    String reminderMsgType = remindermetData.getString("msgType");

                                    // The code only chooses how body is derived; the raw msgType
                                    // string is what gets stored. For example, "sms" gives 4 and
                                    // takes msg with mentions cleaned, while an unknown type gives
                                    // -1 and keeps the top-level body.
                                    int msgTypeCode;
                                    switch (reminderMsgType) {
                                        case "inbound-view-message":
                                            msgTypeCode = 2;
                                            break;

                                        case "chat":
                                            msgTypeCode = 1;
                                            break;

                                        case "inbound":
                                            msgTypeCode = 3;
                                            break;

                                        case "sms":
                                            msgTypeCode = 4;
                                            break;

                                        case "file-transfer":
                                            msgTypeCode = 0;
                                            break;

                                        default:
                                            msgTypeCode = -1;
                                            break;
                                    }

                                    // File transfers need msgMeta, because getJSONObject throws
                                    // when it is missing and that aborts the reminder; fileName
                                    // and contentType are read only when fileLink exists, and then
                                    // they must exist too.
                                    if (msgTypeCode == 0) {
                                        JSONObject msgMeta = remindermetData.getJSONObject("msgMeta");
                                        if (msgMeta.has("fileLink")) {
                                            msgMetaFileLink = msgMeta.getString("fileLink");
                                            msgMetaFileName = msgMeta.getString("fileName");
                                            msgMetaContentType = msgMeta.getString("contentType");
                                        }
                                        if (remindermetData.has("msg"))
                                            body = remindermetData.getString("msg");
                                    } else if (msgTypeCode == 1 || msgTypeCode == 2 || msgTypeCode == 3 || msgTypeCode == 4) {
                                        if (remindermetData.has("msg")) {
                                            body = remindermetData.getString("msg");
                                            // Text holding <, > and @ is treated as containing
                                            // mentions and replaced by the formatter's
                                            // copied_string; the original msg stays when the
                                            // formatter returns null or the key is missing.
                                            if (body.contains("<") && body.contains(">") && body.contains("@")) {
                                                JSONObject meta_message = MessageFormatter.extractMentionsJson(body);
                                                if (meta_message != null) {
                                                    try {
                                                        body = meta_message.getString("copied_string");
                                                    } catch (JSONException e) {
                                                        int reporterCode = SentryReporter.defaultCode;
                                                        SentryReporter.ErrorReporter.captureException(e);
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                // Read whether or not msgType was present.
                                if (remindermetData.has("status"))
                                    status = remindermetData.getString("status");
                                if (remindermetData.has("senderId"))
                                    senderId = remindermetData.getString("senderId");
                                if (remindermetData.has("msgType"))
                                    msgType = remindermetData.getString("msgType");
                            }
                        }
                    }
                }


                // Built even when meta is absent, in which case only title and body carry payload
                // values.
                RemainderNotificationJDO remainderNotificationJDO = new RemainderNotificationJDO(senderId,
                        reminderId, context, msgType, contextId, status, title, time, body, msgMetaFileLink, msgMetaFileName, msgMetaContentType, note);

                ReminderNotifier reminderNotifier = new ReminderNotifier(this);
                reminderNotifier.showReminder(remainderNotificationJDO);

            } catch (JSONException e) {
                // Only JSONException is caught here; a missing required nested key drops the
                // reminder and reports the exception.
                int reporterCode = SentryReporter.defaultCode;
                SentryReporter.ErrorReporter.captureException(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles every FCM push. The data map must contain a data entry holding a JSON string, and
     * its type field selects the handler; a push without that entry goes straight to the voice
     * check.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both fields must be set before any handler runs, because showSupportNotification and
        // showMessageNotification read them.
        appContext = getApplicationContext();


        PreferenceStore mobPrefs = new PreferenceStore(AWFirebaseMessagingService.this);
        preferences = mobPrefs.getPreferences();


        // Stays -1 for an unrecognised type, and then none of the branches below does anything.
        int typeCode = -1;
        // Until sync_completed is true, every push is dropped, voice pushes included, because this
        // return comes before the voice check.
        if (!preferences.getBoolean("sync_completed", false)) {
            return;
        }
        try {
            // getData is a flat string-to-string map, so the payload nested under data has to be
            // parsed again from its string.
            JSONObject firebaseData = new JSONObject(remoteMessage.getData());
            firebaseData.toString();
            JSONObject data = null;

            if (firebaseData.has("data")) {
                data = new JSONObject(firebaseData.getString("data"));
            }

            if (data != null) {
                data.getString("type");

                // Matching ignores case through toLowerCase; type is required, and a missing type
                // throws into the catch, which also skips the voice check.
                switch (data.getString("type").toLowerCase()) {
                    case "chat":
                        typeCode = 0;
                        break;

                    case "sms":
                        typeCode = 1;
                        break;

                    case "inbound":
                        typeCode = 2;
                        break;

                    case "reminder":
                        typeCode = 4;
                        break;

                    case "support":
                        typeCode = 3;
                        break;
                }
                // chat (0) passes the whole data JSON to NotificationHelper and sms (1) passes
                // only the meta string. inbound (2) goes to showMessageNotification and support
                // (3) to showSupportNotification. reminder (4) goes to showReminderNotification
                // when is_reminder_enabled is true or unset.
                if (typeCode != 0) {
                    if (typeCode != 1) {
                        if (typeCode != 2) {
                            if (typeCode != 3) {
                                if (typeCode == 4 && preferences.getBoolean("is_reminder_enabled", true)) {
                                    showReminderNotification(data);
                                }
                            } else {
                                showSupportNotification(data);
                            }
                        } else {
                            // An inbound push without meta passes the whole data object, so type
                            // and interactionId are then read from its top level.
                            JSONObject meta = data.has("meta") ? data.getJSONObject("meta") : data;
                            showMessageNotification(meta);

                        }
                    } else {
                        // For sms, meta is passed on as its raw string and must be present, or
                        // getString throws.
                        String meta = data.getString("meta");
                        if (MobileHelper2.canShowNotifications(AWFirebaseMessagingService.this)) {
                            NotificationHelper notificationHelper =
                                    new NotificationHelper(AWFirebaseMessagingService.this);
                            notificationHelper.handleIncomingMessage(meta);
                        }
                    }
                } else {
                    String val = data.toString();
                    if (MobileHelper2.canShowNotifications(AWFirebaseMessagingService.this)) {
                        NotificationHelper notificationHelper =
                                new NotificationHelper(AWFirebaseMessagingService.this);
                        notificationHelper.handleIncomingMessage(val);
                    }
                }
            }
            // A voice push is recognised on the outer map by a twi_to key or a source of synclio,
            // in any case, and VoiceClient gets the original map regardless of what the data
            // branch did.
            if (firebaseData.has("twi_to") || (firebaseData.has("source") && firebaseData.getString("source").equalsIgnoreCase("synclio"))) {
                VoiceClient.client().handleFirebaseNotification(AWFirebaseMessagingService.this, remoteMessage.getData());
            }
        } catch (Exception e) {
            // Any parse or dispatch failure is reported through SentryReporter and the push is
            // dropped.
            int reporterCode = SentryReporter.defaultCode;
            SentryReporter.ErrorReporter.captureException(e);
            e.printStackTrace();
        }
    }

    /**
     * If the user is logged in and module settings exist, the new token goes to inbox sync and
     * chat push registration according to the enabled modules. In every case it is saved as
     * firebase_token and sent to VoiceClient.
     */
    @Override
    public void onNewToken(String token) {
        ModuleStore modStore = new ModuleStore(AWFirebaseMessagingService.this);
        // getModules may return null; then neither module registration runs, but the token is
        // still stored and sent to VoiceClient below.
        ModuleJDO mod = modStore.getModules();

        PreferenceStore mobPrefs = new PreferenceStore(this);
        SharedPreferences preferences = mobPrefs.getPreferences();
        if (preferences.getBoolean("user_logged_in", false)) {

            if (mod != null) {
                if (mod.isInboxModuleEnabled()) {
                    // A null sync_key is passed when none is stored, unlike the empty-string
                    // default used elsewhere in this class.
                    DeviceApi.syncWithServer(this, token,
                            preferences.getString("sync_key", null));
                }

                if (mod.isChatModuleEnabled()) {
                    DeviceApi.registerPushToken(this, token, "update");
                }
            }
        }
        // Sets the shared field as well; apply saves the token asynchronously.
        this.preferences = new PreferenceStore(this).getPreferences();
        this.preferences.edit().putString("firebase_token", token).apply();
        // An empty access token is passed when none is stored, for example when the user is logged
        // out.
        String accessToken = preferences.getString("fullAuth_accessToken","");
        VoiceClient.client().updateFirebaseToken(getApplicationContext(),accessToken,token);
    }
}
