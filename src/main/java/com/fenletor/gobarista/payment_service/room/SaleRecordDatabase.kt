/*
 * Room database of SaleRecord rows, with converters for its status and date columns. getInstance
 * hands out one shared instance, building it on first use.
 */
package com.fenletor.gobarista.payment_service.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [SaleRecord::class], version = 1, exportSchema = false)
@TypeConverters(SaleRecord.SaleRecordStatusConverter::class, SaleRecord.SaleRecordDateConverter::class)
abstract class SaleRecordDatabase : RoomDatabase() {

  abstract val saleRecordDao: SaleRecordDao

  companion object {
    private var INSTANCE: SaleRecordDatabase? = null

    fun getInstance(context: Context): SaleRecordDatabase {
      // The lock makes concurrent first calls build only one database. The application context is
      // used so the cached instance does not keep a shorter-lived context alive.
      synchronized(this) {
        var instance: SaleRecordDatabase? = INSTANCE

        if (instance == null) {
          instance = Room.databaseBuilder(context.applicationContext, SaleRecordDatabase::class.java, "sale_record_database")
              // Wipes and rebuilds instead of migrating if no Migration object.
              .fallbackToDestructiveMigration()
              .build()
          INSTANCE = instance
        }
        return instance!!
      }
    }
  }
}
