/*
 * Room entity for the sale_records table. The two nested converter classes turn Status and
 * LocalDateTime into text columns and back, and Room must have them registered for these fields to
 * be stored.
 */
package com.fenletor.gobarista.payment_service.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import org.threeten.bp.LocalDateTime

/** One EFT sale sent to the terminal: what was asked, what came back and when it was reported. */
@Entity(tableName = "sale_records")
data class SaleRecord(
    @JvmField @PrimaryKey(autoGenerate = true) val id: Long,
    @JvmField @ColumnInfo(name = "order_no") val orderNo: String,
    @JvmField val request: String,
    @JvmField val response: String?,
    @JvmField val exception: String?,
    @JvmField val status: Status,
    @JvmField val createdAt: LocalDateTime,
    @JvmField var outputtedOn: LocalDateTime?
) {
    /**
     * Stored by constant name, so renaming a constant makes valueOf throw on older rows.
     */
    enum class Status { Approved, Declined, Failed }

    class SaleRecordStatusConverter {
        @TypeConverter
        fun fromStatus(status: Status?): String? = status?.name

        @TypeConverter
        fun toStatus(value: String?): Status? = value?.let { Status.valueOf(it) }
    }

    class SaleRecordDateConverter {
        /**
         * Stored as ISO-8601 text through toString and parse, which round-trips; null stays null
         * in both directions.
         */
        @TypeConverter
        fun fromDate(date: LocalDateTime?): String? = date?.toString()

        @TypeConverter
        fun toDate(value: String?): LocalDateTime? = value?.let { LocalDateTime.parse(it) }
    }
}
