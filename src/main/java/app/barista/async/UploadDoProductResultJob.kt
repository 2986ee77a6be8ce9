/*
 * Uploads the outcome of one product run to the web service. The request carries the order number,
 * the finished flag and the product dump serialized to JSON, and is resent until the server
 * accepts it.
 */
package app.barista.async

import app.order.json.JsonAdapters
import app.webservice.WebServiceClient
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.privetec.core.ProductDump
import com.fenletor.gobarista.model.Order
import com.fenletor.gobarista.webservice.UploadDoProductRequest
import kotlinx.coroutines.delay

class UploadDoProductResultJob(
    private val order: Order,
    private val finished: Boolean,
    private val productDump: ProductDump
) {
    suspend fun invokeSuspend() {
        // retry every 3 seconds until the upload succeeds
        while (true) {
            try {
                val response = WebServiceClient.get()
                    .submitCafeOrderProcess(
                        UploadDoProductRequest(
                            order.no,
                            finished,
                            JsonAdapters.productDumpAdapter.toJson(productDump)
                        )
                    )
                // A statusCode of 0 is the only accepted result. Any other code is logged as a
                // warning and the loop sends again.
                if (response.statusCode != 0) {
                    Logger.t("BARISTA").w("upload product dump failed: statusCode@${response.statusCode}")
                } else {
                    Logger.t("BARISTA").d("upload product dump succeeded")
                    break
                }
            } catch (e: Exception) {
                // Any exception is logged and the loop goes on, with no attempt limit. The delay
                // sits outside the try, so cancellation during the wait ends the loop.
                Logger.t("BARISTA").e(e, "upload product dump")
            }
            delay(3000)
        }
    }
}
