package app.chat2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.FileTransferStore;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.NotificationJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;
import com.dalsanix.anywhereworks.object.RecentFileJDO;
import com.dalsanix.anywhereworks.object.RemainderNotificationJDO;
import com.dalsanix.anywhereworks.object.ReminderInfoJDO;
import com.dalsanix.anywhereworks.repository.RecentFileRepository;
import com.dalsanix.voiceclientsdk.VoiceClient;

import app.api.ApiRequests;
import app.chat.ChatHelper;
import app.chat.InteractionSyncManager;
import app.chat.MobileHelper2;
import app.chat.ModuleStore;
import app.chat.NotificationHelper;
import app.chat.PreferenceStore;
import app.chat.PresenceStatusManager;
import app.chat.ReminderNotifier;
import app.chat.SentryReporter;
import app.chat.TimeUtils;
import app.chat.sync.ContactConverter;
import app.settings.SocketManager;
import app.util.HeaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocketEventHandler - Handles incoming socket messages from server
 *
 * RESPONSIBILITIES:
 * ✅ Parse and process incoming socket messages
 * ✅ Update database (messages, presence, contacts)
 * ✅ Broadcast LocalBroadcast events to UI
 * ✅ Manage unread counts
 * ✅ Handle chat deliveries, status changes, reminders
 */
public final class SocketEventHandler {
    private final Context context;
    private final SharedPreferences prefs;
    private boolean fromSync = false;
    private final ModuleJDO modules;
    private final PresenceStatusManager presenceStore;
    private TimeUtils clock;
    private InteractionDao interactionStore;

    // ========== PUBLIC API ==========

    public SocketEventHandler() {
        // SocketManager.appContext must be set before construction; the preferences, clock, stores
        // and module snapshot are all built from it.
        this.context = SocketManager.appContext;
        this.prefs = HeaderUtils.getPreferences(context);
        this.clock = new TimeUtils(context);
        // Modules are read once here, so enabling a module later does not affect an existing
        // handler.
        this.modules = new ModuleStore(context).getModules();
        this.presenceStore = new PresenceStatusManager(context);
        new ChatHelper(context);
        interactionStore = new InteractionDao(context);
    }

    /**
     * Main entry point for handling incoming socket messages.
     * Parses JSON and routes to appropriate handler based on message type.
     */
    public final void onSocketMessage(String response, boolean fromSync) {
        final ModuleJDO modules = this.modules;
        // fromSync is held in a field because handleChatMessage and handleSharedSms read it. Every
        // call overwrites it, so the value belongs to the message currently being handled.
        this.fromSync = fromSync;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.has("data"))
                return;
            JSONObject data = jsonObject.getJSONObject("data");

            // Get shared preferences and context for the rest of the operations
            final SharedPreferences pres = prefs;
            final Context ctx = context;

            // Handle notification type
            if (data.has("type") && Objects.equals(data.getString("type"), "notification") && data.has("notification")) {
                JSONObject notification = data.getJSONObject("notification");
                // A notification for another user does not return here; the message goes on
                // through the checks below.
                if (notification.has("userId") && notification.getString("userId").equals(pres.getString("id", ""))) {
                    Intent localIntent = new Intent("notification_socket");
                    // The notification arrives as JSON text inside a string field, so it is parsed
                    // a second time into NotificationJDO.
                    localIntent.putExtra("notification", new ObjectMapper().readValue(jsonObject.getJSONObject("data").getString("notification"), new TypeReference<NotificationJDO>() {}));
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(localIntent);
                    return;
                }
            }

            // Handle other message types
            if (data.has("type") && data.getString("type").equals("video-call-peers-sync")) {
                handleServerEvent(data.toString());
                return;
            } else if (data.has("type") && (data.getString("type").equals("mfa-account-sync") || data.getString("type").equals("mfa-user-sync"))) {
                // Only enabling is handled. A false or missing "mfa-enable" changes nothing, but
                // the message is still consumed by the return below.
                if (data.has("mfa-enable") && data.getBoolean("mfa-enable")) {
                    pres.edit().putBoolean("mfa_enabled", true).apply();
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("mfa_enabled").putExtra("force_logout", false));
                }
                return;
            } else if (jsonObject.getJSONObject("data").has("type") && jsonObject.getJSONObject("data").getString("type").equals("notification-count-sync")
                    && jsonObject.has("userInfo") && jsonObject.getJSONObject("userInfo").has("userId")
                    && pres.getString("id", "").equals(jsonObject.getJSONObject("userInfo").getString("userId"))) {
                // This is reached only when userInfo.userId is the current user. markAll true
                // clears every notification; otherwise info.id names the single one that was read.
                if (jsonObject.getJSONObject("data").getJSONObject("info").getBoolean("markAll")) {
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("notification_all_read_socket"));
                } else {
                    Intent notification = new Intent("notification_read_socket");
                    notification.putExtra("notification_id", jsonObject.getJSONObject("data").getJSONObject("info").getString("id"));
                    jsonObject.getJSONObject("data").getJSONObject("info").getString("id");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(notification);
                }
                return;
            } else if (jsonObject.getJSONObject("data").has("data") && jsonObject.getJSONObject("data").getJSONObject("data").has("accepted_user_id") ) {
                String accepted_user_id = jsonObject.getJSONObject("data").getJSONObject("data").getString("accepted_user_id");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("call_accepted_user_id").putExtra("accepted_user_id", accepted_user_id));
            }

            if (jsonObject.getJSONObject("data").has("type") && jsonObject.getJSONObject("data").getString("type").equalsIgnoreCase("role-sync")) {
                // role-sync requires userInfo. Without it, getJSONObject throws and the outer
                // catch ends processing of this message.
                if (pres.getString("id", "").equals(jsonObject.getJSONObject("userInfo").getString("userId"))){
                    SentryReporter.reportEvent(SentryReporter.buildForceLogoutEvent(jsonObject));

                    Intent localIntent = new Intent("role_sync");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(localIntent);
                }
            }

            // Extract reminder and related data
            JSONObject reminder = null, meta = null, metaData = null;

            // The reminder block and the working-hours broadcast both sit inside this check, so an
            // aw-hours-sync message without a nested "data" object is never broadcast.
            if (data.has("data")) {
                JSONObject innerData = data.getJSONObject("data");

                // Safe extraction of nested objects
                if (innerData.has("reminder")) {
                    reminder = innerData.getJSONObject("reminder");
                }
                if (reminder != null && reminder.has("meta")) {
                    meta = reminder.getJSONObject("meta");
                }
                if (meta != null && meta.has("data")) {
                    metaData = meta.getJSONObject("data");
                }

                // Handle reminder if present
                if (reminder != null && reminder.has("type") && reminder.getString("type").equalsIgnoreCase("reminder") && metaData != null) {
                    // Reminders whose srcType is CONNECT skip the interaction bookkeeping and go
                    // straight to handleReminder below. All others end at the return below,
                    // whatever their status.
                    if (!reminder.has("srcType") || !reminder.getString("srcType").equalsIgnoreCase("CONNECT")) {
                        if (interactionStore == null) {
                            interactionStore = new InteractionDao(ctx);
                        }
                        // getString("status") throws when the key is missing, which ends
                        // processing through the outer catch.
                        if (reminder.getString("status").equalsIgnoreCase("PENDING")) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            if (meta != null) {
                                Interaction interaction;
                                JSONObject reminderInfoJsonObject = null;
                                try {
                                    if (!meta.has("ref")) {
                                        return;
                                    }
                                    JSONObject ref = meta.getJSONObject("ref");
                                    if (!ref.has("typeId")) {
                                        return;
                                    }
                                    // meta.ref.typeId is used as the interaction id. A missing ref
                                    // or typeId, or any failure while loading the interaction,
                                    // stops processing of this message.
                                    interaction = interactionStore.getInteractionById(ref.getString("typeId"));
                                    if (interaction != null) {
                                        try {
                                            // Only the first entry of the stored reminder-info
                                            // array is read. Text that is not a JSON array is
                                            // treated as no prior info.
                                            JSONArray reminderInfoArrayIfExists = new JSONArray(interaction.getReminderInfo());
                                            if (reminderInfoArrayIfExists.length() > 0) {
                                                reminderInfoJsonObject = reminderInfoArrayIfExists.getJSONObject(0);
                                            }
                                        } catch (JSONException ej) {
                                            ej.printStackTrace();
                                            reminderInfoJsonObject = null;
                                        }
                                    }
                                } catch (Exception eq) {
                                    eq.printStackTrace();
                                    return;
                                }

                                if (interaction != null) {
                                    try {
                                        ArrayList<String> users = new ArrayList<>();
                                        ArrayList<String> reminderInfoList = new ArrayList<>();

                                        if (reminderInfoJsonObject != null && reminderInfoJsonObject.has("action") && reminderInfoJsonObject.has("users")) {
                                            // "users" holds a JSON array encoded as a string, so
                                            // it is parsed a second time. The current user is
                                            // appended without checking whether it is already
                                            // listed.
                                            String usersString = reminderInfoJsonObject.getString("users");
                                            users.addAll(objectMapper.readValue(usersString, new TypeReference<List<String>>() {}));
                                            users.add(pres.getString("id", ""));
                                            if (reminderInfoJsonObject.has("actionCustomProperty")) {
                                                // Earlier reminder ids are kept when
                                                // actionCustomProperty is present, and this
                                                // reminder's id is always added.
                                                reminderInfoList = objectMapper.readValue(reminderInfoJsonObject.getJSONObject("actionCustomProperty").getString("ReminderId"), new TypeReference<ArrayList<String>>() {});
                                            }
                                            reminderInfoList.add(reminder.getString("id"));
                                        } else {
                                            users.add(pres.getString("id", ""));
                                        }

                                        HashMap<String, ArrayList<String>> actionCustomProperty = new HashMap<>();
                                        actionCustomProperty.put("ReminderId", reminderInfoList);
                                        // The stored value is always a one-element array. With no
                                        // prior info it holds users [ownId] and ReminderId [].
                                        ReminderInfoJDO reminderInfoJDO = new ReminderInfoJDO("Reminder", users, actionCustomProperty);

                                        ArrayList<ReminderInfoJDO> arrayList = new ArrayList<>();
                                        arrayList.add(reminderInfoJDO);

                                        interaction.setReminderInfo(objectMapper.writeValueAsString(arrayList));
                                        interactionStore.updateReminderInfo(interaction.getInteractionId(), interaction.getReminderInfo());
                                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("reminder_set").putExtra("interaction", interaction));
                                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("interaction_updated").putExtra("interaction", interaction));
                                    } catch (Exception eq) {
                                        eq.printStackTrace();
                                        return;
                                    }
                                }
                                Objects.toString(interaction);
                            }

                        } else if (reminder.getString("status").equalsIgnoreCase("SENT")) {
                            if (meta != null) {
                                try {
                                    if (meta.has("ref")) {
                                        JSONObject ref = meta.getJSONObject("ref");
                                        if (ref.has("typeId")) {
                                            // SENT clears the interaction's reminder info before
                                            // the message-level handling. A missing interaction
                                            // throws, is printed, and skips handleReminder.
                                            Interaction interaction = interactionStore.getInteractionById(ref.getString("typeId"));
                                            interaction.setReminderInfo("");
                                            interactionStore.updateReminderInfo(interaction.getInteractionId(), interaction.getReminderInfo());
                                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("reminder_set").putExtra("interaction", interaction));
                                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("interaction_updated").putExtra("interaction", interaction));
                                        }
                                    }
                                } catch (Exception ec) {
                                    ec.printStackTrace();
                                    return;
                                }
                            }
                            // Statuses other than PENDING and SENT reach the return below without
                            // touching the interaction or the chat.
                            handleReminder(meta, metaData, reminder, innerData);
                        }
                        return;
                    }

                    // Handle reminder with safe data extraction
                    handleReminder(meta, metaData, reminder, innerData);
                } else if (data.has("type") && data.getString("type").equalsIgnoreCase("aw-hours-sync")) {
                    Intent localIntent = new Intent();
                    localIntent.putExtra("working_hour", data.toString());
                    localIntent.setAction("working_hours_socket_update");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(localIntent);
                }
            }

            // Cases that return end processing. cwa-sync only breaks, so it runs in the background
            // while the checks below still run for the same message.
            if (jsonObject.getJSONObject("data").has("type")) {
                switch (jsonObject.getJSONObject("data").getString("type")) {
                    case "contact-sync":
                        handleContactProfileSync(jsonObject, false);
                        return;
                    case "customer-contact-sync":
                    case "customer-sync":
                        handleContactProfileSync(jsonObject, true);
                        return;
                    case "cwa-sync": {
                        // execute() uses AsyncTask's default serial executor, so cwa updates are
                        // applied one at a time in arrival order. The other tasks here use
                        // THREAD_POOL_EXECUTOR.
                        new CwaSyncTask(jsonObject).execute();
                        break;
                    }
                }
            }

            if (data.has("type") && data.getString("type").equals("user_notification_pref")) {
                try {
                    JSONObject userData = data.getJSONObject("data").getJSONObject("notification-preference");
                    String type = userData.getString("type");
                    // commit() writes synchronously, so the preference is in place before the
                    // broadcast below.
                    pres.edit().putString("global_settings", type).commit();
                    if (userData.has("data")) {
                        JSONObject preferenceData = userData.getJSONObject("data");
                        // Muted streams are replaced only when the payload carries muteCollabs;
                        // otherwise the previous list stays.
                        if (preferenceData.has("muteCollabs")) {
                            pres.edit().putString("muted_streams", userData.getJSONObject("data").getString("muteCollabs")).commit();
                        }
                    }
                    Intent intent = new Intent("socket_mute_stream");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                } catch (JSONException e) {
                    SentryReporter.reportException(e);
                    e.printStackTrace();
                }
            }

            // Chat module handling
            if (modules.isChatModuleEnabled() && jsonObject.getJSONObject("data").has("type")) {
                switch (jsonObject.getJSONObject("data").getString("type")) {
                    case "chat":
                        // A system notification is shown only when the app is in the background,
                        // global_settings is "ALL" ignoring case, and the sender is someone else.
                        if (MobileHelper2.isAppInBackground(ctx)) {
                            if (pres.getString("global_settings", "").equalsIgnoreCase("ALL")) {
                                if (!jsonObject.getJSONObject("userInfo").getString("userId").equals(pres.getString("id", ""))) {
                                    JSONObject chatPayload = buildChatPayload(jsonObject);
                                    if (chatPayload != null && shouldNotify(chatPayload)) {
                                        new NotificationHelper(ctx).handleIncomingMessage(chatPayload.toString());
                                    }
                                }
                            }
                        }
                        // falls through to store the message
                    case "group-change":
                        JSONObject messageData;
                        if (data.has("data")) {
                            messageData = data.getJSONObject("data");
                        } else {
                            messageData = null;
                        }
                        // Chat-side reminder messages are not stored here. The break continues to
                        // the end of the method, where nothing else matches.
                        if (messageData != null && messageData.has("msgType") && messageData.getString("msgType").equalsIgnoreCase("reminder")) {
                            break;
                        }
                        handleChatMessage(jsonObject);
                        return;
                    case "password-reset-sync":
                        Intent passwordResetSync = new Intent("password_reset_sync");
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(passwordResetSync);
                        break;
                    case "synclio-sync":
                        JSONObject synclioData = jsonObject.getJSONObject("data").getJSONObject("data");
                        // The whole raw response text is searched, so "interactionStatusList"
                        // anywhere in the payload selects the VoiceClient path.
                        if (response.contains("interactionStatusList")) {
                            VoiceClient.client().onNewCallMessageReceived(SocketManager.appContext,synclioData.getJSONObject("data").toString());
                        }else {
                            if (synclioData.has("call_status")) {
                                Intent callIntent = new Intent("ACTION_CALL_STATUS_SYNCLIO_AW");
                                callIntent.putExtra("call_status", synclioData.getString("call_status"));
                                callIntent.putExtra("call_sid", synclioData.getString("call_sid"));
                                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(callIntent);
                            } else if (synclioData.getBoolean("call_log_sync")) {
                                Intent callLogSyncIntent = new Intent("SyncRecentCall");
                                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(callLogSyncIntent);
                            }
                        }
                        break;
                    case "synclio-sync-call-taken":
                        break;
                    case "delivered":
                    case "failed":
                    case "sent":
                        handleDeliveryStatus(jsonObject);
                        return;
                    case "delivery":
                    case "read":
                        // Delivery and read receipts replayed during sync are ignored. delivered,
                        // failed and sent are always applied.
                        if (!fromSync) {
                            jsonObject.getJSONObject("data").getString("type");
                            handleDeliveryStatus(jsonObject);
                        }
                        return;
                    case "typing":
                        broadcastTypingStatus(jsonObject);
                        return;
                    case "reminder":
                        handleReminderSync(jsonObject);
                        return;
                    case "shared-sms":
                        handleSharedSms(jsonObject);
                        return;
                    case "contact-sync":
                        handleContactSync(jsonObject);
                        return;
                    case "deleted":
                        handleDeletedMessage(jsonObject);
                        return;
                    case "pin":
                    case "unpin":
                        // A pin or unpin without msgId is ignored.
                        if (jsonObject.getJSONObject("data").getJSONObject("data").has("msgId")) {
                            final String messageId = jsonObject.getJSONObject("data").getJSONObject("data").getString("msgId");
                            String type = jsonObject.getJSONObject("data").getString("type");
                            new PinMessageTask(messageId, type.equalsIgnoreCase("pin")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // The raw payload is attached as a suppressed exception, so the report sent through
            // SentryReporter carries it.
            e.addSuppressed(new Exception("Incoming data : " + response));
            SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    final class CwaSyncTask extends AsyncTask {
        JSONObject data;

        public CwaSyncTask(JSONObject data) {
            this.data = data;
        }

        protected final Object doInBackground(Object[] objArr) {
            try {
                // Hands data.data to InteractionSyncManager on a background thread. A missing
                // nested object is reported and otherwise ignored.
                new InteractionSyncManager(AWApplication.appContext).handleInteractionUpdate(data.getJSONObject("data").getJSONObject("data"));
            } catch (JSONException e) {
                SentryReporter.Companion.reportException(e);
                e.printStackTrace();
            }
            return null;
        }
    }

    // ========== BUSINESS LOGIC HANDLERS ==========
    private JSONObject buildChatPayload(JSONObject jsonObject) {
        JSONObject payloadJson = new JSONObject();
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject dataContent = data.getJSONObject("data");

            payloadJson.put("msg", dataContent.getJSONObject("msg"));
            String senderId = jsonObject.getJSONObject("userInfo").getString("userId");
            payloadJson.put("sender", senderId);

            String channel = jsonObject.getString("channel");
            String[] channelParts = channel.split("/");
            String conversationId;
            // The channel is split on "/", with index 2 naming the kind and index 3 the id:
            // "a/b/stream/S1" gives kind "stream" and id "S1". A channel with fewer than four
            // parts throws ArrayIndexOutOfBoundsException, which is not caught here.
            if ("stream".equals(channelParts[2])) {
                String msgType = dataContent.getString("msgType");
                if ((msgType.equals("chat") || msgType.equals("link")) && (ChatHelper.containsAllMention(dataContent.getJSONObject("msg").getString("content")) || ChatHelper.isMentionOf(dataContent.getJSONObject("msg").getString("content"), prefs.getString("id", "")))) {
                    conversationId = channelParts[3];
                } else {
                    // Stream messages build a payload only when they are chat or link messages
                    // that mention everyone or the current user. Returning null tells the caller
                    // not to notify.
                    return null;
                }
            } else {
                conversationId = pairConversationId(senderId);
            }
            payloadJson.put("convId", conversationId);
            payloadJson.put("msgType", dataContent.getString("msgType"));
            payloadJson.put("msgId", dataContent.getString("msgId"));
            payloadJson.put("time", dataContent.getString("time"));
            payloadJson.put("type", data.getString("type"));

            // Ids from pairConversationId always contain a comma, so a comma marks a direct
            // conversation.
            payloadJson.put("chatType", conversationId.contains(",") ? "user" : "stream");
        } catch (JSONException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
        // On a JSONException the partly filled object is still returned, not null, and goes on to
        // shouldNotify.
        return payloadJson;
    }

    private String pairConversationId(String senderId) {
        String currentUserId = prefs.getString("id", "");
        TreeSet ids = new TreeSet<String>();
        ids.add(senderId);
        ids.add(currentUserId);
        // The two ids are ordered so that both participants derive the same id: sender "u9" and
        // current user "u2" give "u2,u9" whichever way round. If the sender is the current user,
        // the set holds one id and the result is "u2,u2".
        return (String) ids.first() + "," + (String) ids.last();
    }

    /**
     * Builds a chat message from reminder data received from socket
     * and broadcasts appropriate events based on reminder status.
     *
     * Handles reminder status types:
     * - PENDING: Reminder scheduled
     * - SENT: Reminder triggered
     * - SNOOZE/COMPLETED: Reminder dismissed/completed
     * - CANCELLED: Reminder cancelled
     *
     * Also handles file attachments.
     */
    private void handleReminder(JSONObject remindObj, JSONObject data, JSONObject remind, JSONObject remindData) {
        try {
            // remindObj is the reminder's meta, data is meta.data, remind is the reminder itself
            // and remindData is the enclosing data object. The message id comes from
            // meta.ref.typeId. A missing required key drops the whole reminder, and the exception
            // is only printed.
            ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
            chatMessageJDO.setMessageID(remindObj.getJSONObject("ref").getString("typeId"));
            chatMessageJDO.setConversationId(data.has("convId") ? data.getString("convId") : "");
            chatMessageJDO.setDateAdded(data.has("createdAt") ? data.getLong("createdAt") : 0);
            // An unknown convType leaves the entity and contact types unset. A missing convType
            // drops the reminder.
            switch (data.getString("convType").toLowerCase()) {
                case "customer":
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                    chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                    break;
                case "stream":
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                    break;
                case "direct":
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                    chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                    break;
            }

            attachFileToMessage(chatMessageJDO, data, remindObj);

            // Without msg, the message text is the msgMeta object read through the nested path
            // under remindData.
            chatMessageJDO.setMessage(data.has("msg") ? data.getString("msg") : remindData.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").getJSONObject("msgMeta").toString());
            chatMessageJDO.setType(data.getString("msgType"));
            chatMessageJDO.setDeliveryStatus(data.has("status") ? data.getString("status") : "");
            chatMessageJDO.setSenderId(data.getString("senderId"));
            // Only the text "false" counts as not edited. A missing msgMeta.edited drops the
            // reminder.
            chatMessageJDO.setEdited(!data.getJSONObject("msgMeta").getString("edited").equals("false"));
            chatMessageJDO.setMessageMeta(remindData.toString());
            // The receiver falls back from contextId to convId to an empty string.
            chatMessageJDO.setReceiverID(remind.has("contextId") ? remind.getString("contextId") : (data.has("convId")) ? data.getString("convId") : "");
            String note = "";
            if (remind.has("note"))
                note = remind.getString("note");
            if (note != "")
                chatMessageJDO.setNote(note);

            // Status matching ignores case. Statuses other than these five broadcast nothing.
            if (remind.getString("status").equalsIgnoreCase("PENDING")) {
                broadcastReminderPending(chatMessageJDO, remindObj);
            } else if (remind.getString("status").equalsIgnoreCase("SENT")) {
                handleReminderSent(chatMessageJDO, data, remind, remindObj);
            } else if (remind.getString("status").equalsIgnoreCase("SNOOZE") || remind.getString("status").equalsIgnoreCase("COMPLETED")) {
                // broadcast reminder display
                Intent reminderIntent = new Intent();
                chatMessageJDO.setReminderMessage(true);
                reminderIntent.setAction("reminder_snooze");
                reminderIntent.putExtra("chat_message_jdo", chatMessageJDO);
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(reminderIntent);
            } else if (remind.getString("status").equalsIgnoreCase("CANCELLED")) {
                broadcastReminderCancelled(chatMessageJDO, remindObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastReminderCancelled(ChatMessageJDO chatMessageJDO, JSONObject remindObj) {
        try {
            // broadcast already cancelled reminder to chat activity
            Intent reminderIntent = new Intent();
            chatMessageJDO.setReminderMessage(false);
            reminderIntent.setAction("chat_message");
            reminderIntent.putExtra("message_id", remindObj.getJSONObject("ref").getString("typeId"));
            // The message object travels under "unread_chat_count", the key the chat_message
            // broadcasts in this class use for the message; message_id carries the original
            // message id.
            reminderIntent.putExtra("unread_chat_count", chatMessageJDO);
            LocalBroadcastManager.getInstance(context).sendBroadcast(reminderIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles incoming shared SMS messages.
     *
     * Process:
     *   1. Inserts message into database
     *   2. Broadcasts it to the UI
     *   3. Sends delivery confirmation back to server
     *
     * Skips messages sent from this device and "invite-decline" messages.
     *
     * @param jsonObj Socket JSON containing SMS details
     */
    private void handleSharedSms(JSONObject jsonObj) {
        JSONObject messageMeta;
        try {
            ChatMessageJDO chatMessageJDO = new ChatMessageJDO();

            // Matching is on the secure android_id. A payload without device is always processed.
            if (jsonObj.getJSONObject("data").getJSONObject("data").has("device") && Settings.Secure.getString(SocketManager.appContext.getContentResolver(), "android_id").equals(jsonObj.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("id"))) {
                return;
            }
            String[] channelSubArr = jsonObj.getString("channel").split("/");

            JSONObject dataObj = jsonObj.getJSONObject("data").getJSONObject("data");
            JSONObject userObj = jsonObj.getJSONObject("userInfo");

            chatMessageJDO.setType(dataObj.getString("msgType"));

            if (chatMessageJDO.getType().equalsIgnoreCase("invite-decline")) {
                return;
            }

            chatMessageJDO.setDateAdded(dataObj.getLong("time"));
            chatMessageJDO.setMessageID(dataObj.getString("msgId"));

            if (dataObj.has("from_number")) {
                chatMessageJDO.setFromContactMethod(dataObj.getString("from_number"));
            }

            if (dataObj.has("to_number")) {
                chatMessageJDO.setToContactMethod(dataObj.getString("to_number"));
            }

            if ("file-transfer".equals(chatMessageJDO.getType()) || "quote-feed".equals(chatMessageJDO.getType())) {
                chatMessageJDO.setMessage(dataObj.getJSONObject("msg").toString());
                saveRecentFile(jsonObj);
            } else {
                chatMessageJDO.setMessage(dataObj.getJSONObject("msg").getString("content"));
                if (dataObj.getJSONObject("msg").has("repliedFor")) {
                    messageMeta = new JSONObject();
                    messageMeta.put("repliedFor", dataObj.getJSONObject("msg").getJSONObject("repliedFor"));
                    chatMessageJDO.setMessageMeta(messageMeta.toString());
                    chatMessageJDO.getMessageMeta();
                } else {
                    chatMessageJDO.setMessageMeta("{}");
                }
            }
            // This is a substring match against one semicolon-joined text, so any type found
            // inside it takes this branch. It then needs a "members" array, whose meta replaces
            // the one built above.
            if ("add-group-member;remove-group-member;leave-group;join_group".contains(chatMessageJDO.getType())) {
                messageMeta = new JSONObject();
                messageMeta.put("members", dataObj.getJSONArray("members"));
                chatMessageJDO.setMessageMeta(messageMeta.toString());
            }

            if (!TextUtils.isEmpty(chatMessageJDO.getMessageMeta())) {
                messageMeta = new JSONObject(chatMessageJDO.getMessageMeta());
                if (messageMeta.has("meta") && messageMeta.getJSONObject("meta").has("callbackAction") && messageMeta.getJSONObject("meta").getJSONObject("callbackAction").getString("type").equalsIgnoreCase("FETCH_HIPAA_MESSAGE")) {
                    chatMessageJDO.setMessageMetaType("cwa_note_mention");
                } else if (messageMeta.has("meta") && messageMeta.getJSONObject("meta").has("attended_participants")) {
                    chatMessageJDO.setMessageMetaType("aw_link_chat_transcript");
                }

            }
            chatMessageJDO.setEdited(dataObj.getJSONObject("msg").has("edited") && dataObj.getJSONObject("msg").getBoolean("edited"));
            boolean isStream = "stream".equalsIgnoreCase(channelSubArr[2]);
            SharedPreferences prefs = this.prefs;
            if (isStream) {
                chatMessageJDO.setConversationId(channelSubArr[3]);
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
            } else {
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);

                if (userObj.getString("userId").equals(prefs.getString("id", ""))) {
                    if (channelSubArr[3].equalsIgnoreCase("customer")) {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                        chatMessageJDO.setReceiverID(channelSubArr[4]);
                        chatMessageJDO.setConversationId(channelSubArr[4]);
                    } else {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                        chatMessageJDO.setReceiverID(channelSubArr[3]);
                        chatMessageJDO.setConversationId(new ChatHelper().conversationIdFor(userObj.getString("userId"), chatMessageJDO.getReceiverID()));
                    }
                } else {
                    // A shared SMS from someone else takes its receiver and conversation from the
                    // payload and is always treated as a customer conversation.
                    chatMessageJDO.setReceiverID(dataObj.getString("receiver_id"));
                    chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                    chatMessageJDO.setConversationId(dataObj.getString("convId"));
                }
            }
            chatMessageJDO.setSenderId(dataObj.getString("senderId"));
            // During sync nothing is stored or broadcast, but the delivery ack below is still
            // sent.
            if (!fromSync) {
                if ("file-transfer".equals(chatMessageJDO.getType())) {
                    FileTransferMessageJDO fileTransferMessageJDO = new ChatHelper().parseFileTransfer(chatMessageJDO.getMessageID(), dataObj.getJSONObject("msg"));
                    chatMessageJDO.setFileId(fileTransferMessageJDO.getFileId());
                    ArrayList<FileTransferMessageJDO> fileTransferMessageJDOS = new ArrayList<>();
                    fileTransferMessageJDOS.add(fileTransferMessageJDO);
                    FileTransferStore fileTransferStore = new FileTransferStore(SocketManager.appContext);
                    fileTransferStore.insertFileTransfers(fileTransferMessageJDOS);
                }
                ChatMessageDao chatMessageStore = new ChatMessageDao(SocketManager.appContext);
                chatMessageStore.insertMessages(Collections.singletonList(chatMessageJDO));

                // broadcast received sms to chat_message_screen
                Intent chatMessageIntent = new Intent();
                chatMessageIntent.putExtra("unread_chat_count", chatMessageJDO);
                chatMessageIntent.putExtra("shared_sms", true);
                chatMessageIntent.setAction("chat_message");
                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(chatMessageIntent);
            }
            if (!chatMessageJDO.getSenderId().equals(prefs.getString("id", ""))) {
                // Unlike handleChatMessage, stream messages are acknowledged here too. Streams and
                // customers use the conversation id as receiver, staff use the sender id.
                if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB || chatMessageJDO.getContactType() == EntityJDO.ContactType.CUSTOMER) {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
                } else {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getSenderId());
                }
                EntityJDO entity = SocketManager.cachedEntities.get(chatMessageJDO.getReceiverID());
                if (entity == null) {
                    ContactDao contactsStore = new ContactDao(context);
                    entity = contactsStore.findEntityById(chatMessageJDO.getReceiverID());
                    if (entity == null) {
                        if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                            entity = ApiRequests.fetchContact(context, chatMessageJDO.getReceiverID());
                        } else if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                            entity = ApiRequests.fetchStream(context, chatMessageJDO.getReceiverID());
                        }
                    }
                }
                if (entity != null) {
                    ChatPayloadBuilder messageProcessor = new ChatPayloadBuilder(SocketManager.appContext);
                    String ack = messageProcessor.buildMessageJson(chatMessageJDO, false, "delivery", entity, null, null);
                    // The ack is recorded in pending_messages, keyed by its meta.id, before it is
                    // sent.
                    storePendingMessage(ack);
                    SocketManager.getInstance(SocketManager.appContext).send(ack, false);
                }
            }
        } catch (JSONException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles incoming chat messages.
     * Processes text messages and file attachments.
     *
     * Process:
     *   1. Parses message payload (text, file, or both)
     *   2. Inserts into local database
     *   3. Broadcasts to UI via LocalBroadcast
     *   4. Sends delivery confirmation back to server for direct chats
     *
     * Handles conversation types: 1-on-1 chat and group chat (stream).
     *
     * @param jsonObj Socket JSON containing chat message data
     */
    public final void handleChatMessage(JSONObject jsonObj) {
        try {
            ChatMessageJDO message = new ChatMessageJDO();

            // Broadcast channels only refresh the cached stream, and tell an open chat of it; the
            // message itself is not stored.
            if (jsonObj.getString("channel").endsWith("broadcast")) {
                EntityJDO groupData = ApiRequests.fetchStream(SocketManager.appContext, jsonObj.getJSONObject("data").getJSONObject("data").getString("streamId"));
                SocketManager.cachedEntities.put(groupData.getID(), groupData);
                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(new Intent("chat_message").putExtra("entity", groupData));
                return;
            }

            // If this message is sent from current device then skip it
            if (jsonObj.getJSONObject("data").getJSONObject("data").has("device") && Settings.Secure.getString(SocketManager.appContext.getContentResolver(), "android_id").equals(jsonObj.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("id"))) {
                return;
            }

            String[] channelSubArr = jsonObj.getString("channel").split("/");

            JSONObject dataObj = jsonObj.getJSONObject("data").getJSONObject("data");
            JSONObject userObj = jsonObj.getJSONObject("userInfo");

            message.setType(dataObj.getString("msgType"));

            if (message.getType().equalsIgnoreCase("invite-decline")) {
                return;
            }

            message.setDateAdded(dataObj.getLong("time"));
            message.setMessageID(dataObj.getString("msgId"));

            // For file kinds the whole msg object is kept both as the message text and as its
            // meta.
            if ("file-transfer".equals(message.getType()) || "quote-feed".equals(message.getType()) || message.getType().equalsIgnoreCase("multi-file-transfer")) {
                message.setMessage(dataObj.getJSONObject("msg").toString());
                message.setMessageMeta(dataObj.getString("msg"));
                saveRecentFile(jsonObj);
            } else if ("feed_comment".equals(message.getType())) {
                message.setMessage(dataObj.getJSONObject("msg").getString("content"));
                message.setMessageMeta(dataObj.getString("msg"));
            } else {
                message.setMessage(dataObj.getJSONObject("msg").getString("content"));
                if (dataObj.getJSONObject("msg").has("repliedFor")) {
                    JSONObject messageObj = new JSONObject();
                    messageObj.put("repliedFor", dataObj.getJSONObject("msg").getJSONObject("repliedFor"));
                    message.setMessageMeta(messageObj.toString());
                    message.getMessageMeta();
                } else {
                    message.setMessageMeta("{}");
                }
            }

            // This is a substring match against one semicolon-joined text, so any type found
            // inside it takes this branch. It then needs a "members" array, whose meta replaces
            // the one built above.
            if ("add-group-member;remove-group-member;leave-group;join_group".contains(message.getType())) {
                JSONObject metaObj = new JSONObject();
                metaObj.put("members", dataObj.getJSONArray("members"));
                message.setMessageMeta(metaObj.toString());
            }

            if (!TextUtils.isEmpty(message.getMessageMeta())) {
                JSONObject objectMeta = new JSONObject(message.getMessageMeta());
                if (objectMeta.has("meta") && objectMeta.getJSONObject("meta").has("callbackAction") && objectMeta.getJSONObject("meta").getJSONObject("callbackAction").getString("type").equalsIgnoreCase("FETCH_HIPAA_MESSAGE")) {
                    message.setMessageMetaType("cwa_note_mention");
                } else if (objectMeta.has("meta") && objectMeta.getJSONObject("meta").has("attended_participants")) {
                    message.setMessageMetaType("aw_link_chat_transcript");
                }

            }
            message.setEdited(dataObj.getJSONObject("msg").has("edited") && dataObj.getJSONObject("msg").getBoolean("edited"));
            boolean isStream = "stream".equalsIgnoreCase(channelSubArr[2]);

            SharedPreferences prefs = this.prefs;

            if (isStream) {
                message.setConversationId(channelSubArr[3]);
                message.setUserOrStream(EntityJDO.EntityType.COLLAB);
                message.setReceiverID(message.getConversationId());
            } else {
                message.setUserOrStream(EntityJDO.EntityType.CONTACT);

                // When the author is the current user, the message is an echo from another device.
                // The channel then names the peer at index 3, or at index 4 after "customer".
                if (userObj.getString("userId").equals(prefs.getString("id", ""))) {
                    if (channelSubArr[3].equalsIgnoreCase("customer")) {
                        message.setContactType(EntityJDO.ContactType.CUSTOMER);
                        message.setReceiverID(channelSubArr[4]);
                        message.setConversationId(channelSubArr[4]);
                    } else {
                        message.setContactType(EntityJDO.ContactType.STAFF);
                        message.setReceiverID(channelSubArr[3]);
                        message.setConversationId(new ChatHelper().conversationIdFor(userObj.getString("userId"), message.getReceiverID()));
                    }
                } else {
                    // For incoming direct messages the receiver is the current user. A customer
                    // sender's id becomes the conversation id; staff pairs go through
                    // conversationIdFor.
                    message.setReceiverID(prefs.getString("id", ""));
                    if (userObj.has("type") && userObj.getString("type").equalsIgnoreCase("customer")) {
                        message.setContactType(EntityJDO.ContactType.CUSTOMER);
                        message.setConversationId(userObj.getString("userId"));
                    } else {
                        message.setContactType(EntityJDO.ContactType.STAFF);
                        message.setConversationId(new ChatHelper().conversationIdFor(userObj.getString("userId"), message.getReceiverID()));
                    }
                }


            }
            message.setSenderId(userObj.getString("userId"));
            // Only messages from other users are marked delivered; the current user's own messages
            // keep whatever status the object starts with.
            if (!userObj.getString("userId").equalsIgnoreCase(prefs.getString("id", ""))) {
                message.setDeliveryStatus("delivered");
            }
            // During sync nothing is stored or broadcast, but the delivery ack below is still
            // sent.
            if (!fromSync) {
                ArrayList<FileTransferMessageJDO> fileTransferMessageJDOS = new ArrayList<>();
                FileTransferStore fileTransferStore = new FileTransferStore(SocketManager.appContext);
                ChatMessageDao chatMessageStore = new ChatMessageDao(SocketManager.appContext);
                if (message.getType().equals("multi-file-transfer")) {

                    JSONArray files = dataObj.getJSONObject("msg").getJSONArray("files");
                    ChatHelper chatHelper = new ChatHelper();
                    FileTransferMessageJDO fileTransferMessageJDO;
                    for (int i = 0; i < files.length(); i++) {
                        fileTransferMessageJDO = chatHelper.parseFileTransfer(message.getMessageID(), files.getJSONObject(i));
                        fileTransferMessageJDOS.add(fileTransferMessageJDO);
                    }
                    // An empty files array makes get(0) throw IndexOutOfBoundsException. This
                    // method does not catch it, so it reaches the catch in onSocketMessage and
                    // nothing is stored.
                    message.setFileId(fileTransferMessageJDOS.get(0).getFileId());
                    message.setFileJDO(fileTransferMessageJDOS.get(0));
                    message.setFileJdoList(fileTransferMessageJDOS);
                    fileTransferStore.insertFileTransfers(fileTransferMessageJDOS);
                    String messageID = message.getMessageID();
                    if (fileTransferMessageJDOS.size() > 1) {
                        // With more than one file the row is stored under "msgId,firstFileId",
                        // e.g. "m1,f1". The plain id is restored right after the insert, so the
                        // broadcast and the delivery ack below carry "m1". A single file keeps the
                        // plain id.
                        message.setMessageID(message.getMessageID() + "," + fileTransferMessageJDOS.get(0).getFileId());
                    }
                    chatMessageStore.insertMessages(Collections.singletonList(message));
                    message.setMessageID(messageID);
                } else if ("file-transfer".equals(message.getType())) {
                    FileTransferMessageJDO fileTransferMessageJDO = new ChatHelper().parseFileTransfer(message.getMessageID(), dataObj.getJSONObject("msg"));
                    message.setFileId(fileTransferMessageJDO.getFileId());
                    message.setFileJDO(fileTransferMessageJDO);
                    fileTransferMessageJDOS.add(fileTransferMessageJDO);
                    fileTransferStore.insertFileTransfers(fileTransferMessageJDOS);
                    chatMessageStore.insertMessages(Collections.singletonList(message));
                } else {
                    chatMessageStore.insertMessages(Collections.singletonList(message));
                }
                // broadcast received message to chat_message_screen
                Intent chatMessage = new Intent();
                chatMessage.putExtra("unread_chat_count", message);
                chatMessage.setAction("chat_message");
                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(chatMessage);
            }
            // Acks go only to direct messages from other users; stream messages are never
            // acknowledged here.
            if (!message.getSenderId().equals(prefs.getString("id", "")) && message.getUserOrStream() != EntityJDO.EntityType.COLLAB) {
                if (message.getUserOrStream() == EntityJDO.EntityType.COLLAB || message.getContactType() == EntityJDO.ContactType.CUSTOMER) {
                    message.setReceiverID(message.getConversationId());
                } else {
                    message.setReceiverID(message.getSenderId());
                }
                EntityJDO entity = SocketManager.cachedEntities.get(message.getReceiverID());
                if (entity == null) {
                    ContactDao contactsStore = new ContactDao(context);
                    entity = contactsStore.findEntityById(message.getReceiverID());
                    if (entity == null) {
                        if (message.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                            entity = ApiRequests.fetchStream(context, message.getReceiverID());
                        } else if (message.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                            entity = ApiRequests.fetchContact(context, message.getReceiverID());
                        }
                    }
                }

                // Entities that resolve to streams are not acknowledged.
                if (entity.getType() == EntityJDO.EntityType.COLLAB) {
                    return;
                }

                ChatPayloadBuilder messageProcessor = new ChatPayloadBuilder(SocketManager.appContext);
                String ack = messageProcessor.buildMessageJson(message, false, "delivery", entity, null, null);
                storePendingMessage(ack);
                SocketManager.getInstance(SocketManager.appContext).send(ack, false);
            }

        } catch (JSONException e) {
            e.getMessage();
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles reminder sync messages from socket server.
     *
     * Only a PENDING status marks the message as a reminder; other
     * statuses (CANCELLED, COMPLETED, ...) clear the flag.
     *
     * Extracts reminder metadata and updates message in database.
     * Broadcasts local events to update UI.
     *
     * @param jsonObj Socket JSON containing reminder data
     */
    private void handleReminderSync(JSONObject jsonObj) {
        jsonObj.toString();
        try {
            JSONObject dataObj = jsonObj.getJSONObject("data").getJSONObject("data");
            JSONObject reminderObj = dataObj.getJSONObject("reminder");
            String msgId = null;
            JSONObject metaObj = null, refObj = null;
            boolean isReminder = false;
            // Only PENDING marks the message as a reminder. A missing status or any other value
            // clears the flag.
            if (reminderObj.has("status")) {
                switch (reminderObj.getString("status")) {
                    case "CANCELLED":
                    case "COMPLETED":
                        break;
                    case "PENDING":
                        isReminder = true;
                        break;
                }
            }

            if (reminderObj.has("meta")) {
                metaObj = reminderObj.getJSONObject("meta");
            }

            if (metaObj != null && metaObj.has("ref")) {
                refObj = metaObj.getJSONObject("ref");
            }

            if (refObj != null && refObj.has("typeId")) {
                msgId = refObj.getString("typeId");
            }
            if (msgId != null) {
                // Without ref.typeId there is no message to update, and nothing happens.
                new ReminderMessageTask(msgId, isReminder, dataObj).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles contact synchronization updates from socket server.
     * Processes staff contact changes and broadcasts UI updates.
     *
     * Also handles current user profile updates (self-sync).
     *
     * Uses background task to update database and in-memory cache.
     *
     * @param jsonObj Socket JSON containing contact data
     */
    public final void handleContactSync(JSONObject jsonObj) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();

            Contact contact = objectMapper.readValue(jsonObj.getJSONObject("data").getJSONObject("data").getJSONObject("contact").toString(), Contact.class);

            // The cache and database update runs in the background while the broadcast below is
            // sent at once, so receivers may get the broadcast before the store is written.
            new ContactUpdateTask(contact).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (contact.getId().equalsIgnoreCase(prefs.getString("id", ""))) {
                HashMap<String, Object> loginAccount = new HashMap<>();
                loginAccount.put("id", contact.getId());
                loginAccount.put("user_login", contact.getLogin());
                loginAccount.put("first_name", contact.getFirstName());
                loginAccount.put("last_name", contact.getLastName());
                loginAccount.put("photo_id", contact.getPhotoID());
                loginAccount.put("aw_last_sync_time", new TimeUtils(SocketManager.appContext).currentServerTime());
                new PreferenceStore(SocketManager.appContext).saveMap(loginAccount);
                // Any status other than "active", ignoring case, for the current user ends the
                // session.
                if (!contact.getStatus().equalsIgnoreCase("active")) {
                    Intent logoutIntent = new Intent();
                    logoutIntent.setAction("session_expired");
                    LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(logoutIntent);
                }
            }
            Intent intent = new Intent();
            intent.setAction("status_update");
            Bundle bundle = new Bundle();
            EntityJDO entityJDO = new ChatHelper(context).contactToEntityWithPresence(contact);
            bundle.putParcelable("entity_jdo", entityJDO);
            intent.putExtra("change_type", "single");
            intent.putExtra("bundle_detail", bundle);
            LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
        } catch (Exception e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles customer profile sync updates from socket server.
     * Processes customer contact changes and broadcasts UI updates.
     *
     * Manages contact methods (email, phone) and broadcasts profile changes.
     * Used for both customer and staff contact synchronization.
     *
     * @param jsonObj Socket JSON containing customer/contact data
     * @param isCustomer true for customer syncs, false for staff syncs
     */
    public final void handleContactProfileSync(JSONObject jsonObj, boolean isCustomer) {
        try {
            ContactCollection contactCollection;
            contactCollection = ContactConverter.parseContact(jsonObj.getJSONObject("data").getJSONObject("data").getJSONObject(isCustomer ? "customer" : "contact").toString(), isCustomer ? EntityJDO.ContactType.CUSTOMER : EntityJDO.ContactType.STAFF);
            // Only the first parsed contact decides deletion, the self-update and the broadcast.
            // An empty list throws, and the sync is reported and dropped.
            boolean isDeleted = contactCollection.getContactList().get(0).getStatus().equals("DELETED");
            Intent intent;
            Bundle bundle;

            if (isDeleted) {
                ContactDao contactsStore = new ContactDao(context);
                // The entity is read before deletion, so the broadcast carries its last stored
                // state. Staff deletions broadcast nothing.
                EntityJDO entity = contactsStore.findEntityById(contactCollection.getContactList().get(0).getId());
                ContactMethodDao contactMethodStore = new ContactMethodDao(context);
                ArrayList<ContactMethod> contacts = contactMethodStore.getContactMethods(contactCollection.getContactList().get(0).getId());
                entity.setContactMethods(contacts);
                intent = new Intent();
                if (isCustomer) {
                    intent.setAction("CUSTOMER_PROFILE_DELETE");
                    bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", entity);
                    intent.putExtra("entity", bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                ContactDao contactStore = new ContactDao(context);
                contactStore.deleteContacts(contactCollection.getContactList());
                return;
            }

            ContactDao contactStore = new ContactDao(context);
            contactStore.insertContacts(contactCollection.getContactList());

            // Contact methods are replaced only when the payload carries some; an empty list keeps
            // the stored ones. The old ones are deleted by id before the new ones are inserted.
            if (contactCollection.getContactMethodList().size() > 0) {
                ContactMethodDao contactMethodDao = new ContactMethodDao(context);
                ArrayList<ContactMethod> methodList = contactMethodDao.getContactMethods(contactCollection.getContactList().get(0).getId());
                ArrayList<String> methodiDs = new ArrayList<>();
                for (ContactMethod method : methodList) {
                    methodiDs.add(method.getId());
                }
                ContactMethodDao contactMethodStore = new ContactMethodDao(context);
                contactMethodStore.deleteContactMethods(methodiDs);
                contactMethodDao = new ContactMethodDao(context);
                contactMethodDao.insertContactMethods(contactCollection.getContactMethodList());
            }

            ContactDao contactsStore = new ContactDao(context);
            // The entity is reloaded from the database, so the broadcast reflects what was stored
            // rather than the raw payload.
            EntityJDO entity = contactsStore.findEntityById(contactCollection.getContactList().get(0).getId());
            ContactMethodDao contactMethodStore = new ContactMethodDao(context);
            ArrayList<ContactMethod> contacts = contactMethodStore.getContactMethods(contactCollection.getContactList().get(0).getId());

            entity.setContactMethods(contacts);

            if (entity.getID().equalsIgnoreCase(prefs.getString("id", ""))) {
                HashMap<String, Object> loginAccount = new HashMap<>();
                loginAccount.put("first_name", entity.getFirstName());
                loginAccount.put("last_name", entity.getLastName());
                loginAccount.put("photo_id", entity.getPhotoID());
                loginAccount.put("account_id", entity.getAccountID());
                loginAccount.put("aw_last_sync_time", new TimeUtils(SocketManager.appContext).currentServerTime());
                new PreferenceStore(SocketManager.appContext).saveMap(loginAccount);
                if (!entity.getContactActiveStatus().equalsIgnoreCase("active")) {
                    Intent logoutIntent = new Intent();
                    logoutIntent.setAction("session_expired");
                    LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(logoutIntent);
                }
            }

            intent = new Intent();
            if (isCustomer) {
                intent.setAction("customer_profile_update");
            } else
                intent.setAction("contact_profile_update");
            bundle = new Bundle();
            bundle.putParcelable("entity_jdo", entity);
            intent.putExtra("entity", bundle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // Profile changes also trigger a recent-call refresh.
            Intent callLogSyncIntent = new Intent("SyncRecentCall");
            LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(callLogSyncIntent);
            new ObjectMapper().writeValueAsString(contactCollection);


        } catch (Exception e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles server-side presence events from socket.
     * Processes user presence changes and broadcasts them to the UI.
     *
     * Handles events:
     *   - server-currentsubscribers
     *   - server-newsubscriber
     *   - server-subscriberleft
     *   - server-presencebyids
     *   - server-invalid-presence
     *   - video-call-peers-sync
     *
     * @param response Socket JSON containing presence event data
     */
    public final void handleServerEvent(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            switch (jsonObject.getString("type")) {
                case "server-subscriberleft":
                case "server-newsubscriber":
                case "presence":
                    EntityJDO entity = parsePresence(jsonObject.getJSONObject("userInfo").getString("userId"), jsonObject.getJSONObject("data"));
                    try {
                        Intent presence = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity_jdo", entity);
                        presence.putExtra("change_type", "single");
                        presence.putExtra("bundle_detail", bundle);
                        presence.setAction("status_update");
                        LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(presence);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "server-presencebyids":
                    // A full status fetch is requested, then the list is processed the same way as
                    // server-currentsubscribers.
                    SocketManager.fetchAllUserStatus();
                    // falls through to process the subscriber list
                case "server-currentsubscribers":
                    // Once paused is true, this never resets it. It becomes true only for
                    // server-currentsubscribers.
                    if (!SocketManager.paused)
                        SocketManager.paused = jsonObject.getString("type").equals("server-currentsubscribers");

                    // ready is set on the first subscriber list of either kind.
                    SocketManager.ready = true;

                    JSONArray contactList = jsonObject.getJSONArray("data");
                    handleSubscriberList(jsonObject.getString("type"), contactList);
                    break;
                case "video-call-peers-sync":
                    broadcastCallPeers(jsonObject);
                    break;
                case "server-invalid-presence":
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            JSONObject status = null;
                            // An "invalid eventTime" rejection carries the server's current status
                            // under currentStatus; other rejections carry it under status.
                            if (data.has("message") && data.getString("message").equalsIgnoreCase("invalid eventTime")) {
                                if (data.has("currentStatus"))
                                    status = data.getJSONObject("currentStatus");
                            } else {
                                if (data.has("status"))
                                    status = data.getJSONObject("status");
                            }
                            if (status == null)
                                break;
                            PresenceJDO presence = new PresenceJDO();
                            presence.setUserStatus(status.has("userStatus") ? status.getString("userStatus") : "");
                            presence.setMessage(status.has("msg") ? status.getString("msg") : "");
                            presence.setStatusStartsAt(status.has("startAt") ? status.getLong("startAt") : 0);
                            presence.setUpdatedTime(status.has("time") ? status.getLong("time") : 0);
                            presence.setStatusEndsAt(status.has("duration") ? status.getLong("duration") : 0);
                            // A missing eventTime falls back to the current server time; other
                            // missing numbers become 0.
                            presence.setEventTime(status.has("eventTime") ? status.getLong("eventTime") : clock.currentServerTime());
                            presence.setTakingCall(status.has("receiveCalls") && status.getBoolean("receiveCalls"));
                            // With no device object the device is "android"; a device object
                            // without type leaves the device unset.
                            if (status.has("device")) {
                                status = status.getJSONObject("device");
                                if (status.has("type"))
                                    presence.setDevice(status.getString("type"));
                            } else {
                                presence.setDevice("android");
                            }
                            // Statuses whose message mentions "call" are not republished.
                            if (!presence.getMessage().contains("call")) {
                                presenceStore.publishStatus(presence, false);
                            }
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts video/voice call peer list to UI.
     * Updates cached entity presence with call peer information.
     *
     * @param jsonObject Socket JSON containing peers list and room ID
     */
    private static void broadcastCallPeers(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            List<String> peers = new ArrayList<>();
            String roomId = "";
            if (data.has("roomId"))
                roomId = data.getString("roomId");
            if(data.has("peers")) {
                // Elements are not checked to be strings. A non-string entry throws
                // ClassCastException in the loop below; it is reported, and nothing is broadcast.
                peers = data.has("peers") ? new ObjectMapper().readValue(data.get("peers").toString(), ArrayList.class) : null;
            }
            if (peers != null) {
                for (String userId : peers) {
                    EntityJDO entityJDO = SocketManager.cachedEntities.get(userId);
                    if (entityJDO != null) {
                        PresenceJDO presenceJDO = entityJDO.getPresenceJDO();
                        List<String> peersList = new ArrayList<>(peers);
                        // Each peer gets the list without itself: peers [a, b, c] give a the list
                        // [b, c].
                        peersList.remove(userId);

                        if (presenceJDO == null) {
                            presenceJDO = new PresenceJDO();
                            entityJDO.setPresenceJDO(presenceJDO);
                        }
                        presenceJDO.setPeersList(peersList);
                        presenceJDO.setRoomID(roomId);
                        SocketManager.cachedEntities.put(userId, entityJDO);
                    }
                }
            }

            // Missing peers broadcast an empty list and an empty room id.
            Intent intent = new Intent("call_peers_list");
            intent.putStringArrayListExtra("peers_list", (ArrayList<String>) peers);
            intent.putExtra("room_id", roomId);

            LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
        } catch (Exception ex) {
            SentryReporter.Companion.reportException(ex);
            ex.printStackTrace();
        }
    }

    private void broadcastReminderPending(ChatMessageJDO chatMessage, JSONObject remindObj) {
        try {
            // broadcast incoming message to chat_message_screen
            Intent chatMessageIntent = new Intent();
            chatMessage.setReminderMessage(true);
            chatMessageIntent.setAction("chat_message");
            chatMessageIntent.putExtra("message_id", remindObj.getJSONObject("ref").getString("typeId"));
            chatMessageIntent.putExtra("unread_chat_count", chatMessage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(chatMessageIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles reminder SENT status - resolves the receiver entity, then either
     * shows a reminder notification or broadcasts completion, depending on
     * MobileHelper2.isAppInBackground.
     */
    private void handleReminderSent(ChatMessageJDO chatMessage, JSONObject data, JSONObject remind, JSONObject remindData) {
        try {
            ContactDao contactsStore = new ContactDao(context);
            EntityJDO entity = SocketManager.cachedEntities.get(chatMessage.getReceiverID());
            if (entity == null) {
                entity = contactsStore.findEntityById(chatMessage.getReceiverID());
                if (entity == null) {
                    if (chatMessage.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                        entity = ApiRequests.fetchStream(context, chatMessage.getReceiverID());
                    } else if (chatMessage.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                        entity = ApiRequests.fetchContact(context, chatMessage.getReceiverID());
                    }
                }
            }
            // In the background a system notification is shown; in the foreground the open chat is
            // updated instead.
            if (MobileHelper2.isAppInBackground(context)) {
                sendReminderNotification(chatMessage, data, entity);
            } else {
                broadcastReminderComplete(chatMessage, entity, remind, remindData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows system notification for sent reminder.
     * Extracts message details and creates reminder notification.
     */
    private void sendReminderNotification(ChatMessageJDO chatMessage, JSONObject data, EntityJDO entity) {
        try {
            String msg = data.has("msg") ? data.getString("msg") : "";
            String fileLink = chatMessage.getFileJDO() != null ? chatMessage.getFileJDO().getDownloadLink() : "";
            String fileName = chatMessage.getFileJDO() != null ? chatMessage.getFileJDO().getFileName() : "";

            // A receiver that could not be resolved gets no notification.
            if (entity != null) {
                // For file transfers the notification type is msgMeta.fileType; otherwise it is
                // the message type.
                RemainderNotificationJDO remainderNotificationJDO = new RemainderNotificationJDO(
                    chatMessage.getSenderId(), "", data.getString("convType"),
                    chatMessage.getType(), chatMessage.getReceiverID(), "SENT",
                    "Reminder - " + entity.getFirstName(), chatMessage.getDateAdded(),
                    msg, fileLink, fileName,
                    data.getString("msgType").equals("file-transfer") ?
                        data.getJSONObject("msgMeta").get("fileType").toString() : chatMessage.getType(),
                    chatMessage.getNote() != null ? chatMessage.getNote() : ""
                );
                new ReminderNotifier(context).showReminder(remainderNotificationJDO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts reminder completion event to update chat UI.
     * Updates cached entity with reminder ID and broadcasts updated message.
     */
    private void broadcastReminderComplete(ChatMessageJDO chatMessage, EntityJDO entity, JSONObject remind, JSONObject remindData) {
        try {
            chatMessage.setReminderMessage(true);
            // A message without an id broadcasts nothing.
            if (!chatMessage.getMessageID().equals("")) {
                // broadcast incoming message to chat_message_screen
                Intent reminderIntent = new Intent();
                // The reminder id is recorded on the entity as its last reminder. An entity that
                // could not be resolved throws here, and nothing is broadcast.
                entity.setLastReminderID(remind.has("id") ? remind.getString("id") : "");
                reminderIntent.setAction("reminder_complete");
                reminderIntent.putExtra("message_id", remindData.getJSONObject("ref").getString("typeId"));
                reminderIntent.putExtra("chat_message_jdo", chatMessage);
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(reminderIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Attaches file information to message if present.
     * Parses file-transfer and multi-file-transfer message types.
     * Converts JSON file data to FileTransferMessageJDO objects.
     */
    private void attachFileToMessage(ChatMessageJDO chatMessageJDO, JSONObject data, JSONObject remind) {
        try {
            switch (data.getString("msgType").toLowerCase()) {
                case "file-transfer":
                    try {
                        // A failing file parse leaves the message without a file but keeps the
                        // reminder.
                        FileTransferMessageJDO fileTransfer = new ChatHelper(context).parseFileTransfer(remind.getJSONObject("ref").getString("typeId"), data.getJSONObject("msgMeta"));
                        chatMessageJDO.setFileJDO(fileTransfer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "multi-file-transfer":
                    JSONArray fileArr = data.getJSONObject("msgMeta").getJSONArray("files");
                    // Only the first file of a multi-file reminder is attached.
                    JSONObject fileObj = fileArr.getJSONObject(0);
                    FileTransferMessageJDO fileTransfer = new ChatHelper(context).parseFileTransfer(remind.getJSONObject("ref").getString("typeId"), fileObj);
                    chatMessageJDO.setFileJDO(fileTransfer);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles read and delivery receipts: updates unread counts or sends an
     * acknowledgement, then stores and broadcasts the message status.
     */
    public final void handleDeliveryStatus(JSONObject jsonObject) {
        Context context = this.context;
        SharedPreferences pref = this.prefs;
        try {
            EntityJDO.EntityType convType;
            String messageId = jsonObject.getJSONObject("data").getJSONObject("data").getString("msgId");
            String conversationId = jsonObject.getJSONObject("data").getJSONObject("data").getString("convId");
            // A convId at the data level, when present, overrides the one inside data.data. The
            // inner convId and msgId are still required.
            if (jsonObject.getJSONObject("data").has("convId")) {
                conversationId = jsonObject.getJSONObject("data").getString("convId");
            }
            String userId = jsonObject.getJSONObject("userInfo").getString("userId");
            userId.equals(pref.getString("bot_id", "itsNotABot"));

            // The entity is looked up in the memory cache, then the local database, then the
            // network. A comma in the conversation id picks the contact endpoint, otherwise the
            // stream endpoint. If every lookup fails, no ack is sent, but the status is still
            // stored and broadcast.
            EntityJDO entity = SocketManager.cachedEntities.get(userId);
            if (entity == null) {
                ContactDao contactsStore = new ContactDao(context);
                entity = contactsStore.findEntityById(userId);
                if (entity == null) {
                    if (conversationId.contains(",")) {
                        convType = EntityJDO.EntityType.CONTACT;
                    } else {
                        convType = EntityJDO.EntityType.COLLAB;
                    }
                    if (convType == EntityJDO.EntityType.COLLAB) {
                        entity = ApiRequests.fetchStream(context, conversationId);
                    } else if (convType == EntityJDO.EntityType.CONTACT) {
                        entity = ApiRequests.fetchContact(context, userId);
                    }
                }
            }

            String status, forceUpdate;
            forceUpdate = status = "";
            if ("read".equals(jsonObject.getJSONObject("data").getString("type"))) {
                // firstUnreadAt falls back to 0 when the key is missing or holds the text "null".
                // In updateUnreadCount a 0 always overwrites the stored value.
                long timestamp = (!jsonObject.getJSONObject("data").getJSONObject("data").has("firstUnreadAt") || jsonObject.getJSONObject("data").getJSONObject("data").get("firstUnreadAt") == null || jsonObject.getJSONObject("data").getJSONObject("data").get("firstUnreadAt").equals("null")) ? 0 : jsonObject.getJSONObject("data").getJSONObject("data").getLong("firstUnreadAt");
                // Counts may carry "@" markers, which are stripped before parsing, so "@3" gives
                // 3. A count that is still not an integer throws NumberFormatException, which this
                // method's JSONException catch does not handle.
                int unreadCount = Integer.parseInt(jsonObject.getJSONObject("data").getJSONObject("data").getString("count").replaceAll("@", ""));
                int allMentionsUnreadCount = jsonObject.getJSONObject("data").getJSONObject("data").has("all_mentions") ? jsonObject.getJSONObject("data").getJSONObject("data").getInt("all_mentions") : 0;
                int directMentionsUnreadCount = jsonObject.getJSONObject("data").getJSONObject("data").has("direct_mentions") ? jsonObject.getJSONObject("data").getJSONObject("data").getInt("direct_mentions") : 0;
                if (conversationId.contains(",")) {
                    convType = EntityJDO.EntityType.CONTACT;
                    // For direct conversations the pair id is reduced to the other user's id. With
                    // own id "u2", "u2,u9" gives "u9".
                    String[] pairIds = conversationId.split(",");
                    conversationId = pairIds[0].equals(pref.getString("id", "")) ? pairIds[pairIds.length - 1] : pairIds[0];
                } else {
                    convType = EntityJDO.EntityType.COLLAB;
                }

                // A read receipt from the current user on another device syncs this device's
                // unread counts. Any other read receipt, from another user or from this same
                // device, is answered with an ack-read. When the reader is the current user, the
                // payload must carry device.id or the whole receipt is dropped.
                if (userId.equals(pref.getString("id", "")) && !jsonObject.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("id").equals(Settings.Secure.getString(SocketManager.appContext.getContentResolver(), "android_id"))) {
                    updateUnreadCount(timestamp, unreadCount, allMentionsUnreadCount, directMentionsUnreadCount, conversationId, convType);
                } else {
                    ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
                    chatMessageJDO.setMessageID(messageId);
                    chatMessageJDO.setDateAdded(this.clock.currentServerTime().longValue());
                    chatMessageJDO.setType("ack-read");
                    if (entity != null) {
                        ChatPayloadBuilder messageProcessor = new ChatPayloadBuilder(SocketManager.appContext);
                        String ack = messageProcessor.buildMessageJson(chatMessageJDO, false, "ack-read", entity, null, null);
                        storePendingMessage(ack);
                        SocketManager.getInstance(SocketManager.appContext).send(ack, false);
                    }
                }
                status = "read";
            } else if ("delivery".equals(jsonObject.getJSONObject("data").getString("type")) || "delivered".equalsIgnoreCase(jsonObject.getJSONObject("data").getString("type")) || "failed".equalsIgnoreCase(jsonObject.getJSONObject("data").getString("type")) || "sent".equalsIgnoreCase(jsonObject.getJSONObject("data").getString("type"))) {
                String type = jsonObject.getJSONObject("data").getString("type");
                // The event type is copied as the status, and all four types are answered with an
                // ack-delivery.
                switch (type) {
                    case "delivery":
                        status = "delivery";
                        break;
                    case "delivered":
                        status = "delivered";
                        break;
                    case "failed":
                        status = "failed";
                        break;
                    case "sent":
                        status = "sent";
                        break;
                    default:
                        status = "";
                        break;
                }
                forceUpdate = status;
                ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
                chatMessageJDO.setMessageID(messageId);
                chatMessageJDO.setDateAdded(this.clock.currentServerTime().longValue());
                chatMessageJDO.setType("ack-delivery");
                if (entity != null) {
                    ChatPayloadBuilder messageProcessor = new ChatPayloadBuilder(SocketManager.appContext);
                    String ack = messageProcessor.buildMessageJson(chatMessageJDO, false, "ack-delivery", entity, null, null);
                    storePendingMessage(ack);
                    SocketManager.getInstance(SocketManager.appContext).send(ack, false);
                }
            }
            ChatMessageDao chatMessageStore = new ChatMessageDao(SocketManager.appContext);
            String updatedStatus = chatMessageStore.updateDeliveryStatus(messageId, status);
            // For the delivery types, forceUpdate already holds the incoming status and is
            // broadcast as is; a stored value equal to it, ignoring case, takes its place. For
            // "read", forceUpdate is still empty here, so whatever updateDeliveryStatus returns is
            // broadcast.
            if (forceUpdate.trim().equalsIgnoreCase("") || updatedStatus.trim().equalsIgnoreCase(forceUpdate.trim())) {
                forceUpdate = updatedStatus;
            }
            if (forceUpdate != null) {
                Intent intent = new Intent();
                intent.putExtra("message_id", messageId);
                intent.putExtra("read_status", forceUpdate);
                intent.setAction("delivery_status");
                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    private static void handleDeletedMessage(JSONObject jsonObject) {
        try {
            String messageId = jsonObject.getJSONObject("data").getJSONObject("data").getString("msgId");
            // The event type itself is stored as the message status. Nothing is broadcast unless
            // the store reports a change.
            String status = jsonObject.getJSONObject("data").getString("type");
            ChatMessageDao chatMessageStore = new ChatMessageDao(SocketManager.appContext);
            if (chatMessageStore.updateMessageStatus(messageId, status)) {
                Intent intent = new Intent();
                intent.putExtra("message_id", messageId);
                intent.putExtra("deleted_status", status);
                intent.setAction("deleted_status");
                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    public static void broadcastTypingStatus(JSONObject jsonObject) {
        try {
            Intent intent = new Intent();

            // Channel index 2 is the chat kind and index 3 the conversation id. "stop" true means
            // typing ended, so typing_status is its inverse.
            String[] channel = jsonObject.getString("channel").split("/");
            String typingSource = jsonObject.getJSONObject("userInfo").getString("userId");
            intent.putExtra("typing_source", typingSource);
            intent.putExtra("chat_type", channel[2]);
            intent.putExtra("user_id", channel[3]);
            intent.putExtra("typing_status", !jsonObject.getJSONObject("data").getJSONObject("data").getBoolean("stop"));
            intent.putExtra("typing_device", jsonObject.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("type"));
            intent.setAction("typing_status");
            LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates unread message count from socket event.
     * Updates the recent entries stored in SharedPreferences and broadcasts the counts.
     */
    private void updateUnreadCount(long firstUnreadAt, int unreadCount, int allMentionsUnreadCount, int directMentionsUnreadCount, String userId, EntityJDO.EntityType type) {
        // Contact and stream entries live in separate JSON maps in preferences, "recent_users" and
        // "recent_streams", keyed by entity id.
        HashMap<String, EntityJDO> entitiesMap = new HashMap<String, EntityJDO>();
        SharedPreferences preferences;
        EntityJDO entity;
        RTMRecentJDO rtmRecentJDO;
        if (EntityJDO.EntityType.CONTACT == type) {
            preferences = SocketEventHandler.this.prefs;
            String json = preferences.getString("recent_users", "");

            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // A stored value that fails to parse leaves the map empty.
                entitiesMap = objectMapper.readValue(json, new TypeReference<HashMap<String, EntityJDO>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (entitiesMap.containsKey(userId)) {
                entity = entitiesMap.get(userId);
            } else {
                ContactDao contactsStore = new ContactDao(SocketManager.appContext);
                entity = contactsStore.getEntityById(userId);
            }
            if (entity == null && userId != null && !userId.trim().equals("")) {
                entity = ApiRequests.fetchContact(SocketManager.appContext, userId);
                if (entity == null) {
                    // A contact that cannot be found anywhere ends the update with no broadcast.
                    return;
                }
            }
            rtmRecentJDO = entity.getRtmRecentJDO();

            // Counts are replaced only by a newer firstUnreadAt, or by 0, which always wins. With
            // stored 1000, an incoming 1500 or 0 updates the counts, while 800 keeps the old ones.
            if (rtmRecentJDO != null && (rtmRecentJDO.getFirstUnReadAt() < firstUnreadAt || firstUnreadAt == 0)) {
                rtmRecentJDO.setFirstUnReadAt(firstUnreadAt);
                rtmRecentJDO.setUnreadCount(unreadCount);
                rtmRecentJDO.setAllMentions(allMentionsUnreadCount);
                rtmRecentJDO.setDirectMentions(directMentionsUnreadCount);
                new RecentReadTimeTask(firstUnreadAt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            entitiesMap.put(userId, entity);
            try {
                entitiesMap.values().size();
                String value = new ObjectMapper().writeValueAsString(entitiesMap);
                preferences.edit().putString("recent_users", value).commit();
            } catch (JsonProcessingException e) {
            }
        } else {
            preferences = SocketEventHandler.this.prefs;
            String json = preferences.getString("recent_streams", "");

            try {
                ObjectMapper objectMapper = new ObjectMapper();
                entitiesMap = objectMapper.readValue(json, new TypeReference<HashMap<String, EntityJDO>>() {});
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (entitiesMap.containsKey(userId)) {
                entity = entitiesMap.get(userId);
            } else {
                StreamDao streamDao = new StreamDao(SocketManager.appContext);
                entity = streamDao.getStreamByGroupId(userId);
            }
            if (entity == null) {
                entity = ApiRequests.fetchStream(SocketManager.appContext, userId);
                if (entity == null) {
                    return;
                }
            }
            rtmRecentJDO = entity.getRtmRecentJDO();
            // The same rule as for contacts: a newer firstUnreadAt or 0 replaces the counts.
            if (rtmRecentJDO != null && (rtmRecentJDO.getFirstUnReadAt() < firstUnreadAt || firstUnreadAt == 0)) {
                rtmRecentJDO.setFirstUnReadAt(firstUnreadAt);
                rtmRecentJDO.setUnreadCount(unreadCount);
                rtmRecentJDO.setAllMentions(allMentionsUnreadCount);
                rtmRecentJDO.setDirectMentions(directMentionsUnreadCount);
                new RecentReadTimeTask(firstUnreadAt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            entitiesMap.put(userId, entity);
            try {
                String value = new ObjectMapper().writeValueAsString(entitiesMap);
                preferences.edit().putString("recent_streams", value).commit();
            } catch (JsonProcessingException e) {
            }
        }
        // The broadcast carries the incoming counts even when the stored entry was left unchanged.
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.putExtra("user_type", type);
        intent.putExtra("unread_count", unreadCount);
        intent.putExtra("first_unread_at", firstUnreadAt);
        intent.putExtra("all_mentions", allMentionsUnreadCount);
        intent.putExtra("direct_mentions", directMentionsUnreadCount);
        intent.setAction("unread_count");
        LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
    }

    public static void saveRecentFile(JSONObject jsonObject) {
        try {
            JSONObject dataObject = jsonObject.getJSONObject("data").getJSONObject("data");
            JSONObject msgObject = dataObject.getJSONObject("msg");
            boolean isMultiFileType = false;
            JSONObject fileInfo = null;
            if (dataObject.has("msgType") && dataObject.getString("msgType").equalsIgnoreCase("multi-file-transfer")) {
                // Multi-file messages record only their first file.
                fileInfo = msgObject.getJSONArray("files").getJSONObject(0);
                isMultiFileType = true;
            }
            // && binds tighter than ||, so this reads as (image content type) or multi-file.
            // "image/png" qualifies and a single "application/pdf" does not; every multi-file
            // message qualifies.
            if (msgObject.has("contentType") && msgObject.getString("contentType").toLowerCase().contains("image") || isMultiFileType) {
                RecentFileJDO recentFileJDO = new RecentFileJDO();
                recentFileJDO.setFileId(isMultiFileType ? fileInfo.getString("fileId") : msgObject.getString("fileId"));
                long currentServerTime = new TimeUtils(AWApplication.appContext).currentServerTime();
                recentFileJDO.setCreatedAt(currentServerTime);
                recentFileJDO.setUpdatedAt(currentServerTime);
                if (jsonObject.has("userInfo"))
                    recentFileJDO.setUserId(jsonObject.getJSONObject("userInfo").getString("userId"));
                recentFileJDO.setSlug(isMultiFileType ? fileInfo.getString("fileName") : msgObject.getString("fileName"));
                recentFileJDO.setTitle(isMultiFileType ? fileInfo.getString("fileName") : msgObject.getString("fileName"));
                recentFileJDO.setMimeType(isMultiFileType ? fileInfo.getString("contentType") : msgObject.getString("contentType"));
                recentFileJDO.setFileSize(isMultiFileType ? fileInfo.getLong("size") : msgObject.getLong("size"));
                recentFileJDO.setFileType(isMultiFileType ? fileInfo.getString("contentType") : msgObject.getString("contentType"));
                // Multi-file entries are marked public and single files private.
                recentFileJDO.setAccessType(isMultiFileType ? "public" : "private");
                if ((fileInfo != null && fileInfo.has("imageInfo")) || msgObject.has("imageInfo")) {
                    recentFileJDO.setImageMetaData((isMultiFileType ? fileInfo.getJSONObject("imageInfo") : msgObject.getJSONObject("imageInfo")).toString());
                }
                recentFileJDO.setFileRAWUrl(isMultiFileType ? fileInfo.getString("fileLink") : msgObject.getString("fileLink"));
                recentFileJDO.setDownloadLink(isMultiFileType ? fileInfo.getString("downloadLink") : msgObject.getString("downloadLink"));
                recentFileJDO.setThumbnail(isMultiFileType ? fileInfo.getString("thumbnail") : msgObject.getString("thumbnail"));
                RecentFileRepository.getInstance().addRecentFile(recentFileJDO);
                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(new Intent("action_recent_image"));
            }
        } catch (JSONException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Stores an outgoing message in the pending messages map, keyed by its meta id.
     */
    public final void storePendingMessage(String messageJson) {
        final SharedPreferences prefs = this.prefs;
        HashMap<String, String> messageIds = null;

        try {
            String savedMessages = prefs.getString("pending_messages", "");
            // An empty preference starts a new map.
            if (!savedMessages.equals("")) {
                messageIds = new ObjectMapper().readValue(savedMessages, new TypeReference<HashMap<String, String>>() {});
            }
        } catch (IOException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }

        if (messageIds == null)
            messageIds = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(messageJson);
            // A later message with the same meta.id replaces the earlier entry. A message without
            // meta.id is not stored.
            messageIds.put(jsonObject.getJSONObject("meta").getString("id"), messageJson);
            // commit() writes synchronously, so the entry exists before the caller sends the
            // message.
            prefs.edit().putString("pending_messages", new ObjectMapper().writeValueAsString(messageIds)).commit();
        } catch (JSONException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            SentryReporter.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    private boolean shouldNotify(JSONObject payloadJson) {
        // A missing or empty global_settings counts as "ALL", and "nothing" silences everything.
        // In a muted stream or under "FOCUS", only a direct mention of the current user notifies.
        // Direct chats always notify. Any exception, such as a payload without msg.content, means
        // no notification.
        boolean isMention = false;
        SharedPreferences prefs = this.prefs;
        try {
            String convType = payloadJson.getString("chatType");
            String globalSetting = prefs.getString("global_settings", null);
            if (TextUtils.isEmpty(globalSetting)) {
                globalSetting = "ALL";
            }

            if ("nothing".equalsIgnoreCase(globalSetting)) {
                return false;
            }
            String msgContent = payloadJson.getJSONObject("msg").getString("content");
            isMention = new ChatHelper().isMentionOf(msgContent, prefs.getString("id", ""));

            if (convType.equalsIgnoreCase("stream")) {
                if (new ChatHelper().isStreamMuted(prefs, payloadJson.getString("convId")) || "FOCUS".equalsIgnoreCase(globalSetting)) {
                    return isMention;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses presence status from socket JSON and updates entity.
     * Handles online, offline, and application-specific statuses.
     */
    private EntityJDO parsePresence(String userId, JSONObject presenceObj) {
        // Returns null for the current user's status from this device, after saving and
        // broadcasting it. Returns the current user's entity for another of their devices and the
        // cached entity for other users. Returns null for users not in the cache and on any
        // failure.
        final SharedPreferences pref = this.prefs;
        String presenceStatus = "offline";
        String presenceMsg = "Offline";
        String geoData = null;
        long statusStartTime, statusEndTime = 0;
        try {
            PresenceJDO presenceJDO = new PresenceJDO();

            JSONObject userStatus = presenceObj.getJSONObject("status");

            String connectionStatus = "offline";
            if (userStatus.has("connectionStatus")) {
                connectionStatus = userStatus.getString("connectionStatus");
            }
            presenceJDO.setConnectionStatus(connectionStatus);

            if ("online".equals(connectionStatus) || userStatus.has("applicationStatus")) {
                // An empty applicationStatus leaves the defaults: status "offline", message
                // "Offline".
                if (userStatus.has("applicationStatus") && !userStatus.getJSONObject("applicationStatus").toString().equals("{}")) {
                    JSONObject applicationStatus = userStatus.getJSONObject("applicationStatus");
                    presenceStatus = applicationStatus.has("userStatus") ? applicationStatus.getString("userStatus") : "Offline";

                    String applicationStatusMessage = "offline";
                    if (applicationStatus.has("msg"))
                        applicationStatusMessage = applicationStatus.getString("msg");
                    String roomId = "";
                    if (applicationStatus.has("roomId"))
                        roomId = applicationStatus.getString("roomId");

                    // A missing key, a JSON null and the text "null" all read as 0.
                    statusStartTime = applicationStatus.has("startAt") ? "null".equals(userStatus.getJSONObject("applicationStatus").getString("startAt")) ? 0 : userStatus.getJSONObject("applicationStatus").getLong("startAt") : 0;
                    long time = applicationStatus.has("time") ? "null".equals(userStatus.getJSONObject("applicationStatus").getString("time")) ? 0 : userStatus.getJSONObject("applicationStatus").getLong("time") : 0;
                    statusEndTime = applicationStatus.has("duration") ? "null".equals(userStatus.getJSONObject("applicationStatus").getString("duration")) ? 0 : userStatus.getJSONObject("applicationStatus").getLong("duration") : 0;
                    boolean v2Enabled = applicationStatus.has("v2enabled") && userStatus.getJSONObject("applicationStatus").getBoolean("v2enabled");
                    // Calls count as accepted unless receiveCalls is present and false.
                    boolean receiveCalls = !applicationStatus.has("receiveCalls") || userStatus.getJSONObject("applicationStatus").getBoolean("receiveCalls");
                    geoData = applicationStatus.optJSONObject("geoData") == null ? null : applicationStatus.getJSONObject("geoData").toString();
                    List<String> peersList = applicationStatus.has("peers") ? new ObjectMapper().readValue(applicationStatus.get("peers").toString(), List.class) : null;

                    presenceJDO.setStatusStartsAt(statusStartTime);
                    // The duration is relative: a start of 1000 with a duration of 600 gives an
                    // end of 1600.
                    presenceJDO.setStatusEndsAt(statusStartTime + statusEndTime);
                    presenceJDO.setUpdatedTime(time);
                    presenceJDO.setStatusDuration(statusEndTime);
                    presenceJDO.setV2Enabled(v2Enabled);
                    presenceJDO.setTakingCall(receiveCalls);
                    presenceJDO.setPeersList(peersList);
                    presenceJDO.setRoomID(roomId);

                    // A disconnected user whose message is "available" shows as Offline rather
                    // than Available.
                    if (!"online".equals(connectionStatus) && applicationStatus.has("msg") && applicationStatus.getString("msg").equalsIgnoreCase("available")) {
                        presenceMsg = "Offline";
                    } else {
                        presenceMsg = applicationStatusMessage;
                    }
                }
                // Any connection status other than "online" forces the status to offline, whatever
                // applicationStatus said.
                if (!"online".equals(connectionStatus)) {
                    presenceStatus = "offline";
                }
            }
            presenceJDO.setUserStatus(presenceStatus);
            presenceJDO.setMessage(presenceMsg);

            if (pref.getString("id", "").equalsIgnoreCase(userId.trim()) && userStatus.has("applicationStatus") && userStatus.getJSONObject("applicationStatus").has("device") && userStatus.getJSONObject("applicationStatus").getJSONObject("device").getString("id").equalsIgnoreCase(Settings.Secure.getString(SocketManager.appContext.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                presenceJDO.setDevice("android");
                pref.edit().putString("presence_jdo", new ObjectMapper().writeValueAsString(presenceJDO)).commit();
                Intent intent = new Intent("user_current_status");
                intent.putExtra("status_update", (Parcelable) presenceJDO);
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                return null;
            }

            if (pref.getString("id", "").equalsIgnoreCase(userId.trim())) {
                Intent intent = new Intent("user_current_status");
                intent.putExtra("status_update", (Parcelable) presenceJDO);
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                if (userStatus.has("applicationStatus") && userStatus.getJSONObject("applicationStatus").has("device")) {
                    presenceJDO.setDevice(userStatus.getJSONObject("applicationStatus").getJSONObject("device").getString("type").trim());
                }
                Calendar calendarDefault = Calendar.getInstance();
                long currentTime = clock.currentServerTime();
                calendarDefault.setTime(
                        new Date(currentTime));

                // an away status without duration is reset to available
                if (presenceMsg.equalsIgnoreCase("away") && presenceStatus.equalsIgnoreCase("away") && statusEndTime == 0) {
                    presenceJDO.setUserStatus("online");
                    presenceJDO.setMessage("Available");
                    presenceJDO.setStatusStartsAt(clock.currentServerTime());
                    presenceJDO.setStatusEndsAt(clock.currentServerTime());
                    presenceJDO.setUpdatedTime(clock.currentServerTime());
                    presenceJDO.setEventTime(clock.currentServerTime());
                    if (!presenceMsg.contains("call"))
                        presenceStore.publishStatus(presenceJDO, false);

                }

                Intent intentStatus = new Intent();
                intentStatus.setAction("status_change");
                LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intentStatus);
                ChatHelper chatHelper = new ChatHelper();
                EntityJDO currentUser = chatHelper.loadCurrentUser(pref);
                currentUser.setPresenceJDO(presenceJDO);
                return currentUser;
            }

            EntityJDO entity = SocketManager.cachedEntities.get(userId);
            if (entity != null) {
                // The device defaults to "android" and is replaced by
                // applicationStatus.device.type when present.
                presenceJDO.setDevice("android");

                entity.setPresenceJDO(presenceJDO);
                entity.setGeoData(geoData);
                // Priority orders contacts by presence: 1 for available, online or call, 2 for
                // meeting, 3 for away, 4 for offline. Other statuses keep the previous priority.
                if (presenceStatus.equalsIgnoreCase("Available") ||
                        presenceStatus.equalsIgnoreCase("online") ||
                        presenceStatus.equalsIgnoreCase("call")) {
                    entity.setPresencePriority(1);
                } else if (presenceStatus.equalsIgnoreCase("Meeting")) {
                    entity.setPresencePriority(2);
                } else if (presenceStatus.equalsIgnoreCase("Away")) {
                    entity.setPresencePriority(3);
                } else if (presenceStatus.equalsIgnoreCase("Offline")) {
                    entity.setPresencePriority(4);
                }
                if (userStatus.has("applicationStatus") && userStatus.getJSONObject("applicationStatus").has("device") && userStatus.getJSONObject("applicationStatus").getJSONObject("device").getString("type") != null) {
                    entity.getPresenceJDO().setDevice(userStatus.getJSONObject("applicationStatus").getJSONObject("device").getString("type"));
                }

                SocketManager.cachedEntities.put(userId, entity);
                return entity;
            }
        } catch (JSONException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (Exception e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the presence of every subscriber in the list and broadcasts a status update.
     *
     * @param action Event type; "server-currentsubscribers" marks a full list
     * @param array Subscriber presence entries from socket server
     */
    private void handleSubscriberList(String action, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            // Each entry is parsed on its own, so one malformed entry does not stop the rest.
            try {
                JSONObject obj = array.getJSONObject(i);
                parsePresence(array.getJSONObject(i).getJSONObject("userInfo").getString("userId"), obj);
                if (array.getJSONObject(i).getJSONObject("userInfo").getString("userId").equalsIgnoreCase(prefs.getString("id", ""))) {
                    obj = array.getJSONObject(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            Intent intent = new Intent();
            // "all" tells receivers the list is complete; "recent" marks a partial update.
            intent.putExtra("change_type", action.equals("server-currentsubscribers") ? "all" : "recent");
            intent.setAction("status_update");
            LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores a synced contact and updates the in-memory cache in background.
     */
    final class ContactUpdateTask extends AsyncTask {
        EntityJDO entity = null;
        Contact contact;

        public ContactUpdateTask(@NonNull Contact contact) {
            this.contact = contact;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            ContactDao contactsStore = new ContactDao(SocketManager.appContext);
            ArrayList<Contact> contactList = new ArrayList<>();
            contactList.add(contact);
            // The database write comes before the cache lookup. A contact not yet cached is loaded
            // back from the database; a cached one is updated in place.
            contactsStore.insertContacts(contactList);
            entity = SocketManager.cachedEntities.get(contact.getId().trim());
            if (entity == null) {
                entity = contactsStore.findEntityById(contact.getId());
            } else {
                entity.setFirstName(contact.getFirstName());
                entity.setLastName(contact.getLastName());
                // The name is the first name plus the last name, dropping a null or "null" last
                // name: "First" and "Last" give "First Last", "First" and null give "First".
                entity.setName(contact.getFirstName() + (contact.getLastName() == null || "null".equals(contact.getLastName()) ? "" : " " + contact.getLastName()));
                entity.setEmailID(contact.getLogin());
                entity.setPhotoID(contact.getPhotoID());
                entity.setContactActiveStatus(contact.getStatus());
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute((Void) o);
            // onPostExecute runs on the main thread. The current user's own contact is not cached
            // or broadcast here.
            if (!contact.getId().equalsIgnoreCase(prefs.getString("id", ""))) {
                SocketManager.cachedEntities.put(entity.getID(), entity);
                new ChatHelper(SocketManager.appContext).updateRecentChat(entity);
                try {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", entity);
                    intent.putExtra("change_type", "single");
                    intent.putExtra("bundle_detail", bundle);
                    intent.setAction("status_update");
                    LocalBroadcastManager.getInstance(SocketManager.appContext).sendBroadcast(intent);
                } catch (Exception e) {
                    SentryReporter.Companion.reportException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    private final class PinMessageTask extends AsyncTask<Object, Object, Boolean> {
        String messageId;
        boolean pin;
        ChatMessageJDO message;

        public PinMessageTask(String messageId, boolean pin) {
            this.messageId = messageId;
            this.pin = pin;
        }

        @Override
        protected Boolean doInBackground(Object[] objArr) {
            try {
                ChatMessageDao chatMessageDao = new ChatMessageDao(context);
                // A message not stored locally is not pinned, and no broadcast is sent.
                message = chatMessageDao.findMessageById(messageId);
                if (message != null) {
                    message.setPinnedMessage(pin);
                    List<ChatMessageJDO> messageList = new ArrayList<>();
                    messageList.add(message);
                    // The updated flag is written back through insertMessages with the whole
                    // message.
                    chatMessageDao.insertMessages(messageList);
                    return true;
                }
            } catch (Exception e) {
                SentryReporter.Companion.reportException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean o) {
            super.onPostExecute(o);
            if (o) {
                Intent intent = new Intent();
                intent.setAction("pin_unpin_chat");
                intent.putExtra("chat_message_jdo", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Updates reminder message state in database and broadcasts UI update.
     * Loads message, sets reminder flag and metadata, and broadcasts to chat.
     */
    private final class ReminderMessageTask extends AsyncTask {
        String messageId;
        boolean reminder;
        ChatMessageJDO message = null;
        JSONObject meta;

        ReminderMessageTask(String id, boolean z, JSONObject jSONObject) {
            this.messageId = id;
            this.reminder = z;
            this.meta = jSONObject;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            ChatMessageDao messageStore = new ChatMessageDao(context);
            message = messageStore.findMessageById(messageId);
            Objects.toString(message);
            if (message != null) {
                message.setReminderMessage(reminder);
                // The message meta is replaced with the whole data object of the socket message,
                // not only the reminder.
                message.setMessageMeta(meta.toString());
            }
            List<ChatMessageJDO> arrayList = new ArrayList<>();
            arrayList.add(message);
            messageStore.insertMessages(arrayList);
            return message;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            ChatMessageJDO chatMessageJDO = (ChatMessageJDO) obj;
            super.onPostExecute(chatMessageJDO);
            // The broadcast is sent only when the message was found.
            if (chatMessageJDO != null) {
                // broadcast reminder display
                Intent reminderIntent = new Intent();
                reminderIntent.setAction("chat_message");
                reminderIntent.putExtra("unread_chat_count", chatMessageJDO);
                LocalBroadcastManager.getInstance(context).sendBroadcast(reminderIntent);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    public final class RecentReadTimeTask extends AsyncTask {
        long timeMillis;
        public RecentReadTimeTask(long timeLong) {
            timeMillis = timeLong;
            // Creating a task also replaces the handler's clock with a new TimeUtils.
            clock = new TimeUtils(SocketManager.appContext);
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            // A zero time is replaced by the current server time.
            if(timeMillis == 0) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(
                        new Date(clock.currentServerTime()));
                timeMillis = cal.getTimeInMillis();
            }
            return null;
        }
    }
}
