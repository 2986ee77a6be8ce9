package app.barista.async

import app.order.json.MoshiAdapters
import app.webservice.WebServiceClient
import common.logging.core.Log2
import com.fenletor.gobarista.privetec.core.ProductDump
import com.fenletor.gobarista.model.Order
import com.fenletor.gobarista.webservice.UploadDoProductRequest
import kotlinx.coroutines.delay

class UploadDoProductResultJob(
    private val order: Order,
    private val finished: Boolean,
    private val productDump: ProductDump
) {
    /**
     * The loop has no retry limit and ends only on statusCode 0, so repeated rejects keep this
     * coroutine running.
     */
    suspend fun invokeSuspend() {
        // retry every 3 seconds until the upload succeeds
        while (true) {
            try {
                val response = WebServiceClient.orderService
                    .submitCafeOrderProcess(
                        UploadDoProductRequest(
                            order.id,
                            finished,
                            MoshiAdapters.ProductDump.toJson(productDump)
                        )
                    )
                // A non-zero status is retried the same way as a thrown exception.
                if (response.statusCode != 0) {
                    val printer = Log2.printer
                    printer.tag("BARISTA")
                    printer.warn("upload product dump failed: statusCode@${response.statusCode}")
                } else {
                    val printer = Log2.printer
                    printer.tag("BARISTA")
                    // 3 = debug priority
                    printer.log(3, null, "upload product dump succeeded")
                    break
                }
            } catch (e: Exception) {
                val printer = Log2.printer
                printer.tag("BARISTA")
                // 6 = error priority
                printer.log(6, e, "upload product dump")
            }
            // Cancellation caught inside the try still ends the loop here, because delay throws
            // once the coroutine is cancelled.
            delay(3000)
        }
    }
}
