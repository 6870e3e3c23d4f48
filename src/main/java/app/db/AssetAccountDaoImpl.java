/*
 * Stores and loads AssetAccount rows in ASSET_ACCOUNTS_TABLE through a single AWRoomDatabase_Impl
 * handle that every method shares. The three writes (a bulk insert and two delete statements) each
 * run inside their own transaction, so a failure partway through rolls back the whole call. Reads
 * come in two forms. Some return LiveData that Room's invalidation tracker re-queries whenever the
 * table is written. Others are blocking calls that query once and return. Each read copies rows
 * column by column: string columns become Java null when the value is SQL NULL, and integer flag
 * columns become booleans by testing for non-zero.
 */
package app.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase_Impl;
import com.dalsanix.anywhereworks.object.AssetAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The insertion adapter and the two shared delete statements are built once, in the constructor,
 * and reused by every call. Repeated writes therefore go through the same helper objects instead
 * of preparing new SQL helpers on each call.
 */
public final class AssetAccountDaoImpl implements AssetAccountDao {
  /**
   * Database handle used for transactions, queries and the invalidation tracker. It is
   * package-private rather than private, so other classes in app.db can read it.
   */
  final AWRoomDatabase_Impl __db;
  
  /**
   * Binds each AssetAccount into an insert statement. The insert SQL and its conflict handling are
   * defined in AssetAccountInsertAdapter, not here.
   */
  private final EntityInsertionAdapter<AssetAccount> __insertionAdapterOfAssetAccount;
  
  /**
   * Shared statement executed by deleteAll. The constructor assigns it a
   * DeleteAssetAccountsTableStatement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  
  /**
   * Shared statement executed by clearAll. The constructor assigns it a
   * DeleteAllAssetAccountsStatement, so read the constructor before assuming which SQL each field
   * runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;
  
  /**
   * Every helper receives the same database handle as this object. Their statements therefore run
   * on the same database and inside the transactions that the methods below open around them.
   */
  public AssetAccountDaoImpl(AWRoomDatabase_Impl __db) {
    this.__db = __db;
    this.__insertionAdapterOfAssetAccount = new AssetAccountInsertAdapter(__db);
    // The pairing crosses the names: the ClearAll field gets DeleteAllAssetAccountsStatement, and
    // the DeleteAll field on the next line gets DeleteAssetAccountsTableStatement.
    this.__preparedStmtOfClearAll = new DeleteAllAssetAccountsStatement(__db);
    this.__preparedStmtOfDeleteAll = new DeleteAssetAccountsTableStatement(__db);
  }

  /**
   * Inserts the whole list inside one transaction, so either every row the adapter writes is
   * committed or none is. An empty list inserts nothing and commits an empty transaction. After
   * the commit, Room's invalidation tracker sees the write to the table, and the LiveData queries
   * below reload.
   */
  @Override
  public void insertAssetAccounts(final ArrayList<AssetAccount> assetAccounts) {
    // This is Room's guard against calling a blocking write from inside a suspending (coroutine)
    // transaction. It throws in that case, before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped, and endTransaction rolls back even
      // the rows already inserted. For example, with three accounts where the third insert fails,
      // the first two are undone as well.
      __insertionAdapterOfAssetAccount.insert(assetAccounts);
      __db.setTransactionSuccessful();
    } finally {
      // This runs in finally so the transaction is closed on both success and failure. Without it
      // the transaction would stay open on this connection and hold up other writers.
      __db.endTransaction();
    }
  }

  /**
   * Runs the shared delete statement once inside a transaction. executeUpdateDelete returns the
   * number of affected rows, but that count is discarded, so callers cannot tell whether any row
   * was removed.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens, so the finally block always has a
    // statement to release even if beginTransaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // If setTransactionSuccessful is not reached after this line, endTransaction rolls the
      // delete back and the table is left unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction, and inside finally, so a failing delete
      // still returns the statement to the helper for the next caller. If a release were skipped,
      // the helper's cached statement would stay marked in use, and later calls would have to
      // prepare fresh ones.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Uses the same transaction and acquire-then-release pattern as deleteAll, but executes the
   * statement held in __preparedStmtOfClearAll. Which rows it removes is decided by
   * DeleteAllAssetAccountsStatement.
   */
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the try block so that the finally block below always has a non-null
    // statement to release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is thrown away here too. Zero deleted rows and many deleted rows
      // look the same to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released last, after endTransaction, mirroring deleteAll. Keep this order if either method
      // is changed.
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  /**
   * Returns a LiveData over every row of the table. The query has no ORDER BY, so list order is
   * whatever SQLite yields. No query runs inside this method: it runs on Room's background
   * executor when the LiveData becomes active, and again after each write to ASSET_ACCOUNTS_TABLE
   * while it is observed.
   */
  @Override
  public LiveData<List<AssetAccount>> getAllAssetAccounts() {
    // SELECT * reads every column, and the mapping below then looks up each column by name. A
    // column added to the table but not read below is simply ignored.
    final String _sql = "SELECT * FROM ASSET_ACCOUNTS_TABLE";
    // Pooled query object with zero bind arguments. It has to outlive this method because the
    // callable below re-executes it on every reload.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array is what the tracker watches, so writes to other tables never trigger a
    // reload. The false flag means each call of the callable is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ASSET_ACCOUNTS_TABLE"}, false, new Callable<List<AssetAccount>>() {
      @Override
      public List<AssetAccount> call() throws Exception {
        // maybeCopy is false, so the cursor is read directly instead of first being copied into
        // memory. No cancellation signal is passed, so the query always runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once, by name, before the loop. getColumnIndexOrThrow
          // throws if a column is missing, so a renamed or dropped column makes the reload fail
          // instead of quietly filling the wrong property.
          final int _cursorIndexOfAssetAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_account_id");
          final int _cursorIndexOfAccountNo = CursorUtil.getColumnIndexOrThrow(_cursor, "account_no");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfHIPPA = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hippa");
          final int _cursorIndexOfCollidingPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "colliding_period");
          final int _cursorIndexOfDataAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfForwarding = CursorUtil.getColumnIndexOrThrow(_cursor, "forwarding");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTakenByCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_by_customer");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfLastCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "last_customer");
          final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
          final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "area_code");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
          final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_status");
          final int _cursorIndexOfDSEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ds_enabled");
          final int _cursorIndexOfCallRecordEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_call_record_enabled");
          final int _cursorIndexOfIsSuperAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "is_super_account");
          final int _cursorIndexOfIsContactMethodMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contact_method_migrated");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
          final int _cursorIndexOfIsNotAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_not_available");
          final int _cursorIndexOfBusinessAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_account_id");
          final int _cursorIndexOfIsAssetActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_asset_active");
          final int _cursorIndexOfBusinessName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
          // The isSelected column is matched exactly as spelled, in camelCase unlike the other
          // snake_case names. Any change to the column name must keep this string in step.
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          // getCount only pre-sizes the list. Rows are still appended one at a time in the loop.
          // An empty table produces an empty list, never null.
          final List<AssetAccount> _result = new ArrayList<AssetAccount>(_cursor.getCount());
          // The cursor starts before the first row, so the first moveToNext lands on row 0. The
          // loop ends when moveToNext returns false after the last row.
          while(_cursor.moveToNext()) {
            final AssetAccount _item;
            _item = new AssetAccount();
            final String _tmpAssetAccountId;
            // String columns are checked with isNull first, so SQL NULL maps explicitly to Java
            // null. The same pattern repeats for every text column below.
            if (_cursor.isNull(_cursorIndexOfAssetAccountId)) {
              _tmpAssetAccountId = null;
            } else {
              _tmpAssetAccountId = _cursor.getString(_cursorIndexOfAssetAccountId);
            }
            _item.setAssetAccountId(_tmpAssetAccountId);
            final String _tmpAccountNo;
            if (_cursor.isNull(_cursorIndexOfAccountNo)) {
              _tmpAccountNo = null;
            } else {
              _tmpAccountNo = _cursor.getString(_cursorIndexOfAccountNo);
            }
            _item.setAccountNo(_tmpAccountNo);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
            final boolean _tmpPrimary;
            final int _tmp;
            // Flag columns have no null check. The int is compared with zero, so 0 gives false and
            // any other stored value, such as 1, 2 or -1, gives true.
            _tmp = _cursor.getInt(_cursorIndexOfPrimary);
            _tmpPrimary = _tmp != 0;
            _item.setPrimary(_tmpPrimary);
            final boolean _tmpIsActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_1 != 0;
            // IsActive is assigned directly as a field, while every other property here goes
            // through a setter. Any logic placed in an IsActive setter would therefore not run for
            // values loaded by this method.
            _item.IsActive = _tmpIsActive;
            final boolean _tmpHIPPA;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHIPPA);
            _tmpHIPPA = _tmp_2 != 0;
            _item.setHIPPA(_tmpHIPPA);
            final String _tmpCollidingPeriod;
            if (_cursor.isNull(_cursorIndexOfCollidingPeriod)) {
              _tmpCollidingPeriod = null;
            } else {
              _tmpCollidingPeriod = _cursor.getString(_cursorIndexOfCollidingPeriod);
            }
            _item.setCollidingPeriod(_tmpCollidingPeriod);
            final String _tmpDataAdded;
            if (_cursor.isNull(_cursorIndexOfDataAdded)) {
              _tmpDataAdded = null;
            } else {
              _tmpDataAdded = _cursor.getString(_cursorIndexOfDataAdded);
            }
            // The date_added column feeds setDataAdded unchanged, as a string. No date parsing or
            // time-zone handling happens while reading.
            _item.setDataAdded(_tmpDataAdded);
            final String _tmpForwarding;
            if (_cursor.isNull(_cursorIndexOfForwarding)) {
              _tmpForwarding = null;
            } else {
              _tmpForwarding = _cursor.getString(_cursorIndexOfForwarding);
            }
            _item.setForwarding(_tmpForwarding);
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmpStatus);
            final String _tmpTakenByCustomer;
            if (_cursor.isNull(_cursorIndexOfTakenByCustomer)) {
              _tmpTakenByCustomer = null;
            } else {
              _tmpTakenByCustomer = _cursor.getString(_cursorIndexOfTakenByCustomer);
            }
            _item.setTakenByCustomer(_tmpTakenByCustomer);
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            _item.setCountryCode(_tmpCountryCode);
            final String _tmpLastCustomer;
            if (_cursor.isNull(_cursorIndexOfLastCustomer)) {
              _tmpLastCustomer = null;
            } else {
              _tmpLastCustomer = _cursor.getString(_cursorIndexOfLastCustomer);
            }
            _item.setLastCustomer(_tmpLastCustomer);
            final String _tmpCarrier;
            if (_cursor.isNull(_cursorIndexOfCarrier)) {
              _tmpCarrier = null;
            } else {
              _tmpCarrier = _cursor.getString(_cursorIndexOfCarrier);
            }
            _item.setCarrier(_tmpCarrier);
            final String _tmpAreaCode;
            if (_cursor.isNull(_cursorIndexOfAreaCode)) {
              _tmpAreaCode = null;
            } else {
              _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
            }
            _item.setAreaCode(_tmpAreaCode);
            final boolean _tmpIsDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_3 != 0;
            // is_deleted is only copied into the object. This query does not filter on it, so rows
            // flagged as deleted are still included in the list.
            _item.setDeleted(_tmpIsDeleted);
            final String _tmpCost;
            if (_cursor.isNull(_cursorIndexOfCost)) {
              _tmpCost = null;
            } else {
              _tmpCost = _cursor.getString(_cursorIndexOfCost);
            }
            _item.setCost(_tmpCost);
            final String _tmpCustomStatus;
            if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
              _tmpCustomStatus = null;
            } else {
              _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            }
            _item.setCustomStatus(_tmpCustomStatus);
            final boolean _tmpDSEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDSEnabled);
            _tmpDSEnabled = _tmp_4 != 0;
            _item.setDSEnabled(_tmpDSEnabled);
            final boolean _tmpCallRecordEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCallRecordEnabled);
            _tmpCallRecordEnabled = _tmp_5 != 0;
            _item.setCallRecordEnabled(_tmpCallRecordEnabled);
            final boolean _tmpIsSuperAccount;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsSuperAccount);
            _tmpIsSuperAccount = _tmp_6 != 0;
            _item.setSuperAccount(_tmpIsSuperAccount);
            final boolean _tmpIsContactMethodMigrated;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsContactMethodMigrated);
            _tmpIsContactMethodMigrated = _tmp_7 != 0;
            _item.setContactMethodMigrated(_tmpIsContactMethodMigrated);
            final String _tmpTimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmpTimeZoneId = null;
            } else {
              _tmpTimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            _item.setTimeZoneId(_tmpTimeZoneId);
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            _item.setTimeZone(_tmpTimeZone);
            final boolean _tmpIsNotAvailable;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsNotAvailable);
            _tmpIsNotAvailable = _tmp_8 != 0;
            _item.setNotAvailable(_tmpIsNotAvailable);
            final String _tmpBusinessAccountId;
            if (_cursor.isNull(_cursorIndexOfBusinessAccountId)) {
              _tmpBusinessAccountId = null;
            } else {
              _tmpBusinessAccountId = _cursor.getString(_cursorIndexOfBusinessAccountId);
            }
            _item.setBusinessAccountId(_tmpBusinessAccountId);
            final boolean _tmpIsAssetActive;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsAssetActive);
            _tmpIsAssetActive = _tmp_9 != 0;
            _item.setAssetActive(_tmpIsAssetActive);
            final String _tmpBusinessName;
            if (_cursor.isNull(_cursorIndexOfBusinessName)) {
              _tmpBusinessName = null;
            } else {
              _tmpBusinessName = _cursor.getString(_cursorIndexOfBusinessName);
            }
            _item.setBusinessName(_tmpBusinessName);
            final boolean _tmpIsSelected;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp_10 != 0;
            _item.setSelected(_tmpIsSelected);
            _result.add(_item);
          }
          // By the time the list is returned, every row has been mapped into a new AssetAccount
          // instance. Each reload therefore hands observers a fresh list, not an updated one.
          return _result;
        } finally {
          // Closes the cursor on every path, including when a column lookup throws, so no cursor
          // window is left open between reloads.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query only when the callable is garbage collected. The same
        // statement is re-executed on every invalidation, so releasing it at the end of call would
        // leave later reloads running a query that has already been returned to the pool.
        _statement.release();
      }
    });
  }

  /**
   * Same observable shape and row mapping as getAllAssetAccounts, limited to rows whose
   * is_asset_active value equals exactly 1.
   */
  @Override
  public LiveData<List<AssetAccount>> getActiveAssetAccounts() {
    // The filter compares against 1, while the mapper below treats any non-zero value as true. A
    // row with is_asset_active = 2 would therefore map as active but is never selected. A NULL
    // value is never selected, because NULL = 1 is not true.
    final String _sql = "SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE is_asset_active = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This still watches the whole table, so writing any row, including an inactive one, re-runs
    // this query and emits a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ASSET_ACCOUNTS_TABLE"}, false, new Callable<List<AssetAccount>>() {
      @Override
      public List<AssetAccount> call() throws Exception {
        // Each emission reads a new cursor over the current table contents, with no rows carried
        // over from an earlier emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAssetAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_account_id");
          final int _cursorIndexOfAccountNo = CursorUtil.getColumnIndexOrThrow(_cursor, "account_no");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfHIPPA = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hippa");
          final int _cursorIndexOfCollidingPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "colliding_period");
          final int _cursorIndexOfDataAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfForwarding = CursorUtil.getColumnIndexOrThrow(_cursor, "forwarding");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTakenByCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_by_customer");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfLastCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "last_customer");
          final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
          final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "area_code");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
          final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_status");
          final int _cursorIndexOfDSEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ds_enabled");
          final int _cursorIndexOfCallRecordEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_call_record_enabled");
          final int _cursorIndexOfIsSuperAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "is_super_account");
          final int _cursorIndexOfIsContactMethodMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contact_method_migrated");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
          final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
          final int _cursorIndexOfIsNotAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_not_available");
          final int _cursorIndexOfBusinessAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_account_id");
          final int _cursorIndexOfIsAssetActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_asset_active");
          final int _cursorIndexOfBusinessName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          // Sized from the number of filtered rows, not the total table size.
          final List<AssetAccount> _result = new ArrayList<AssetAccount>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AssetAccount _item;
            _item = new AssetAccount();
            final String _tmpAssetAccountId;
            if (_cursor.isNull(_cursorIndexOfAssetAccountId)) {
              _tmpAssetAccountId = null;
            } else {
              _tmpAssetAccountId = _cursor.getString(_cursorIndexOfAssetAccountId);
            }
            _item.setAssetAccountId(_tmpAssetAccountId);
            final String _tmpAccountNo;
            if (_cursor.isNull(_cursorIndexOfAccountNo)) {
              _tmpAccountNo = null;
            } else {
              _tmpAccountNo = _cursor.getString(_cursorIndexOfAccountNo);
            }
            _item.setAccountNo(_tmpAccountNo);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
            final boolean _tmpPrimary;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPrimary);
            _tmpPrimary = _tmp != 0;
            _item.setPrimary(_tmpPrimary);
            final boolean _tmpIsActive;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp_1 != 0;
            // This is the same direct field write as in getAllAssetAccounts. The three mappings in
            // this class are separate copies, so a change to AssetAccount must be made in all of
            // them.
            _item.IsActive = _tmpIsActive;
            final boolean _tmpHIPPA;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHIPPA);
            _tmpHIPPA = _tmp_2 != 0;
            _item.setHIPPA(_tmpHIPPA);
            final String _tmpCollidingPeriod;
            if (_cursor.isNull(_cursorIndexOfCollidingPeriod)) {
              _tmpCollidingPeriod = null;
            } else {
              _tmpCollidingPeriod = _cursor.getString(_cursorIndexOfCollidingPeriod);
            }
            _item.setCollidingPeriod(_tmpCollidingPeriod);
            final String _tmpDataAdded;
            if (_cursor.isNull(_cursorIndexOfDataAdded)) {
              _tmpDataAdded = null;
            } else {
              _tmpDataAdded = _cursor.getString(_cursorIndexOfDataAdded);
            }
            _item.setDataAdded(_tmpDataAdded);
            final String _tmpForwarding;
            if (_cursor.isNull(_cursorIndexOfForwarding)) {
              _tmpForwarding = null;
            } else {
              _tmpForwarding = _cursor.getString(_cursorIndexOfForwarding);
            }
            _item.setForwarding(_tmpForwarding);
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmpStatus);
            final String _tmpTakenByCustomer;
            if (_cursor.isNull(_cursorIndexOfTakenByCustomer)) {
              _tmpTakenByCustomer = null;
            } else {
              _tmpTakenByCustomer = _cursor.getString(_cursorIndexOfTakenByCustomer);
            }
            _item.setTakenByCustomer(_tmpTakenByCustomer);
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            _item.setCountryCode(_tmpCountryCode);
            final String _tmpLastCustomer;
            if (_cursor.isNull(_cursorIndexOfLastCustomer)) {
              _tmpLastCustomer = null;
            } else {
              _tmpLastCustomer = _cursor.getString(_cursorIndexOfLastCustomer);
            }
            _item.setLastCustomer(_tmpLastCustomer);
            final String _tmpCarrier;
            if (_cursor.isNull(_cursorIndexOfCarrier)) {
              _tmpCarrier = null;
            } else {
              _tmpCarrier = _cursor.getString(_cursorIndexOfCarrier);
            }
            _item.setCarrier(_tmpCarrier);
            final String _tmpAreaCode;
            if (_cursor.isNull(_cursorIndexOfAreaCode)) {
              _tmpAreaCode = null;
            } else {
              _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
            }
            _item.setAreaCode(_tmpAreaCode);
            final boolean _tmpIsDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_3 != 0;
            _item.setDeleted(_tmpIsDeleted);
            final String _tmpCost;
            if (_cursor.isNull(_cursorIndexOfCost)) {
              _tmpCost = null;
            } else {
              _tmpCost = _cursor.getString(_cursorIndexOfCost);
            }
            _item.setCost(_tmpCost);
            final String _tmpCustomStatus;
            if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
              _tmpCustomStatus = null;
            } else {
              _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            }
            _item.setCustomStatus(_tmpCustomStatus);
            final boolean _tmpDSEnabled;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDSEnabled);
            _tmpDSEnabled = _tmp_4 != 0;
            _item.setDSEnabled(_tmpDSEnabled);
            final boolean _tmpCallRecordEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfCallRecordEnabled);
            _tmpCallRecordEnabled = _tmp_5 != 0;
            _item.setCallRecordEnabled(_tmpCallRecordEnabled);
            final boolean _tmpIsSuperAccount;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsSuperAccount);
            _tmpIsSuperAccount = _tmp_6 != 0;
            _item.setSuperAccount(_tmpIsSuperAccount);
            final boolean _tmpIsContactMethodMigrated;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsContactMethodMigrated);
            _tmpIsContactMethodMigrated = _tmp_7 != 0;
            _item.setContactMethodMigrated(_tmpIsContactMethodMigrated);
            final String _tmpTimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmpTimeZoneId = null;
            } else {
              _tmpTimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            _item.setTimeZoneId(_tmpTimeZoneId);
            final String _tmpTimeZone;
            if (_cursor.isNull(_cursorIndexOfTimeZone)) {
              _tmpTimeZone = null;
            } else {
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
            }
            _item.setTimeZone(_tmpTimeZone);
            final boolean _tmpIsNotAvailable;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsNotAvailable);
            _tmpIsNotAvailable = _tmp_8 != 0;
            _item.setNotAvailable(_tmpIsNotAvailable);
            final String _tmpBusinessAccountId;
            if (_cursor.isNull(_cursorIndexOfBusinessAccountId)) {
              _tmpBusinessAccountId = null;
            } else {
              _tmpBusinessAccountId = _cursor.getString(_cursorIndexOfBusinessAccountId);
            }
            _item.setBusinessAccountId(_tmpBusinessAccountId);
            final boolean _tmpIsAssetActive;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsAssetActive);
            _tmpIsAssetActive = _tmp_9 != 0;
            // Given the WHERE clause, every row that reaches this point has is_asset_active = 1,
            // so this setter always receives true here.
            _item.setAssetActive(_tmpIsAssetActive);
            final String _tmpBusinessName;
            if (_cursor.isNull(_cursorIndexOfBusinessName)) {
              _tmpBusinessName = null;
            } else {
              _tmpBusinessName = _cursor.getString(_cursorIndexOfBusinessName);
            }
            _item.setBusinessName(_tmpBusinessName);
            final boolean _tmpIsSelected;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp_10 != 0;
            _item.setSelected(_tmpIsSelected);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed on every path. The pooled query is not released here, so it stays reusable by
          // the next reload.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in getAllAssetAccounts, the pooled query lives as long as the callable, because every
        // reload re-executes it.
        _statement.release();
      }
    });
  }

  /**
   * Returns a raw LiveData, so callers get no compile-time element type. Its rows are the active
   * accounts whose title differs from the argument, sorted by title in descending order.
   */
  @Override
  public LiveData getOtherAssetAccounts(final String pAccountTitle) {
    // title!=? drops the matching title and also any row whose title is NULL, because comparing
    // with NULL yields NULL, not true. Descending order puts a title such as Zeta before Alpha.
    final String _sql = "SELECT * FROM ASSET_ACCOUNTS_TABLE where title!=? AND is_asset_active = 1 ORDER BY title DESC";
    // One bind slot. The statement is handed to the callable instead of being released here,
    // because each reload runs it again with the same bound title.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The excluded title is bound as a parameter (the repository passes "All Accounts").
    _statement.bindString(_argIndex, pAccountTitle);
    // Unlike the two LiveData methods above, the row mapping and the handling of the pooled query
    // are left to AssetAccountQueryCallable, which also receives this DAO.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ASSET_ACCOUNTS_TABLE"}, false, new AssetAccountQueryCallable(this, _statement));
  }

  /**
   * Blocking one-shot read of every row on the caller's thread, returned as a mutable ArrayList.
   * Unlike getAllAssetAccounts, the result does not follow later writes to the table.
   */
  @Override
  public ArrayList<AssetAccount> getAssetAccountsList() {
    final String _sql = "SELECT * FROM ASSET_ACCOUNTS_TABLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs before the query is executed, so a call from inside a suspending transaction fails
    // without opening a cursor.
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread. Room rejects this query on the main thread unless the database
    // was built to allow main-thread queries.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, and the finally block below still closes the cursor and
      // releases the query.
      final int _cursorIndexOfAssetAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_account_id");
      final int _cursorIndexOfAccountNo = CursorUtil.getColumnIndexOrThrow(_cursor, "account_no");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfHIPPA = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hippa");
      final int _cursorIndexOfCollidingPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "colliding_period");
      final int _cursorIndexOfDataAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfForwarding = CursorUtil.getColumnIndexOrThrow(_cursor, "forwarding");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTakenByCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "taken_by_customer");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfLastCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "last_customer");
      final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
      final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "area_code");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final int _cursorIndexOfCost = CursorUtil.getColumnIndexOrThrow(_cursor, "cost");
      final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_status");
      final int _cursorIndexOfDSEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_ds_enabled");
      final int _cursorIndexOfCallRecordEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_call_record_enabled");
      final int _cursorIndexOfIsSuperAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "is_super_account");
      final int _cursorIndexOfIsContactMethodMigrated = CursorUtil.getColumnIndexOrThrow(_cursor, "is_contact_method_migrated");
      final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone_id");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
      final int _cursorIndexOfIsNotAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_not_available");
      final int _cursorIndexOfBusinessAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "business_account_id");
      final int _cursorIndexOfIsAssetActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_asset_active");
      final int _cursorIndexOfBusinessName = CursorUtil.getColumnIndexOrThrow(_cursor, "business_name");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      // The declared type is ArrayList rather than List, to match this method's return type. An
      // empty table still yields an empty list.
      final ArrayList<AssetAccount> _result = new ArrayList<AssetAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AssetAccount _item;
        _item = new AssetAccount();
        final String _tmpAssetAccountId;
        if (_cursor.isNull(_cursorIndexOfAssetAccountId)) {
          _tmpAssetAccountId = null;
        } else {
          _tmpAssetAccountId = _cursor.getString(_cursorIndexOfAssetAccountId);
        }
        _item.setAssetAccountId(_tmpAssetAccountId);
        final String _tmpAccountNo;
        if (_cursor.isNull(_cursorIndexOfAccountNo)) {
          _tmpAccountNo = null;
        } else {
          _tmpAccountNo = _cursor.getString(_cursorIndexOfAccountNo);
        }
        _item.setAccountNo(_tmpAccountNo);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final boolean _tmpPrimary;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPrimary);
        _tmpPrimary = _tmp != 0;
        _item.setPrimary(_tmpPrimary);
        final boolean _tmpIsActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = _tmp_1 != 0;
        // This is the third copy of the direct IsActive field write. Keep all three mappings
        // identical when AssetAccount gains or loses a column.
        _item.IsActive = _tmpIsActive;
        final boolean _tmpHIPPA;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHIPPA);
        _tmpHIPPA = _tmp_2 != 0;
        _item.setHIPPA(_tmpHIPPA);
        final String _tmpCollidingPeriod;
        if (_cursor.isNull(_cursorIndexOfCollidingPeriod)) {
          _tmpCollidingPeriod = null;
        } else {
          _tmpCollidingPeriod = _cursor.getString(_cursorIndexOfCollidingPeriod);
        }
        _item.setCollidingPeriod(_tmpCollidingPeriod);
        final String _tmpDataAdded;
        if (_cursor.isNull(_cursorIndexOfDataAdded)) {
          _tmpDataAdded = null;
        } else {
          _tmpDataAdded = _cursor.getString(_cursorIndexOfDataAdded);
        }
        _item.setDataAdded(_tmpDataAdded);
        final String _tmpForwarding;
        if (_cursor.isNull(_cursorIndexOfForwarding)) {
          _tmpForwarding = null;
        } else {
          _tmpForwarding = _cursor.getString(_cursorIndexOfForwarding);
        }
        _item.setForwarding(_tmpForwarding);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final String _tmpTakenByCustomer;
        if (_cursor.isNull(_cursorIndexOfTakenByCustomer)) {
          _tmpTakenByCustomer = null;
        } else {
          _tmpTakenByCustomer = _cursor.getString(_cursorIndexOfTakenByCustomer);
        }
        _item.setTakenByCustomer(_tmpTakenByCustomer);
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpLastCustomer;
        if (_cursor.isNull(_cursorIndexOfLastCustomer)) {
          _tmpLastCustomer = null;
        } else {
          _tmpLastCustomer = _cursor.getString(_cursorIndexOfLastCustomer);
        }
        _item.setLastCustomer(_tmpLastCustomer);
        final String _tmpCarrier;
        if (_cursor.isNull(_cursorIndexOfCarrier)) {
          _tmpCarrier = null;
        } else {
          _tmpCarrier = _cursor.getString(_cursorIndexOfCarrier);
        }
        _item.setCarrier(_tmpCarrier);
        final String _tmpAreaCode;
        if (_cursor.isNull(_cursorIndexOfAreaCode)) {
          _tmpAreaCode = null;
        } else {
          _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
        }
        _item.setAreaCode(_tmpAreaCode);
        final boolean _tmpIsDeleted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_3 != 0;
        _item.setDeleted(_tmpIsDeleted);
        final String _tmpCost;
        if (_cursor.isNull(_cursorIndexOfCost)) {
          _tmpCost = null;
        } else {
          _tmpCost = _cursor.getString(_cursorIndexOfCost);
        }
        _item.setCost(_tmpCost);
        final String _tmpCustomStatus;
        if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
          _tmpCustomStatus = null;
        } else {
          _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
        }
        _item.setCustomStatus(_tmpCustomStatus);
        final boolean _tmpDSEnabled;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDSEnabled);
        _tmpDSEnabled = _tmp_4 != 0;
        _item.setDSEnabled(_tmpDSEnabled);
        final boolean _tmpCallRecordEnabled;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfCallRecordEnabled);
        _tmpCallRecordEnabled = _tmp_5 != 0;
        _item.setCallRecordEnabled(_tmpCallRecordEnabled);
        final boolean _tmpIsSuperAccount;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsSuperAccount);
        _tmpIsSuperAccount = _tmp_6 != 0;
        _item.setSuperAccount(_tmpIsSuperAccount);
        final boolean _tmpIsContactMethodMigrated;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsContactMethodMigrated);
        _tmpIsContactMethodMigrated = _tmp_7 != 0;
        _item.setContactMethodMigrated(_tmpIsContactMethodMigrated);
        final String _tmpTimeZoneId;
        if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
          _tmpTimeZoneId = null;
        } else {
          _tmpTimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
        }
        _item.setTimeZoneId(_tmpTimeZoneId);
        final String _tmpTimeZone;
        if (_cursor.isNull(_cursorIndexOfTimeZone)) {
          _tmpTimeZone = null;
        } else {
          _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        }
        _item.setTimeZone(_tmpTimeZone);
        final boolean _tmpIsNotAvailable;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsNotAvailable);
        _tmpIsNotAvailable = _tmp_8 != 0;
        _item.setNotAvailable(_tmpIsNotAvailable);
        final String _tmpBusinessAccountId;
        if (_cursor.isNull(_cursorIndexOfBusinessAccountId)) {
          _tmpBusinessAccountId = null;
        } else {
          _tmpBusinessAccountId = _cursor.getString(_cursorIndexOfBusinessAccountId);
        }
        _item.setBusinessAccountId(_tmpBusinessAccountId);
        final boolean _tmpIsAssetActive;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsAssetActive);
        _tmpIsAssetActive = _tmp_9 != 0;
        _item.setAssetActive(_tmpIsAssetActive);
        final String _tmpBusinessName;
        if (_cursor.isNull(_cursorIndexOfBusinessName)) {
          _tmpBusinessName = null;
        } else {
          _tmpBusinessName = _cursor.getString(_cursorIndexOfBusinessName);
        }
        _item.setBusinessName(_tmpBusinessName);
        final boolean _tmpIsSelected;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_10 != 0;
        _item.setSelected(_tmpIsSelected);
        // Rows are appended in cursor order. With no ORDER BY in the query, callers should not
        // depend on that order.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled query are released here because nothing runs this statement
      // again after the method returns. This is the difference from the LiveData methods, which
      // release in finalize.
      _statement.release();
    }
  }

  /**
   * Answers with a single boolean telling whether any row matches. No row at all gives false.
   */
  @Override
  public boolean hasAccountNumber(final String accountNumber) {
    // LIKE treats % and _ in the argument as wildcards and, in SQLite, ignores ASCII letter case
    // by default. For example, 12% matches any account_no starting with 12, and ab1 matches AB1.
    // An argument with neither wildcard matches only account numbers equal to it apart from ASCII
    // case.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM ASSET_ACCOUNTS_TABLE WHERE account_no LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The number is bound to the single slot, so quote characters in it cannot change the SQL
    // text. Only the LIKE wildcards still act on matching.
    _statement.bindString(_argIndex, accountNumber);
    // This guard runs only after the argument is bound, but still before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // Reads the single existence result (0 or 1) as an int flag
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 is the EXISTS value, the only column this query returns.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally because this statement is single-use. Both a normal return and a
      // thrown exception give the pooled query back for reuse.
      _statement.release();
    }
  }
}
