/*
 * Maps a RoleJDONew onto one row of role_table for Room's insert machinery. Room compiles
 * createQuery's SQL once and calls bind for each entity before running it. The nine column names
 * and the nine one-based parameter indexes follow the same order. Any schema change has to update
 * both, or values land in the wrong columns.
 */
package app.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsanix.anywhereworks.object.RoleJDONew;

final class RoleInsertAdapter extends EntityInsertionAdapter<RoleJDONew> {
    public RoleInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE overwrites an existing row that clashes on a key column instead of aborting
        // the insert.
        return "INSERT OR REPLACE INTO `role_table` (`roleId`,`createdAt`,`modifiedAt`,`userId`,`type`,`typeId`,`role`,`customPrivileges`,`status`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, RoleJDONew value) {
        // A missing id is stored as SQL NULL rather than skipped.
        if (value.getId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1,  value.getId());
        }
        // The two timestamps are bound as integers with no null branch, unlike the string columns.
        // Index 2 is createdAt and index 3 is modifiedAt.
        stmt.bindLong(2,  value.getCreatedAt());
        stmt.bindLong(3,  value.getModifiedAt());
        if (value.getUserId() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4,  value.getUserId());
        }
        if (value.getType() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5,  value.getType());
        }
        if (value.getTypeId() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6,  value.getTypeId());
        }
        if (value.getRole() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7,  value.getRole());
        }
        // customPrivileges is stored as a single string in column 8.
        if (value.getCustomPrivileges() == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8,  value.getCustomPrivileges());
        }
        if (value.getStatus() == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9,  value.getStatus());
        }
    }
}
