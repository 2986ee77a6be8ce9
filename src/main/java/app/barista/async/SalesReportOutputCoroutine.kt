package app.barista.async

import android.os.Environment
import com.fenletor.gobarista.payment_service.room.SaleRecord
import com.fenletor.gobarista.service.PaymentService
import java.io.File
import java.io.FileWriter
import java.io.IOException

class SalesReportOutputCoroutine(
    private val service: PaymentService,
    private val records: Array<SaleRecord>
) {

    suspend fun invokeSuspend() {
        val zonedDateTime = g.c.a.h_2.d()
        val unix = zonedDateTime.a(g.c.a.t.d()).toInstant().c()

        val rootDir = File(Environment.getExternalStorageDirectory(), "SalesReport")
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }

        // Name comes from the timestamp, e.g. "1700000000.text"; append mode extends an existing
        // file.
        val output = File(rootDir, String.format("%d.text", unix))
        val writer = FileWriter(output, true)
        try {
            // Each record is written and flushed before being marked reported, so a failed write
            // leaves it and later records unmarked.
            records.forEach {
                writer.append(service.salesReport.formatter.format(it))
                writer.flush()
                it.reportedAt = zonedDateTime
                service.saleRecordDao.update(it)
            }
        } catch (e: IOException) {
            val logger = b.g.a.g_2.a
            logger.a("PAYMENT_SERVICE")
            logger.a(6, e, "sales report")
        } finally {
            writer.close()
        }
    }
}
