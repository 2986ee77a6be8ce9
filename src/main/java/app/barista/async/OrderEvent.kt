package app.barista.async

import com.fenletor.gobarista.model.PaymentResult

/**
 * Sealed, so a when over OrderEvent can cover every case without an else branch.
 */
sealed class OrderEvent {

    data class PaymentCallback(val result: PaymentResult) : OrderEvent()
}
