/*
 * Reports a sale response's payment status to the web service, retrying every two seconds until it
 * is accepted.
 */
package app.barista.async

import android.util.Log
import app.webservice.WebServiceClient
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.service.PaymentService
import com.fenletor.gobarista.webservice.UpdatePaymentStatusRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun CoroutineScope.updatePaymentStatus(request: PaymentService.Event.Sale.Response) = launch {
    // keep alive to retry updating payment status
    while (true) {
        try {
            // The request carries the response's id, invoice number, cancelled flag and remark.
            val response = WebServiceClient.get().updatePayMethodStatus(
                UpdatePaymentStatusRequest(
                    request.id, request.invoiceNo, request.cancelled, request.remark
                )
            )

            // Only statusCode 0 counts as success and ends the coroutine; any other code, or an
            // exception, is logged and retried with no limit on attempts.
            if (response.statusCode == 0) {
                Logger.log(Log.DEBUG, "BARISTA", "update payment status succeeded", null)
                return@launch
            }

            Logger.t("BARISTA").d("update payment status failed: statusCode@${response.statusCode}")
        } catch (e: Exception) {
            Logger.log(Log.ERROR, "BARISTA", "update payment status", e)
        }

        // retry in two seconds time
        delay(2000)
    }
}
