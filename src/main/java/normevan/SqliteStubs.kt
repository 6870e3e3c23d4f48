package normevan

import android.annotation.SuppressLint

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Stub SQL helpers: statement execution is unsupported and no transaction is ever reported as active.
 */
object SqliteStubs {
    /**
     * Every call throws, whatever the arguments.
     */
    @JvmStatic
    fun execSql(database: SupportSQLiteDatabase?, sql: String, @SuppressLint("ArrayReturn") bindArgs: Array<Any?>?): Unit {
        throw UnsupportedOperationException()
    }

    /**
     * Always false, so callers never see an open transaction.
     */
    @JvmStatic
    fun isTransactionActive(database: SupportSQLiteDatabase?): Boolean {
        return false
    }
}
