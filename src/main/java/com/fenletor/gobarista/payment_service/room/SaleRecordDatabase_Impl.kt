/*
 * Builds the Room database for sale records. The open helper comes from the configuration's
 * factory, with a RoomOpenHelper driving SaleRecordDatabaseOpenCallback as its callback. The DAO
 * is made on first use of saleRecordDao. The invalidation tracker watches only sale_records.
 * clearAllTables empties that table inside Room's transaction, then checkpoints and compacts the
 * file. opened must run once the database is open, so Room holds the handle and the tracker is set
 * up.
 */
package com.fenletor.gobarista.payment_service.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.password.contract.SaleRecordDatabaseOpenCallback

/** Room's implementation of [SaleRecordDatabase], as its annotation processor makes it. */
class SaleRecordDatabase_Impl : SaleRecordDatabase() {

    /**
     * Created on first access, then reused for the database's lifetime.
     */
    override val saleRecordDao: SaleRecordDao by lazy { app.password.contract.SaleRecordDao(this) }

    /**
     * The same string is passed as both hashes. The platform helper gets this database's name and
     * the RoomOpenHelper as its callback, so Room's create and open steps run through it.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val openHelper = RoomOpenHelper(
            config, SaleRecordDatabaseOpenCallback(this, 1),
            "52a6441bc9286e0fe24077e6c4e17228", "52a6441bc9286e0fe24077e6c4e17228"
        )
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openHelper)
            .build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), "sale_records")

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `sale_records`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // The checkpoint and VACUUM run after endTransaction because SQLite refuses VACUUM
            // inside a transaction. If the caller still holds an outer transaction, inTransaction
            // stays true and VACUUM is skipped.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) db.execSQL("VACUUM")
        }
    }

    /** The database is open: Room starts using it. */
    fun opened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    companion object {
        /** The callbacks given to the database builder, or null when none were. */
        @JvmStatic
        fun getCallbacks(database: SaleRecordDatabase_Impl): List<RoomDatabase.Callback>? = database.mCallbacks

        /**
         * Like getCallbacks, but an empty list stands for no callbacks instead of null.
         */
        @JvmStatic
        fun getCallbackList(database: SaleRecordDatabase_Impl): List<RoomDatabase.Callback> = database.mCallbacks.orEmpty()

        @JvmStatic
        fun getCallbackItems(database: SaleRecordDatabase_Impl): List<RoomDatabase.Callback> = database.mCallbacks.orEmpty()
    }
}
