/*
 * Background task that handles one incoming chat notification. It fetches the recent-conversations
 * list from the settings API and finds the entry for the notification's conversation. It attaches
 * the notification as that entry's last message and merges the matching local entity into the
 * cached entity map. doInBackground loads the entity from StreamDao or ContactDao, depending on
 * whether the conversation type is "stream", and records that choice in isStream. onPostExecute,
 * on the main thread, hands the merged map to the owner's saveNotificationMap under
 * "recent_streams" or "recent_users". Nothing is saved when any step fails.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.StreamDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ChatNotificationJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import app.api.ApiRequests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

final class RecentUpdateTask extends AsyncTask<Void, Void, Boolean>{
    final NotificationHelper owner;
   final ChatNotificationJDO notification;
    /**
     * Written by doInBackground and read by onPostExecute. AsyncTask runs these in that order, so
     * the field is used without extra synchronization.
     */
    HashMap<String, EntityJDO> entities = new HashMap<>();
    boolean isStream = false;
    EntityJDO entity = null;

    RecentUpdateTask(NotificationHelper notificationHelper, ChatNotificationJDO notification) {
        this.owner = notificationHelper;
        this.notification = notification;
    }

    @Override
    protected final Boolean doInBackground(Void... voidArr) {
        ChatNotificationJDO chatNotificationJDO = this.notification;
        Context context = this.owner.context;
        SharedPreferences sharedPreferences = this.owner.prefs;
        // An empty token is sent when none is stored. Any status other than 200 skips parsing and
        // the task returns false.
        HttpHelper recentResponse = ApiRequests.getSettings(sharedPreferences.getString("fullAuth_accessToken", ""));
        ArrayList recents = new ArrayList();
        ObjectMapper objectMapper = new ObjectMapper();
        if (recentResponse.getResponseStatusCode() == 200) {
            try {
                recentResponse.getResponseData();
                // RecentRtmListType makes Jackson build RTMRecentJDO elements rather than generic
                // maps.
                recents.addAll((Collection) objectMapper.readValue(recentResponse.getResponseData(), new RecentRtmListType()));
                Iterator it = recents.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    RTMRecentJDO recent = (RTMRecentJDO) it.next();
                    // Only the first matching conversation is handled, and the ID comparison
                    // ignores case. Null entries in the list are passed over.
                    if (recent != null && recent.getConvId().equalsIgnoreCase(chatNotificationJDO.getConvId())) {
                        recent.setLastMessage(NotificationHelper.toChatMessage(this.owner, chatNotificationJDO));
                        this.isStream = recent.getConversationType().equalsIgnoreCase("stream");
                        if (this.isStream) {
                            this.entity = new StreamDao(context).getStreamByGroupId(chatNotificationJDO.getConvId());
                        } else {
                            this.entity = new ContactDao(context).findEntityById(chatNotificationJDO.getSourceID());
                        }
                        // Without a local stream or contact there is nothing to cache, so the task
                        // fails rather than store an entry with no entity.
                        if (this.entity == null) {
                            return false;
                        }
                        String storedEntitiesJson = sharedPreferences.getString(this.isStream ? "recent_streams" : "recent_users", null);
                        // An absent, empty or "{}" cache starts a fresh map that holds just this
                        // entity.
                        if (TextUtils.isEmpty(storedEntitiesJson) || storedEntitiesJson.equalsIgnoreCase("{}")) {
                            this.entity.setRTMRecentInfo(recent);
                            HashMap newEntities = new HashMap();
                            newEntities.put(this.entity.getID(), this.entity);
                            this.entities = newEntities;
                            new ObjectMapper().writeValueAsString(recent);
                        } else {
                            HashMap storedEntities = (HashMap) objectMapper.readValue(storedEntitiesJson, new EntityMapType());
                            // When the entity is already cached, the cached copy gets the recent
                            // info, so its other stored fields are kept. Otherwise the freshly
                            // loaded entity is added to the map.
                            if (storedEntities.containsKey(this.entity.getID())) {
                                EntityJDO entityJDO = (EntityJDO) storedEntities.get(this.entity.getID());
                                entityJDO.setRTMRecentInfo(recent);
                                storedEntities.put(entityJDO.getID(), entityJDO);
                                new ObjectMapper().writeValueAsString(recent);
                            } else {
                                this.entity.setRTMRecentInfo(recent);
                                storedEntities.put(this.entity.getID(), this.entity);
                                new ObjectMapper().writeValueAsString(recent);
                            }
                            this.entities = storedEntities;
                        }
                        break;
                    }
                }
                // If no recent entry matches the conversation, entity stays null and the task
                // reports false.
                return this.entity != null;
            } catch (Exception exception) {
                int i = SentryReporter.defaultCode;
                SentryReporter.ErrorReporter.report(exception);
                exception.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            NotificationHelper notificationHelper = this.owner;
            // isStream picks the preference key, the same key the cache was read from in
            // doInBackground.
            if (this.isStream) {
                notificationHelper.saveNotificationMap("recent_streams", this.entities);
            } else {
                notificationHelper.saveNotificationMap("recent_users", this.entities);
            }
        }
    }
}
