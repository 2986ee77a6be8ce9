package app.barista.async

import com.fenletor.gobarista.service.PaymentService

class PaymentMessageEventCoroutine(
    private val service: PaymentService,
    private val event: PaymentMessage.Request
) {

    suspend fun invokeSuspend() {
        // Performs the sale for this request and hands its result on.
        g.b.a.d_2.a().a(service.sale(event))
    }
}
