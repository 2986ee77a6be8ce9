/*
 * Stores the resumed value, then calls sale with a null request and returns its result.
 */
package app.barista.async

import com.fenletor.gobarista.service.PaymentService

class SaleContinuation(
    private val service: PaymentService
) {

    private var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return service.sale(null)
    }
}
