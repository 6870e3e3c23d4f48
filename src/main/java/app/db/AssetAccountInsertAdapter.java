/*
 * Maps an AssetAccount onto one row of asset_accounts_table for Room's batch insert machinery.
 * Room calls createQuery once to build a reusable statement, then calls bind for each entity
 * before executing it. The two methods must stay in step: the 30 column names in the SQL and the
 * 30 one-based parameter indexes in bind follow the same order, so adding or moving a column means
 * editing both.
 */
package app.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsanix.anywhereworks.object.AssetAccount;

/**
 * Room supplies the database. The inherited insert methods compile createQuery's SQL and call bind
 * once per entity.
 */
final class AssetAccountInsertAdapter extends EntityInsertionAdapter<AssetAccount> {
    public AssetAccountInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE makes a row that conflicts on a unique or primary key column replace the
        // stored one instead of failing. For example, inserting an account whose key already
        // exists overwrites it with the new field values.
        return "INSERT OR REPLACE INTO `asset_accounts_table` (`asset_account_id`,`account_no`,`title`,`type`,`is_primary`,`is_active`,`is_hippa`,`colliding_period`,`date_added`,`forwarding`,`status`,`taken_by_customer`,`country_code`,`last_customer`,`carrier`,`area_code`,`is_deleted`,`cost`,`custom_status`,`is_ds_enabled`,`is_call_record_enabled`,`is_super_account`,`is_contact_method_migrated`,`time_zone_id`,`time_zone`,`is_not_available`,`business_account_id`,`is_asset_active`,`business_name`,`isSelected`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, AssetAccount value) {
        // Parameter N fills the Nth listed column. For example, index 9 is date_added and takes
        // getDataAdded. Nullable strings bind SQL NULL instead of an empty value.
        if (value.getAssetAccountId() == null) { stmt.bindNull(1); } else { stmt.bindString(1,  value.getAssetAccountId()); }
        if (value.getAccountNo() == null) { stmt.bindNull(2); } else { stmt.bindString(2,  value.getAccountNo()); }
        if (value.getTitle() == null) { stmt.bindNull(3); } else { stmt.bindString(3,  value.getTitle()); }
        if (value.getType() == null) { stmt.bindNull(4); } else { stmt.bindString(4,  value.getType()); }
        // Booleans are stored as integers, 1 for true and 0 for false. AssetAccountQueryCallable
        // reads any nonzero value back as true.
        stmt.bindLong(5, (long) (value.isPrimary() ? 1 : 0));
        // Reads the public IsActive field directly rather than through an accessor. The query
        // callable assigns that same field when loading.
        stmt.bindLong(6, (long) (value.IsActive ? 1:0));
        // The int result of the conditional widens to long implicitly, so it binds the same 0 or 1
        // as the explicitly cast lines.
        stmt.bindLong(7,  value.isHIPPA() ? 1 : 0);
        if (value.getCollidingPeriod() == null) {  stmt.bindNull(8); } else {  stmt.bindString(8,  value.getCollidingPeriod()); }
        if (value.getDataAdded() == null) { stmt.bindNull(9); } else { stmt.bindString(9,  value.getDataAdded()); }
        if (value.getForwarding() == null) { stmt.bindNull(10); } else { stmt.bindString(10,  value.getForwarding()); }
        if (value.getStatus() == null) { stmt.bindNull(11); } else { stmt.bindString(11,  value.getStatus()); }
        if (value.getTakenByCustomer() == null) { stmt.bindNull(12); } else { stmt.bindString(12,  value.getTakenByCustomer()); }
        if (value.getCountryCode() == null) { stmt.bindNull(13); } else { stmt.bindString(13,  value.getCountryCode()); }
        if (value.getLastCustomer() == null) {  stmt.bindNull(14); } else {  stmt.bindString(14,  value.getLastCustomer()); }
        if (value.getCarrier() == null) { stmt.bindNull(15); } else { stmt.bindString(15,  value.getCarrier()); }
        if (value.getAreaCode() == null) { stmt.bindNull(16); } else { stmt.bindString(16,  value.getAreaCode()); }
        stmt.bindLong(17, (long) (value.isDeleted() ? 1 : 0));
        if (value.getCost() == null) { stmt.bindNull(18); } else { stmt.bindString(18,  value.getCost()); }
        if (value.getCustomStatus() == null) { stmt.bindNull(19); } else { stmt.bindString(19,  value.getCustomStatus()); }
        stmt.bindLong(20, (long) (value.isDSEnabled() ? 1 : 0));
        stmt.bindLong(21, (long) (value.isCallRecordEnabled() ? 1 : 0));
        stmt.bindLong(22, (long) (value.isSuperAccount() ? 1 : 0));
        stmt.bindLong(23, (long) (value.isContactMethodMigrated() ? 1 : 0));
        if (value.getTimeZoneId() == null) { stmt.bindNull(24); } else { stmt.bindString(24,  value.getTimeZoneId()); }
        if (value.getTimeZone() == null) { stmt.bindNull(25); } else { stmt.bindString(25,  value.getTimeZone()); }
        stmt.bindLong(26, (long) (value.isNotAvailable() ? 1 : 0));
        if (value.getBusinessAccountId() == null) { stmt.bindNull(27); } else { stmt.bindString(27,  value.getBusinessAccountId()); }
        stmt.bindLong(28, (long) (value.isAssetActive() ? 1 : 0));
        if (value.getBusinessName() == null) { stmt.bindNull(29); } else { stmt.bindString(29,  value.getBusinessName()); }
        // Parameter 30 is the last placeholder. The statement is complete only when all 30 are
        // bound.
        stmt.bindLong(30, (long) (value.isSelected() ? 1 : 0));
    }
}
