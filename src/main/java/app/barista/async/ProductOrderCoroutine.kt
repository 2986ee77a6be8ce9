package app.barista.async

import app.common.PaymentMethod
import app.common.messages
import app.errors.ProductNotFoundException
import app.logging.logError
import app.logging.logInfo
import app.logging.logWarn
import app.payment.PaymentRequest
import com.fenletor.gobarista.model.Order
import com.fenletor.gobarista.service.Barista
import com.fenletor.gobarista.webservice.CreateOrderRequest
import com.fenletor.gobarista.webservice.QueryOrderRequest
import app.privetec.machine.Display
import app.device.protocol.ProductState
import app.order.json.OrderWrapper
import app.webservice.WebServiceClient
import app.webservice.eft.EftType
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ProductOrderCoroutine(val barista: Barista, val productKey: String, val display: Display.Position) {

    // stays true until the paid product is handed to the machine; otherwise the product is released at the end
    private var productPending = true

    suspend fun invokeSuspend() {
        logInfo("started processing product@$productKey in display@$display")
        barista.machine.show(display, messages().waitingPage())

        try {
            logInfo("create order")
            // The key is parsed as hexadecimal; a non-hex key throws here and is reported through
            // handleError as an unknown error.
            val store = WebServiceClient.order.submitCafeOrder(CreateOrderRequest(display.value, productKey.toInt(16)))
            logInfo("order@${store.id} created")
            barista.machine.show(display, messages().orderCreated(store))

            OrderWrapper(store).let {
                barista.orders[display] = it

                // A timed-out wait is not an error; only the closed flag decides whether payment
                // proceeds.
                it.readyLatch.await(60.toLong(), TimeUnit.SECONDS)
                // check expiration
                if (it.closed) {
                    val method = requireNotNull(it.resultRef.get())
                    // Throws if the order has no payment whose code matches the chosen method.
                    val payment = store.payments.first { it.code == method.getCode() }
                    when (method) {
                        PaymentMethod.Octopus, PaymentMethod.CreditCard -> {
                            val eftType = if (method == PaymentMethod.Octopus) EftType.OCTOPUS else EftType.EDC
                            EventBus.getDefault().post(PaymentRequest(store.id, payment.reference, store.amount, eftType))
                        }
                        else -> {}
                    }

                    barista.machine.show(display, messages().paymentStarted(store,method))
                    // Octopus gets 310 s and card 70 s; every other method, WeChat Pay and Alipay
                    // included, gets 60 s.
                    val timeout = when (requireNotNull(it.resultRef.get())) {
                        PaymentMethod.Octopus -> 310.toLong()
                        PaymentMethod.CreditCard -> 70.toLong()
                        else -> 60.toLong()
                    }
                    // As above, the wait result is ignored; the wrapper's state is checked
                    // afterwards.
                    it.doneLatch.await(timeout, TimeUnit.SECONDS)

                    // third-party payments (WeChat Pay / Alipay) are confirmed with the server
                    if (method == PaymentMethod.WeChatPay || method == PaymentMethod.AliPay) {
                        if (it.isPending())
                            reconfirm(store, it)
                    }
                }

                finishPayment(store, it)
            }
        } catch (ex: Exception) {
            handleError(ex)
        }

        // The order slot is cleared on every path, including errors.
        barista.orders[display] = null

        if (productPending) {
            val machine = barista.machine
            val product = machine.findProduct(display, productKey)
            // spin until the product is free
            while (!product.tryLock()) {}
            machine.stopProduct(product)
            product.unlock()
        }

        barista.machine.dismiss(display)

        // Only moves OrderedProduct back to WaitingForOrder; any other state is left alone.
        barista.machine.displays.first { it.position == display }
            .state.compareAndSet(Display.State.OrderedProduct, Display.State.WaitingForOrder)
        barista.machine.updateStatus()

        logInfo("end of processing product@$productKey in display@$display")
    }

    private suspend fun reconfirm(store: Order, it: OrderWrapper) {
        // Up to 3 attempts; the loop stops after the first successful query or on cancellation,
        // and other errors are logged before retrying.
        for (i in 3 downTo 1 step 1) {
            try {
                logWarn("reconfirm the payment status of order@${store.id}")

                val response = WebServiceClient.order.getCafeOrder(QueryOrderRequest(store.id))
                // Status 1 sets cancelled, and finishPayment treats cancelled as the paid path;
                // any other status leaves it false.
                it.cancelled = response.data.status == 1

                break
            } catch(ex: Exception) {
                if(ex !is CancellationException)
                    logError(ex, "unexpected error")
                else
                    break
            }
        }
    }

    private fun finishPayment(store: Order, it: OrderWrapper) {
        if (!it.cancelled) {
            if (it.isPending()) {
                logInfo("order@${store.id} timeout in display@$display")

                barista.machine.show(display, messages().timeout())
            } else {
                barista.machine.show(display, if (it.isDone()) messages().paymentFailedPage() else messages().errorPage())
            }

            // The latch is never counted down, so this blocks the thread for the full 7 seconds to
            // keep the message on screen.
            CountDownLatch(1).await(7.toLong(), TimeUnit.SECONDS)

            return
        }

        logInfo("order@${store.id} payment successful in display@$display")
        // Cleared before dispensing, so the product is not stopped at the end even if dispensing
        // throws.
        productPending = false

        barista.machine.show(display, messages().paymentSuccessPage())

        val productDump = barista.machine.doProductOfDisplay(display, productKey)
        logInfo("productDump@$productDump")
        val retry = productDump.state == ProductState.Finished
        barista.finishOrder(store, retry, productDump)

        val messages = messages()
        barista.machine.show(display, messages.finished(retry))

        CountDownLatch(1).await(7, TimeUnit.SECONDS)
    }

    private fun handleError(it: Exception) {
        if(it is ProductNotFoundException) {
            logInfo("product@$productKey not found")

            barista.machine.show(display, messages().productNotFound(productKey.toInt(16)))
        } else {
            logError(it, "unexpected error")

            barista.machine.show(display, messages().unknownError())
        }

        CountDownLatch(1).await(7, TimeUnit.SECONDS)
    }
}
