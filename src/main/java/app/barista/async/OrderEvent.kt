package app.barista.async

import com.fenletor.gobarista.model.PaymentResult

/**
 * Sealed, so a when over Order can cover every case without an else branch.
 */
sealed class Order {

    data class PaymentCallback(val result: PaymentResult) : Order()
}
