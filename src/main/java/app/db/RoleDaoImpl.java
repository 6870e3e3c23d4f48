/*
 * Reads and writes role rows in ROLE_TABLE through one RoomDatabase held in __db. Writes run
 * inside explicit transactions, while the two lookups and the LiveData query each bind a pooled
 * RoomSQLiteQuery. Every read maps rows through readRole, so all of them share one column-to-field
 * mapping. The blocking calls first assert they are not inside a suspending Room transaction.
 */
package app.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsanix.anywhereworks.object.RoleJDONew;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for ROLE_TABLE, in the shape Room's compiler generates (as AssetAccountDaoImpl
 * does for the asset accounts).
 */
public final class RoleDaoImpl implements RoleDao {
  private final RoomDatabase __db;

  /**
   * Built once per DAO in the constructor; insert(roles) writes each list element with the
   * adapter's bound insert statement.
   */
  private final EntityInsertionAdapter<RoleJDONew> __insertionAdapterOfRoleJDONew;

  /**
   * Shared statements are pooled by Room: every acquire must be paired with a release, which the
   * delete methods do in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public RoleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoleJDONew = new RoleInsertAdapter(__db);
    this.__preparedStmtOfDeleteAll = new DeleteRolesTableStatement(__db);
    this.__preparedStmtOfClearAll = new DeleteAllRolesStatement(__db);
  }

  @Override
  public void insertRoles(final List<RoleJDONew> roles) {
    // Room throws here if the call runs inside a coroutine withTransaction block, where a blocking
    // transaction could deadlock.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so a failure partway (insert throws) skips
    // setTransactionSuccessful and endTransaction rolls every row back. An empty list commits
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRoleJDONew.insert(roles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction in finally, so the statement returns to the pool even when
      // the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<RoleJDONew>> getAllRoles() {
    final String _sql = "SELECT * FROM ROLE_TABLE";
    // The query is acquired once and reused by every re-run of the callable below, which is why it
    // is released only in finalize rather than after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The invalidation tracker re-runs the callable on each change to ROLE_TABLE while the
    // LiveData is observed; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ROLE_TABLE"}, false, new Callable<List<RoleJDONew>>() {
      @Override
      public List<RoleJDONew> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from getCount so the list never grows while rows are added; an empty table
          // yields an empty list, not null.
          final List<RoleJDONew> _result = new ArrayList<RoleJDONew>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readRole(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * True when some row matches: the user, the account type and id, and one of the two roles (all
   * compared with LIKE).
   */
  @Override
  public boolean hasRole(final String pUserId, final String pAccount, final String pAccountId,
      final String pOwner, final String pAdmin) {
    final String _sql = "SELECT * FROM ROLE_TABLE where userId Like ? AND type LIKE ? AND typeId LIKE ? AND + ( role LIKE ? or role LIKE? )";
    // Five parameters, bound by 1-based position in placeholder order: user, type, typeId, then
    // the two role values.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    _statement.bindString(1, pUserId);
    _statement.bindString(2, pAccount);
    _statement.bindString(3, pAccountId);
    _statement.bindString(4, pOwner);
    _statement.bindString(5, pAdmin);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only existence matters: true once a first row exists, and no column is read. With no
      // match, for example another user, the result is false.
      return _cursor.moveToFirst();
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RoleJDONew getRoleByUser(final String pUserId, final String pAccount) {
    final String _sql = "SELECT * FROM ROLE_TABLE WHERE userId LIKE ? AND type LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, pUserId);
    _statement.bindString(2, pAccount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Without ORDER BY, which of several matching rows is returned is not fixed; null means no
      // row matched.
      return _cursor.moveToFirst() ? readRole(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Maps the cursor's current row by column name; every role_table column is NOT NULL. */
  private static RoleJDONew readRole(Cursor _cursor) {
    // getColumnIndexOrThrow throws IllegalArgumentException if the result set lacks a named
    // column, so a schema mismatch fails loudly instead of leaving fields unset.
    final RoleJDONew _item = new RoleJDONew();
    _item.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "roleId")));
    _item.setCreatedAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt")));
    _item.setModifiedAt(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedAt")));
    _item.setUserId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "userId")));
    _item.setType(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
    _item.setTypeId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "typeId")));
    _item.setRole(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "role")));
    _item.setCustomPrivileges(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "customPrivileges")));
    _item.setStatus(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "status")));
    return _item;
  }
}
