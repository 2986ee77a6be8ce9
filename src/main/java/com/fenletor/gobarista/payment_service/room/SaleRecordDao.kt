package com.fenletor.gobarista.payment_service.room

/** The sale records; Room's generated implementation is app.password.contract.SaleRecordDao. */
interface SaleRecordDao {
    fun insert(record: SaleRecord)

    fun update(record: SaleRecord)

    /** The records not yet in a sales report. */
    fun getAll(): Array<SaleRecord>
}
