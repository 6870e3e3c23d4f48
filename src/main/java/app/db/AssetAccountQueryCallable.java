/*
 * Runs a prepared Room query and turns every result row into an AssetAccount. The DAO builds the
 * callable with its database and a RoomSQLiteQuery. Each call() opens a cursor, resolves all 30
 * column indexes by name, then copies each row into a new object. Nullable strings stay null, and
 * integer flags become booleans. The statement is held until finalize returns it to Room's pool.
 * Column names here must match those written by AssetAccountInsertAdapter.
 */
package app.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.dalsanix.anywhereworks.object.AssetAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class AssetAccountQueryCallable implements Callable<List<AssetAccount>> {
    /**
     * Only its __db database is used, as the target of the query.
     */
    final AssetAccountDaoImpl dao;
    /**
     * Stays bound and unreleased across calls, so call() can run the same query again until
     * finalize releases it.
     */
    final RoomSQLiteQuery statement;

    AssetAccountQueryCallable(AssetAccountDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    /**
     * Returns a new list on each invocation. An empty result gives an empty list, not null.
     */
    @Override
    public final List<AssetAccount> call() throws Exception {
        List<AssetAccount> accounts;
        // The cursor is closed in the finally block whether mapping finishes or a lookup throws.
        Cursor c = DBUtil.query(dao.__db, statement, false, null);
        try {
            // Column positions are resolved once, before the loop, so each row reads by index
            // instead of by name. If a column is absent from the result, the lookup throws and no
            // list is returned.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(c, "asset_account_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(c, "account_no");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(c, "title");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(c, "type");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(c, "is_primary");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(c, "is_active");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(c, "is_hippa");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(c, "colliding_period");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(c, "date_added");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(c, "forwarding");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(c, "status");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(c, "taken_by_customer");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(c, "country_code");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(c, "last_customer");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(c, "carrier");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(c, "area_code");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(c, "is_deleted");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(c, "cost");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(c, "custom_status");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(c, "is_ds_enabled");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(c, "is_call_record_enabled");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(c, "is_super_account");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(c, "is_contact_method_migrated");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(c, "time_zone_id");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(c, "time_zone");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(c, "is_not_available");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(c, "business_account_id");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(c, "is_asset_active");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(c, "business_name");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(c, "isSelected");
            // The cursor's row count is used as the initial capacity, so adding rows does not make
            // the list grow.
            ArrayList arrayList = new ArrayList(c.getCount());
            while (c.moveToNext()) {
                String assetAccountId;
                String accountNo;
                String title;
                String type;
                String collidingPeriod;
                String dataAdded;
                String forwarding;
                String status;
                String takenByCustomer;
                String countryCode;
                String lastCustomer;
                String carrier;
                String areaCode;
                String cost;
                String customStatus;
                String timeZoneId;
                String timeZone;
                String businessAccountId;
                String businessName;
                // Each row gets a fresh AssetAccount, so no object is shared between list entries.
                AssetAccount account = new AssetAccount();
                // Checking isNull first keeps a SQL NULL as a Java null, mirroring the bindNull
                // branch in the insert adapter.
                if (c.isNull(columnIndexOrThrow)) { assetAccountId = null; } else { assetAccountId = c.getString(columnIndexOrThrow); }
                account.setAssetAccountId(assetAccountId);
                if (c.isNull(columnIndexOrThrow2)) { accountNo = null; } else { accountNo = c.getString(columnIndexOrThrow2); }
                account.setAccountNo(accountNo);
                if (c.isNull(columnIndexOrThrow3)) { title = null; } else { title = c.getString(columnIndexOrThrow3); }
                account.setTitle(title);
                if (c.isNull(columnIndexOrThrow4)) { type = null; } else { type = c.getString(columnIndexOrThrow4); }
                account.setType(type);
                // Starts true and is cleared at the isSelected read only when the stored value is
                // 0. Any other integer, such as 1 or 2, gives true, matching the != 0 test used
                // for the other flags.
                boolean selected = true;
                // Flags are stored as integers. For example, 1 becomes true and 0 becomes false.
                account.setPrimary(c.getInt(columnIndexOrThrow5) != 0);
                // Assigns the public IsActive field directly, the same field the insert adapter
                // binds.
                account.IsActive = c.getInt(columnIndexOrThrow6) != 0;
                account.setHIPPA(c.getInt(columnIndexOrThrow7) != 0);
                if (c.isNull(columnIndexOrThrow8)) { collidingPeriod = null; } else { collidingPeriod = c.getString(columnIndexOrThrow8); }
                account.setCollidingPeriod(collidingPeriod);
                if (c.isNull(columnIndexOrThrow9)) { dataAdded = null; } else { dataAdded = c.getString(columnIndexOrThrow9); }
                account.setDataAdded(dataAdded);
                if (c.isNull(columnIndexOrThrow10)) { forwarding = null; } else { forwarding = c.getString(columnIndexOrThrow10); }
                account.setForwarding(forwarding);
                if (c.isNull(columnIndexOrThrow11)) { status = null; } else { status = c.getString(columnIndexOrThrow11); }
                account.setStatus(status);
                if (c.isNull(columnIndexOrThrow12)) { takenByCustomer = null; } else { takenByCustomer = c.getString(columnIndexOrThrow12); }
                account.setTakenByCustomer(takenByCustomer);
                if (c.isNull(columnIndexOrThrow13)) { countryCode = null; } else { countryCode = c.getString(columnIndexOrThrow13); }
                account.setCountryCode(countryCode);
                if (c.isNull(columnIndexOrThrow14)) { lastCustomer = null; } else { lastCustomer = c.getString(columnIndexOrThrow14); }
                account.setLastCustomer(lastCustomer);
                if (c.isNull(columnIndexOrThrow15)) { carrier = null; } else { carrier = c.getString(columnIndexOrThrow15); }
                account.setCarrier(carrier);
                if (c.isNull(columnIndexOrThrow16)) { areaCode = null; } else { areaCode = c.getString(columnIndexOrThrow16); }
                account.setAreaCode(areaCode);
                // is_deleted is mapped like every other column and is not used to skip rows, so
                // the list includes rows whose flag is set.
                account.setDeleted(c.getInt(columnIndexOrThrow17) != 0);
                if (c.isNull(columnIndexOrThrow18)) { cost = null; } else { cost = c.getString(columnIndexOrThrow18); }
                account.setCost(cost);
                if (c.isNull(columnIndexOrThrow19)) { customStatus = null; } else { customStatus = c.getString(columnIndexOrThrow19); }
                account.setCustomStatus(customStatus);
                account.setDSEnabled(c.getInt(columnIndexOrThrow20) != 0);
                account.setCallRecordEnabled(c.getInt(columnIndexOrThrow21) != 0);
                account.setSuperAccount(c.getInt(columnIndexOrThrow22) != 0);
                account.setContactMethodMigrated(c.getInt(columnIndexOrThrow23) != 0);
                if (c.isNull(columnIndexOrThrow24)) { timeZoneId = null; } else { timeZoneId = c.getString(columnIndexOrThrow24); }
                account.setTimeZoneId(timeZoneId);
                if (c.isNull(columnIndexOrThrow25)) { timeZone = null; } else { timeZone = c.getString(columnIndexOrThrow25); }
                account.setTimeZone(timeZone);
                account.setNotAvailable(c.getInt(columnIndexOrThrow26) != 0);
                if (c.isNull(columnIndexOrThrow27)) { businessAccountId = null; } else { businessAccountId = c.getString(columnIndexOrThrow27); }
                account.setBusinessAccountId(businessAccountId);
                account.setAssetActive(c.getInt(columnIndexOrThrow28) != 0);
                if (c.isNull(columnIndexOrThrow29)) { businessName = null; } else { businessName = c.getString(columnIndexOrThrow29); }
                account.setBusinessName(businessName);
                // Reading isSelected last is safe because every column index was resolved before
                // the loop.
                if (c.getInt(columnIndexOrThrow30) == 0) { selected = false; }
                account.setSelected(selected);
                // Rows are appended in cursor order, so the query's ORDER BY, if any, decides the
                // list order.
                arrayList.add(account);
            }
            accounts = arrayList;
            return accounts;
        } finally {
            c.close();
        }
    }

    // Releases the pooled query once this callable is collected.
    @Override
    protected final void finalize() {
        // Returns the statement to Room's shared pool. After this the statement must not be
        // executed again.
        this.statement.release();
    }
}
