package app.barista.async

import android.util.Log
import app.webservice.WebServiceClient
import b.g.a.g_2
import com.fenletor.gobarista.webservice.UpdatePaymentStatusRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Retries every two seconds without limit; only success or cancelling the job stops it.
 */
fun CoroutineScope.updatePaymentStatus(request: PaymentEvent.UpdateStatus) = launch {
    // keep alive to retry updating payment status
    while (true) {
        try {
            val response = WebServiceClient.service.updatePayMethodStatus(
                UpdatePaymentStatusRequest(
                    request.orderId, request.payMethod, request.status, request.reference
                )
            )

            // Only statusCode 0 counts as success; any other code is logged and retried.
            if (response.statusCode == 0) {
                with(g_2.a) {
                    a("BARISTA")
                    a(Log.DEBUG, null, "update payment status succeeded")
                }
                // Leaves the whole coroutine, not just this iteration.
                return@launch
            }

            with(g_2.a) {
                a("BARISTA")
                a("update payment status failed: statusCode@${response.statusCode}", *emptyArray<Any>())
            }
        } catch (e: Exception) {
            with(g_2.a) {
                a("BARISTA")
                a(Log.ERROR, e, "update payment status")
            }
        }

        // retry in two seconds time
        delay(2000)
    }
}
