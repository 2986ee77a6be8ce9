/*
 * Runs the payment service's start-up steps in a fixed order: database, then terminal, then sales
 * report.
 */
package app.barista.async

import com.fenletor.gobarista.service.PaymentService

class PaymentInitializeCoroutine(
    private val service: PaymentService
) {

    suspend fun invokeSuspend() {
        service.setUpDatabase()
        service.setUpTerminal()
        service.outputSalesReport()
    }
}
