/*
 * Writes each given sale record as formatted text to a file under external storage. It then stamps
 * the record with the run's time and updates it through the service's DAO.
 */
package app.barista.async

import android.os.Environment
import com.orhanobut.logger.Logger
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
        val now = org.threeten.bp.LocalDateTime.now()
        val unix = now.atZone(org.threeten.bp.ZoneId.systemDefault()).toInstant().epochSecond

        val rootDir = File(Environment.getExternalStorageDirectory(), "SalesReport")
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }

        // The file is named after the epoch second of the run, and append mode means two runs
        // within one second add to the same file.
        val output = File(rootDir, String.format("%d.text", unix))
        val writer = FileWriter(output, true)
        try {
            records.forEach {
                writer.append(service.salesReport.formatter.format(it))
                // Flushing before the stamp and update means a record is marked only after its
                // text reaches the file.
                writer.flush()
                it.outputtedOn = now
                service.saleRecordDao.update(it)
            }
        } catch (e: IOException) {
            // An IOException ends the loop, so records already handled keep their stamp and later
            // ones stay unmarked.
            Logger.t("PAYMENT_SERVICE").e(e, "sales report")
        } finally {
            writer.close()
        }
    }
}
