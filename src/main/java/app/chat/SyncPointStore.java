/*
 * Keeps per-account sync points as one JSON object mapping "accountNo:key" to a Long, stored under
 * "sync_points" through PreferenceStore. initSyncPoints overwrites the whole object with zeros.
 * getSyncPoint reads one entry, and setSyncPoint reads the object, changes one entry and writes it
 * back.
 */
package app.chat;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.AssetAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SyncPointStore {
    Context context;
    PreferenceStore store;

    public SyncPointStore(Context context) {
        this.context = context;
        this.store = new PreferenceStore(context);
    }

    /**
     * Saves zero sync points for every account, adding an "All Accounts" entry when there is more than one account
     */
    public void initSyncPoints(ArrayList<AssetAccount> accounts) throws JsonProcessingException {
        Long sync_point = 0L;
        AssetAccount allAccounts = new AssetAccount();
        // With two accounts the list grows to three, the added entry first, so nine zero entries
        // are written. The caller's list is changed in place.
        if (accounts.size() > 1) {
            allAccounts.setTitle("All Accounts");
            allAccounts.setAccountNo("All Accounts");
            allAccounts.setAssetAccountId("All Accounts");
            accounts.add(0, allAccounts);
        }
        Map<String, Long> listMap = new HashMap<>();

        for (int i = 0; i < accounts.size(); i++) {
            AssetAccount account = accounts.get(i);
            // Each account gets three keys, whose suffixes come from string resources.
            listMap.put(account.getAccountNo() + ":" + context.getResources().getString(2131951882), sync_point);
            listMap.put(account.getAccountNo() + ":" + context.getResources().getString(2131951880), sync_point);
            listMap.put(account.getAccountNo() + ":" + context.getResources().getString(2131951883), sync_point);

        }
        ObjectMapper mapper = new ObjectMapper();
        String listString = mapper.writeValueAsString(listMap);
        // Replaces any sync points stored earlier, including entries for accounts no longer
        // listed.
        store.putValue(listString, "sync_points");
    }

    /**
     * Getting sync point based on parameter, 0 when it is missing or cannot be read
     */
    public Long getSyncPoint(String account_no, String interaction_key) throws IOException {
        long sync_point_value;
        try {
            String sycPoints = store.getPreferences().getString("sync_points", "");
            Log.d("SyncPointHelper", "getSyncPointValue:  sycPoint Values " + sycPoints);
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Long> syncPointsMap = mapper.readValue(sycPoints, new SyncPointLoadType());
            // A missing key gives null, which throws when unboxed to long. That case, an empty
            // stored string and unreadable JSON all fall to the catch and return 0.
            sync_point_value = syncPointsMap.get(account_no + ":" + interaction_key);
        } catch (Exception e) {
            e.printStackTrace();
            sync_point_value = 0L;
        }
        return sync_point_value;
    }

    /**
     * Saving sync point to preference store
     */
    public void setSyncPoint(String account_no, String interaction_key, Long syncValue) throws IOException {
        String sycPoints = store.getPreferences().getString("sync_points", "");
        Map<String, Long> syncPointsMap;
        // Empty storage starts a fresh map. Unreadable stored JSON throws IOException to the
        // caller, and nothing is written.
        if (sycPoints.isEmpty()) {
            syncPointsMap = new HashMap<>();
        } else {
            ObjectMapper mapper = new ObjectMapper();
            syncPointsMap = mapper.readValue(sycPoints, new SyncPointSaveType());
        }
        syncPointsMap.put(account_no + ":" + interaction_key, syncValue);
        ObjectMapper mapper = new ObjectMapper();
        String submissionData = mapper.writeValueAsString(syncPointsMap);
        store.putValue(submissionData, "sync_points");
    }
}
