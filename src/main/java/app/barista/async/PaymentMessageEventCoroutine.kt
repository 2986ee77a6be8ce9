/*
 * Runs a sale for one request and posts whatever the sale returns to the default EventBus.
 */
package app.barista.async

import com.fenletor.gobarista.service.PaymentService

class PaymentMessageEventCoroutine(
    private val service: PaymentService,
    private val event: PaymentService.Event.Sale.Request
) {

    suspend fun invokeSuspend() {
        org.greenrobot.eventbus.EventBus.getDefault().post(service.sale(event))
    }
}
