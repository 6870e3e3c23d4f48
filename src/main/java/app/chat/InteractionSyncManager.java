/*
 * Applies server-pushed sync messages to the local interaction, info, note and contact stores,
 * then tells the UI through local broadcasts. handleInteractionUpdate takes payloads that already
 * carry interaction data and parses them with InteractionParser. handleSyncPayload carries only
 * ids per account and pulls the interactions through fetchInteractionIdsByAccount in batches of
 * ten. Both paths refresh referenced contacts through syncContactIds, report the processed ids per
 * account through InteractionApi.sendClearHistory, and may broadcast "action_sync_update". The
 * access token, sync key and account ids come from the package-named SharedPreferences file.
 */
package app.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.dalsanix.voiceclientsdk.VoiceClient;

import app.api.ApiRequests;
import app.api.InteractionApi;
import app.chat.sync.InteractionParser;
import app.chat.sync.SyncDataParser;
import app.state.StateHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InteractionSyncManager {

    Context context;
    SharedPreferences preferences;
    InteractionApi apiClient;

    public InteractionSyncManager(Context context) {
        this.context = context;
        // The same preferences file that several methods below reopen as a local variable.
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.apiClient = new InteractionApi();
        new ObjectMapper();
    }

    // Handling interaction update
    public void handleInteractionUpdate(JSONObject results) {
        // Picks one of three paths by the case-insensitive "action" field. Note actions only save
        // notes, while "rating" and any other action, including a missing one, save the full
        // parsed collection. The "messages" and "historyUpdate" sections are then handled the same
        // way on all paths. Only the four listed parse and I/O exceptions are caught and reported,
        // so other runtime exceptions reach the caller.
        try {
            InteractionCollection ic = null;
            String action = null;
            Interaction interaction = null;
            String clientNoteInteractionId = null;
            ArrayList<String> interactionIds = new ArrayList<>();
            HashMap<String, List<String>> messageInteractionMapByInitiator = new HashMap<>();
            HashMap<String, List<String>> messageInteractionMapByParticipants = new HashMap<>();
            if (results.has("action")) {
                action = results.getString("action");
            }

            if (action != null && (action.equalsIgnoreCase("forwardnote") || action.equalsIgnoreCase("clientnote"))) {
                ArrayList<InteractionNote> notes = new ArrayList<>();
                interaction = new Interaction();
                JSONObject data = null;
                // Notes are read only when "data" holds exactly one element. Otherwise the saved
                // collection has an interaction with no id and an empty note list.
                if(results.getJSONArray("data").length()==1){
                    data = results.getJSONArray("data").getJSONObject(0);
                }
                    if (data != null) {
                        interaction.setInteractionId(data.getString("interactionId"));
                        new ObjectMapper();
                        JSONArray jsonArray;
                        jsonArray = data.getJSONArray("clientNotes");
                        notes = InteractionParser.parseNotes(interaction.getInteractionId(), jsonArray);
                    }

                // The collection holds just this one interaction and its notes, so the grouping
                // step below can only match this interaction's id.
                ic = new InteractionCollection(Collections.singletonList(interaction), null, notes, null);
                /**  Saving note into Interaction note table*/
                InteractionNoteDatabase dbHelper = new InteractionNoteDatabase(context);
                dbHelper.saveNotes(ic.getInteractionNoteList());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notes_added"));
            } else
                    if((action!=null) && action.equalsIgnoreCase("rating")){
                        // A rating first sets the shared state to true and requests a sync of the
                        // first data entry's interaction. Only then does it parse and save the
                        // payload's own interactions, like the default path.
                        StateHolder.getState().postValue(true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("interaction_sync_needed")
                                .putExtra("interactionID",results.getJSONArray("data").getJSONObject(0).getString("interactionId")));
                new ObjectMapper();
                ic = InteractionParser.parseInteractions(results.toString());
                        /**  Saving interaction into table*/
                InteractionDao IDB = new InteractionDao(context);
                IDB.insertInteractions(ic.getInteractionList());

                /**  Saving interaction info into table*/
                InteractionInfoDatabase IDBInfo = new InteractionInfoDatabase(context);
                IDBInfo.saveInteractionInfo(ic.getInteractionInfoList());

                /**  Saving interaction into Interaction Note table*/
                InteractionNoteDatabase dbHelper = new InteractionNoteDatabase(context);
                dbHelper.saveNotes(ic.getInteractionNoteList());

                // Runs on the calling thread, so all contact batches finish before the broadcast
                // below is sent.
                syncContactIds(ic.getContactIds());
                // The per-interaction broadcast is skipped only when "global_settings" equals
                // "ALL", ignoring case. A missing preference reads as "", so the broadcast is
                // sent.
                if(!preferences.getString("global_settings","").equalsIgnoreCase( "ALL")) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("interaction_sync")
                            .putExtra("interactionID", results.getJSONArray("data").getJSONObject(0).getString("interactionId")));
                }
            }else {
                        new ObjectMapper();
                        ic = InteractionParser.parseInteractions(results.toString());
                        /**  Saving interaction into table*/
                        InteractionDao InteractionDBHelper = new InteractionDao(context);
                        InteractionDBHelper.insertInteractions(ic.getInteractionList());
                        /**  Saving interaction info into table*/
                        InteractionInfoDatabase dbHelper = new InteractionInfoDatabase(context);
                        dbHelper.saveInteractionInfo(ic.getInteractionInfoList());
                        /**  Saving interaction into Interaction Note table*/
                        InteractionNoteDatabase InteractionNoteDBHelper = new InteractionNoteDatabase(context);
                        InteractionNoteDBHelper.saveNotes(ic.getInteractionNoteList());

                        syncContactIds(ic.getContactIds());

                        if(!preferences.getString("global_settings","").equalsIgnoreCase( "ALL")) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("interaction_sync")
                                    .putExtra("interactionID", results.getJSONArray("data").getJSONObject(0).getString("interactionId")));
                        }

                     }

                // Each key of "messages" maps to an array of interaction ids. Ids that match an
                // interaction in the parsed collection are grouped under that key and also added
                // to the id list sent in the final broadcast.
                if (results.has("messages")) {
                    JSONObject messages = results.getJSONObject("messages");
                    Iterator<String> iterator = messages.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String interactionIds_ = messages.getJSONArray(key).toString();
                        List<String> interactionIdList = new ArrayList<>(Arrays.asList(interactionIds_));
                        interactionIds.addAll(interactionIdList);
                        // When nothing matches, groupInteractionIdsByKey returns an empty map and
                        // null is stored for the key. That entry still counts toward the map size
                        // tested before the final broadcast.
                        messageInteractionMapByInitiator.put(key, groupInteractionIdsByKey(key, (ArrayList<String>) interactionIdList, ic.getInteractionList()).get(key));
                        if (messageInteractionMapByInitiator.get(key) != null) {
                            interactionIds.addAll(messageInteractionMapByInitiator.get(key));
                        }
                    }
                }
                if (results.has("historyUpdate") ) {
                    JSONObject historyUpdate = results.getJSONObject("historyUpdate");
                    Iterator<String> iterator = historyUpdate.keys();
                    while (iterator.hasNext()) {
                        // A key is processed only when it appears as a substring of the
                        // "account_access" preference string; other keys are ignored.
                        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        String key = iterator.next();
                        if (preferences.getString("account_access", "").contains(key)) {
                            String interactionIds_ = historyUpdate.getJSONArray(key).toString();
                            List<String> interactionIdList = new ArrayList<>(Arrays.asList(interactionIds_));
                            interactionIds.addAll(interactionIdList);
                            messageInteractionMapByParticipants.put(key, groupInteractionIdsByKey(key, (ArrayList<String>) interactionIdList, ic.getInteractionList()).get(key));
                        }
                    }
                }
                // The history report is sent even when both maps are empty. A "logoutUser" value
                // of true marks it as a global delete.
                boolean isGlobalDelete = results.has("logoutUser") && results.getBoolean("logoutUser");
                apiClient.sendClearHistory(preferences.getString("sync_key", ""), messageInteractionMapByInitiator, messageInteractionMapByParticipants, isGlobalDelete, preferences.getString("fullAuth_accessToken", ""));

                if (messageInteractionMapByParticipants.size() > 0 || messageInteractionMapByInitiator.size() > 0) {

                    boolean isLocalUpdate = false;
                    // An update counts as local only on the note path, where interaction is
                    // non-null. It also needs "is_note_added" set and the saved locally-updated id
                    // equal to the note's interaction id. Both flags are then reset, so one local
                    // edit matches once.
                    clientNoteInteractionId = preferences.getString("LOCALLY_UPDATED_INTERACTION_ID",null);
                    if (preferences.getBoolean("is_note_added", false) &&
                            clientNoteInteractionId != null &&
                            interaction!=null &&
                            clientNoteInteractionId.equals(interaction.getInteractionId())) {
                        isLocalUpdate = true;
                        preferences.edit().putString("LOCALLY_UPDATED_INTERACTION_ID", null).putBoolean("is_note_added", false).apply();
                    }
                        // Sent only when at least one key was recorded above, carrying the
                        // collected ids and the local-update flag.
                        Intent queueItem = new Intent("action_sync_update")
                                .putStringArrayListExtra("updated_interaction_ids", interactionIds).putExtra("ignore_locale_updates", isLocalUpdate);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(queueItem);
                      }
        } catch (JsonParseException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (JsonMappingException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    // Find list from provided list to map to group
    private static HashMap<String, List<String>> groupInteractionIdsByKey(String key, ArrayList<String> interactionIds, List<Interaction> interactionList) {
        // Returns a map with at most one entry: key mapped to the ids found in interactionList, in
        // input order. With no match the map is empty, so get(key) gives null. Membership is
        // decided by Interaction.equals on a probe that carries only the id.
        HashMap<String, List<String>> tempMessageInteractionMap = new HashMap<>();
        for (int i = 0; i < interactionIds.size(); i++) {
            String interactionId = interactionIds.get(i);
            Interaction interaction = new Interaction();
            interaction.setInteractionId(interactionId);
            if (interactionList.contains(interaction)) {
                List<String> td = null;
                if (tempMessageInteractionMap.containsKey(key)) {
                    td = tempMessageInteractionMap.get(key);
                }
                if (td != null) {
                    td.add(interactionId);
                } else {
                    td = new ArrayList<>();
                    td.add(interactionId);
                    tempMessageInteractionMap.put(key, td);
                }
            }
        }
        return tempMessageInteractionMap;
    }

    /**
     * The function syncContactIds takes a list of contact IDs as input, removes the existing contacts,
     * fetches the contact details from customer API, and updates the local database with the retrieved
     * data.
     *
     * @param contactIds The `contactIds` parameter is a List<String> that contains a list of contact
     * IDs. These IDs are used to fetch customer data from an API and update the contacts in the local
     * database.
     */
    public void syncContactIds(List<String> contactIds) {
        SharedPreferences preferences = this.preferences;
        int newSize;
        ContactDao contactDao = new ContactDao(context);
        ContactMethodDao contactMethodDao = new ContactMethodDao(context);
        SyncDataParser syncDataParser = new SyncDataParser();
        List<String> selectContactIds = new ArrayList<>();
        // The whole list is passed to removeExisting before any request is made. The caller's list
        // is then modified, because ids are removed from it as their batch succeeds.
        contactDao.removeExisting(contactIds);
        // Each pass sends up to 10 ids. With 25 ids the list shrinks 25→15→5→0, and the loop stops
        // on the empty list. A failed batch leaves the size unchanged, so newSize equals it and
        // the loop ends.
        do {
            newSize = 0;
            try {
                if (contactIds.size() > 10) {
                    selectContactIds.addAll(contactIds.subList(0, 10));
                } else {
                    selectContactIds.addAll(contactIds);
                }
                newSize = contactIds.size();
                if (selectContactIds.size() > 0) {
                    // Get customer details from customer API
                    HttpHelper httpHelper = ApiRequests.getCustomersByIds(
                            preferences.getString("fullAuth_accessToken", ""),
                            preferences.getString("account_id", ""),
                            null, selectContactIds);

                    // Both 200 and 201 are accepted, but ids are removed only when the body also
                    // has "ok" set to true.
                    if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                        JSONObject response = new JSONObject(httpHelper.getResponseData());
                        if (response.has("ok") && response.getBoolean("ok")) {
                            JSONArray contacts = response.getJSONObject("data").getJSONArray("customers");
                            String contact = response.getJSONObject("data").getJSONArray("customers").toString();
                            // The customers array goes to SyncDataParser.saveContacts as JSON
                            // text, saved as CUSTOMER contacts.
                            syncDataParser.saveContacts(contact, EntityJDO.ContactType.CUSTOMER, context, false);

                            contactIds.removeAll(selectContactIds);
                            selectContactIds.clear();
                        }
                    }
                }
            } catch (Exception e) {
                // After a failure newSize is 0 or equal to the unchanged size, so the loop
                // condition ends the loop.
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
            // Keep going in batches while the last batch shrank the list
        } while (newSize != 0 && newSize != contactIds.size() && contactIds.size() > 0);
    }

    /**
     * Fetches interactions by id in comma-joined batches of at most 10, stores each batch the same
     * way handleInteractionUpdate does, then groups the returned ids by account number. For 23 ids
     * the requests carry 10, 10 and 3 ids. Batches that fail or answer non-200 add nothing, so ids
     * the server did not return are absent from the result.
     */
    public HashMap<String, List<String>> fetchInteractionIdsByAccount(List<String> interactionIds) {
        ArrayList<String> allIds = new ArrayList<>();
        allIds.addAll(interactionIds);
        ArrayList<Interaction> interactions = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Reads "asset_account_id", while syncContactIds sends "account_id".
        String accountId = preferences.getString("asset_account_id", "");
        String accessToken = preferences.getString("fullAuth_accessToken", "");
        while (allIds.size() > 0) {
            int size = 10;
            if (allIds.size() < 10) {
                size = allIds.size();
            }
            ArrayList<String> fetchIds = new ArrayList<>();
            fetchIds.addAll(allIds.subList(0, size));
            // removeAll drops every copy of each batch id, so a duplicated id is requested only
            // once.
            allIds.removeAll(fetchIds);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < fetchIds.size(); i++) {
                builder.append(fetchIds.get(i));
                if (i != fetchIds.size() - 1) {
                    builder.append(",");
                }
            }
            HttpHelper httpHelper;
            String fetchParam = builder.toString();
            try {
                httpHelper = apiClient.fetchByInteractionId(accessToken, accountId, fetchParam);

                if (httpHelper.getResponseStatusCode() == 200) {
                    new ObjectMapper();
                    InteractionCollection ic = InteractionParser.parseInteractions(httpHelper.getResponseData());
                    InteractionDao IDB = new InteractionDao(context);
                    IDB.insertInteractions(ic.getInteractionList());

                    /**Saving interaction info into table*/
                    InteractionInfoDatabase IDBInfo = new InteractionInfoDatabase(context);
                    IDBInfo.saveInteractionInfo(ic.getInteractionInfoList());

                    /**  Saving interaction into Interaction Note table*/
                    InteractionNoteDatabase InteractionNoteDBHelper = new InteractionNoteDatabase(context);
                    InteractionNoteDBHelper.saveNotes(ic.getInteractionNoteList());

                    interactions.addAll(ic.getInteractionList());

                    // adding contacts
                    new InteractionSyncManager(context).syncContactIds(ic.getContactIds());
                }
            } catch (IOException e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporter.Companion.captureException(e);
                e.printStackTrace();
            }
        }
        // Maps account number to ids across all fetched interactions. A null account number is a
        // valid HashMap key, so those interactions are grouped together.
        HashMap<String, List<String>> interactionMappedByAccount = new HashMap<>();
        for (int i = 0; i < interactions.size(); i++) {
            Interaction interaction = interactions.get(i);
            String key = interaction.getAccountNumber();
            List<String> ids = null;
            if (interactionMappedByAccount.containsKey(key)) {
                ids = interactionMappedByAccount.get(key);
            }
            if (interactionMappedByAccount.containsKey(key) && interactionMappedByAccount.get(key) != null) {
                ids.add(interaction.getInteractionId());
                interactionMappedByAccount.put(key, ids);
            } else {
                ids = new ArrayList<>();
                ids.add(interaction.getInteractionId());
                interactionMappedByAccount.put(key, ids);
            }
        }
        return interactionMappedByAccount;
    }

    /**
     * Processes a sync notice that carries ids only. "logoutUser" and an MFA value of "true" are
     * checked first, and each ends processing right after its broadcast. "re-sync" wipes the three
     * local tables and removes the device, but the rest of the payload is still handled.
     */
    public void handleSyncPayload(JSONObject payload) {
        try {
            Context context = this.context;
            boolean reSync = false;
            ArrayList<String> allIdsFetched = new ArrayList<>();
            HashMap<String, List<String>> messageInteractionMap = new HashMap<>();
            HashMap<String, List<String>> historyUpdate = new HashMap<>();
            ArrayList<String> alUpdatedIds = new ArrayList<>();
            SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            AccountSyncManager syncHandler = new AccountSyncManager(context);
            // Remembered so the final broadcast is sent for a re-sync even when no ids arrive.
            reSync = payload.has("re-sync");
            if (payload.has("logoutUser")) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("session_expired"));
                return;
            }
            if (payload.has("MFA") && payload.getString("MFA").equalsIgnoreCase("true")) {
                this.preferences.edit().putBoolean("mfa_enabled", true).apply();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("mfa_enabled").putExtra("force_logout", true));
                return;
            }
            if (payload.has("re-sync")) {
                // The tables are cleared before any ids below are fetched, so data stored later in
                // this call is kept.
                new InteractionDao(context).deleteAll();
                new InteractionInfoDatabase(context).clearInteractionInfo();
                new InteractionNoteDatabase(context).clearNotes();
                DeviceApi.removeDevice(context, preferences.getString("sync_key", ""));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_re_sync"));
            }
            if (payload.has("messages")) {
                JSONObject messages = payload.getJSONObject("messages");
                Iterator<String> sync_account_numbers = messages.keys();
                while (sync_account_numbers.hasNext()) {
                    String account = sync_account_numbers.next();
                    String interactionIds_ = messages.getJSONArray(account).toString();
                    List<String> interactionIdList = new ArrayList<>(Arrays.asList(interactionIds_));
                    allIdsFetched.addAll(interactionIdList);
                    // Keeps only the fetched ids whose interactions report this same account
                    // number. null is stored when none do, and that entry still counts toward the
                    // map size tested at the end.
                    messageInteractionMap.put(account, fetchInteractionIdsByAccount(interactionIdList).get(account));
                    if (messageInteractionMap.get(account) != null)
                        alUpdatedIds.addAll(messageInteractionMap.get(account));
                }
            }
            if (payload.has("historyUpdate")) {
                JSONObject historyUpdate_ = payload.getJSONObject("historyUpdate");
                Iterator<String> sync_account_numbers = historyUpdate_.keys();
                while (sync_account_numbers.hasNext()) {
                    String account = sync_account_numbers.next();
                    String interactionIds_ = historyUpdate_.getJSONArray(account).toString();
                    List<String> interactionIdList = new ArrayList<>(Arrays.asList(interactionIds_));
                    allIdsFetched.addAll(interactionIdList);
                    historyUpdate.put(account, fetchInteractionIdsByAccount(interactionIdList).get(account));

                    // Sent once per history account, each time naming the first id in
                    // allIdsFetched, which may have come from the messages section.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("interaction_sync_needed")
                            .putExtra("interactionID", allIdsFetched.get(0)));
                }
            }
            if (payload.has("businessLine")) {
                JSONObject b_line = payload.getJSONObject("businessLine");
                JSONArray caller_ids = b_line.getJSONArray("listOfCallerIDS");
                // Caller-id changes go to VoiceClient as the raw JSON array text.
                String submissionData = caller_ids.toString();
                VoiceClient.client().onCallerIdsChanged(context, submissionData);
            }

            // Reported with the global-delete flag false, whatever the maps hold.
            apiClient.sendClearHistory(preferences.getString("sync_key", ""), messageInteractionMap, historyUpdate, false, preferences.getString("fullAuth_accessToken", ""));
            // The broadcast needs at least one recorded account key or a re-sync.
            if (messageInteractionMap.size() > 0 || historyUpdate.size() > 0 || reSync) {
                Intent queueItem = new Intent("action_sync_update").putStringArrayListExtra("updated_interaction_ids", allIdsFetched);
                LocalBroadcastManager.getInstance(context).sendBroadcast(queueItem);
            }
        } catch (JsonParseException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } catch (JsonMappingException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryReporter.Companion.captureException(e);
            e.printStackTrace();
        }
    }
}
