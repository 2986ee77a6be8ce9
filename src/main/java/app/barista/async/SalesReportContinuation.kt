/*
 * Stores the resumed value, then runs the service's sales report output again and returns its
 * result.
 */
package app.barista.async

import com.fenletor.gobarista.service.PaymentService

class SalesReportContinuation(
    private val service: PaymentService
) {

    private var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return service.outputSalesReport()
    }
}
