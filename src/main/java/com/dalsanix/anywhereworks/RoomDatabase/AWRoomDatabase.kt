/*
 * Builds one shared Room database at schema version 2 with AssetAccount and RoleJDONew tables, and
 * exposes their DAOs. The companion's getDatabase passes the call to InstanceProvider.
 * InstanceProvider uses double-checked locking and reads and writes the volatile instance field
 * only through getInstance and setInstance. The single registered migration upgrades version 1
 * stores by adding a time_zone column.
 */
package com.dalsanix.anywhereworks.RoomDatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import app.db.AssetAccountDao
import app.db.RoleDao

@Database(
    entities = [AssetAccount::class, RoleJDONew::class],
    version = 2
)
abstract class AWRoomDatabase : RoomDatabase() {
    abstract fun roleDao(): RoleDao
    abstract fun assetAccountDao(): AssetAccountDao

    object InstanceProvider {
        fun getDatabase(pContext: Context): AWRoomDatabase {
            if (getInstance() == null) {
                // The lock is taken on the AssetAccount class object. The second null check inside
                // it stops two threads that both passed the first check from each building a
                // database.
                synchronized(AssetAccount::class.java) {
                    if (getInstance() == null) {
                        setInstance(
                            Room.databaseBuilder(
                                pContext,
                                AWRoomDatabase::class.java,
                                "com.sampleRoom.db"
                            ).addMigrations(getMigration())
                                .build()
                        )
                    }
                }
            }
            return getInstance()!!
        }
    }

    companion object {
        /**
         * Volatile makes the instance written by the building thread visible to threads doing the
         * unlocked first check.
         */
        @Volatile
        private var instance: AWRoomDatabase? = null
        private val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The added column is nullable TEXT with no default, so rows carried over from
                // version 1 read back null for time_zone.
                database.execSQL("ALTER TABLE asset_accounts_table ADD COLUMN time_zone TEXT")
            }
        }

        fun getDatabase(pContext: Context): AWRoomDatabase = InstanceProvider.getDatabase(pContext)

        fun getInstance(): AWRoomDatabase? {
            return instance
        }

        fun setInstance(aNewInstance: AWRoomDatabase?) {
            instance = aNewInstance
        }

        fun getMigration(): Migration {
            return migration1To2
        }
    }
}
