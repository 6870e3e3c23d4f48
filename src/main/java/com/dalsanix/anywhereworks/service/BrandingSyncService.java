/*
 * Runs as a WorkManager Worker that makes two server calls in order. First it posts the stored
 * sync key and brand id and passes the "data" of a successful response to InteractionSyncManager;
 * a JSON or network error here returns failure before the second call. Second, it fetches the
 * user's asset accounts and compares them, along with the admin access level, against what is
 * stored. If both match, it keeps the session and may reset account-scoped data. If not, it
 * reports a force-logout event and sets force_logout_enabled. Errors in the second call are
 * reported, and the work still returns success.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.database.ContactDao;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;

import io.sentry.protocol.Message;

import app.api.InteractionApi;
import app.chat.InteractionSyncManager;
import app.chat.PreferenceStore;
import app.chat.SentryReporter;
import app.chat.SyncPointStore;
import app.chat.sync.InteractionParser;

import app.util.HeaderUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandingSyncService extends Worker {
    /**
     * Kept from the constructor, because doWork builds its repository, preferences and DAOs from
     * it.
     */
    Context context;
    /**
     * Assigned at the start of doWork; the second call reuses it for the token and asset account
     * id.
     */
    SharedPreferences prefs;
    AssetAccountRepository assetAccountRepository;

    public BrandingSyncService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public final Result doWork() {
        assetAccountRepository = new AssetAccountRepository(context);
        HttpHelper httpHelper = null;
        try {
            prefs = HeaderUtils.getPreferences(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("shaKey", prefs.getString("sync_key", ""));
            jsonObject.put("brandId", prefs.getString("brand_id", ""));

            InteractionApi interactionApi = new InteractionApi();
            httpHelper = interactionApi.postPayload(jsonObject.toString(), prefs.getString("fullAuth_accessToken", ""));
            if (httpHelper.getResponseStatusCode() == 200) {

                ObjectMapper objectMapper = new ObjectMapper();
                String httpResString = objectMapper.writeValueAsString(httpHelper);
                String respStr = httpHelper.getResponseData();

                JSONObject response = new JSONObject(httpHelper.getResponseData());
                // The status value is matched case-insensitively, and only "success" hands the
                // payload to the sync manager.
                if (response.getString("status").equalsIgnoreCase("success")) {

                    JSONObject innerJsonObject = response.getJSONObject("data");

                    InteractionSyncManager syncManager = new InteractionSyncManager(context);
                    syncManager.handleSyncPayload(innerJsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return Result.failure();
        } catch (IOException e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
            return Result.failure();

        }
        try {

            InteractionApi interactionApi = new InteractionApi();
            httpHelper = interactionApi.fetchUniquePinInfo(prefs.getString("fullAuth_accessToken", ""), prefs.getString("asset_account_id", ""));
            if (httpHelper.getResponseStatusCode() == 200) {
                JSONObject response = new JSONObject(httpHelper.getResponseData());
                String accessLevel = response.getString("accessLevel");
                ObjectMapper objectMapper = new ObjectMapper();
                ArrayList<AssetAccount> newAccounts = InteractionParser.parseAssets(httpHelper.getResponseData());
                ArrayList<String> accountNums = new ArrayList<>();
                // The first account is the default unless one is flagged primary; if several are,
                // the last one wins. An empty list throws here, the catch below reports it, and
                // the worker still returns success.
                String defaultAccountNo = newAccounts.get(0).getAccountNo();
                Boolean isCallRecordEnabled = newAccounts.get(0).isCallRecordEnabled();

                for (AssetAccount asset : newAccounts) {
                    if (asset.isPrimary()) {
                        defaultAccountNo = asset.getAccountNo();
                        isCallRecordEnabled = asset.isCallRecordEnabled();
                    }
                    accountNums.add(asset.getAccountNo());
                }

                String existingDefaultAccount = prefs.getString("default_account_no", "");
                boolean wasIsBrandingAdmin = prefs.getBoolean("is_branding_admin", false);
                String previousAccountAccessObjects = prefs.getString("account_access", "");
                String accountNums_string = objectMapper.writeValueAsString(accountNums);

                // The stored list is compared with the server's. An AssetAccount with id "All
                // Accounts" is passed to remove so that entry stays out of the comparison.
                List<AssetAccount> existingAccounts = AWRoomDatabase.Companion.getDatabase(context).assetAccountDao().getAssetAccountsList();
                AssetAccount allAccounts = new AssetAccount();
                allAccounts.setAssetAccountId("All Accounts");
                existingAccounts.remove(allAccounts);

                // Marked as changed when the counts differ or any stored account is missing from
                // the new list. For example, stored [A, B] against new [A, C] is changed because B
                // is missing.
                boolean isUpdated = existingAccounts.size() != newAccounts.size();
                if (!isUpdated) {
                    for (AssetAccount asset : existingAccounts) {
                        if (!newAccounts.contains(asset)) {
                            isUpdated = true;
                            break;
                        }
                    }
                }

                // The session is kept only when the admin level and the account set are both
                // unchanged; every other case goes to the force-logout branch.
                if (wasIsBrandingAdmin == accessLevel.equals("Admin") && !isUpdated) {
                    prefs.edit().putBoolean("force_logout_enabled", false).commit();
                    // account_access is compared as a JSON string, so the same accounts in a new
                    // order, e.g. ["2","1"] against ["1","2"], count as a change and trigger the
                    // wipe below.
                    if (existingDefaultAccount.equals(defaultAccountNo) && previousAccountAccessObjects.equals(accountNums_string)) {
                        assetAccountRepository.insert(newAccounts);
                    } else {
                        HashMap<String, Object> changedKeys = new HashMap<>();
                        changedKeys.put("default_account_no", defaultAccountNo);
                        changedKeys.put("account_access", accountNums_string);
                        changedKeys.put("is_call_recording_enabled", isCallRecordEnabled);
                        new PreferenceStore(context).saveMap(changedKeys);

                        InteractionDao interactionDao = new InteractionDao(context);
                        InteractionInfoDatabase interactionInfoDatabase = new InteractionInfoDatabase(context);
                        InteractionNoteDatabase interactionNoteDatabase = new InteractionNoteDatabase(context);
                        ContactDao customerDao = new ContactDao(context);

                        // Interactions, their info and notes, customers and asset accounts are all
                        // cleared before the new accounts are inserted. This keeps data from the
                        // old default account or access list from mixing with the new data.
                        interactionDao.deleteAll();
                        interactionInfoDatabase.clearInteractionInfo();
                        interactionNoteDatabase.clearNotes();
                        customerDao.deleteCustomers();
                        assetAccountRepository.clearAll();
                        assetAccountRepository.insert(newAccounts);
                        // reinit sync points
                        SyncPointStore store = new SyncPointStore(context);
                        store.initSyncPoints(newAccounts);
                    }

                    // Sent in both branches above, whether the accounts were only reinserted or
                    // the local data was reset.
                    Intent accessChangedIntent = new Intent();
                    accessChangedIntent.setAction("account_access_changed");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(accessChangedIntent);
                } else {
                    sendForceLogout(newAccounts, existingAccounts, accessLevel, wasIsBrandingAdmin);

                    // The new admin flag is saved here, so the next run compares against this
                    // role.
                    prefs.edit().putBoolean("is_branding_admin", accessLevel.equals("Admin")).putBoolean("force_logout_enabled", true).commit();
                    Intent adminChangedIntent = new Intent();
                    adminChangedIntent.setAction("admin_access_changed");
                    adminChangedIntent.putExtra("AdminAccess", accessLevel.equals("Admin"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(adminChangedIntent);
                }
            }
        } catch (Exception e) {
            SentryReporter.SentryEvents.captureException(e);
            e.printStackTrace();
        }
        return Result.success();
    }

    /**
     * Builds one Sentry list event: the current role, the previous role, then one entry for each
     * stored account and one for each new account, all under the message "ForceLogout".
     */
    private static void sendForceLogout(ArrayList<AssetAccount> newAccounts, List<AssetAccount> existingAccounts, String accessLevel, Boolean wasIsBrandingAdmin) {
        ArrayList changes = new ArrayList<>();
        String shortDescription = "ForceLogout";
        changes.add(SentryReporter.SentryEvents.buildEvent(accessLevel, "User Role", shortDescription));
        changes.add(SentryReporter.SentryEvents.buildEvent(wasIsBrandingAdmin ? "Admin" : "User", "Previous User Role", shortDescription));

        changes.addAll(buildAccountChanges("OLD_LIST_OBJECT", existingAccounts));
        changes.addAll(buildAccountChanges("NEW_LIST_OBJECT", newAccounts));
        Message message = new Message();
        message.setMessage(shortDescription);
        SentryReporter.SentryEvents.sendListEvent(changes, message);
    }

    /**
     * Makes one event per account, using the account's toString value and a key made of its
     * account number and the label, e.g. "1001 OLD_LIST_OBJECT". An empty list gives no entries.
     */
    private static ArrayList buildAccountChanges(String label, List<AssetAccount> accounts) {
        ArrayList list = new ArrayList<>();
        String shortDescription = "ForceLogout";

        for (AssetAccount account : accounts) {
            list.add(SentryReporter.SentryEvents.buildEvent(account.toString(), account.getAccountNo() + " " + label, shortDescription));
        }
        return list;
    }
}
