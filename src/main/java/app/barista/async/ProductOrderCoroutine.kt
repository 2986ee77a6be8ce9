/*
 * Runs one customer's order on one display, from creating the order on the server to making the
 * product or showing an error. invokeSuspend creates the order and registers an OrderWrapper in
 * barista.orders under the display. It then waits on the wrapper's readyLatch and doneLatch, which
 * other code counts down. finishPayment makes the product only when the wrapper's cancelled flag
 * is true; handleError takes over from any exception. Afterwards the product is released if it was
 * never made, and the display is returned to WaitingForOrder.
 */
package app.barista.async

import app.errors.ProductNotFoundException
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.model.Order
import com.fenletor.gobarista.service.Barista
import com.fenletor.gobarista.service.PaymentService
import com.fenletor.gobarista.webservice.CreateOrderRequest
import com.fenletor.gobarista.webservice.QueryOrderRequest
import app.privetec.machine.Display
import app.device.protocol.ProductState
import app.order.json.OrderWrapper
import app.webservice.WebServiceClient
import com.fenletor.gobarista.webservice.model.EFTType
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ProductOrderCoroutine(val barista: Barista, val productKey: String, val display: Display.Position) {

    // stays true until the paid product is handed to the machine; otherwise the product is released at the end
    private var productPending = true

    suspend fun invokeSuspend() {
        Logger.i("started processing product@$productKey in display@$display")
        barista.machine.showCustomScreen(display, Resources.elements.waitingPage())

        try {
            Logger.i("create order")
            // productKey is read as hexadecimal, so "1A" is sent as 26. The call runs inside the
            // try, so failures reach handleError.
            val order = WebServiceClient.get().submitCafeOrder(CreateOrderRequest(display.value, productKey.toInt(16)))
            Logger.i("order@${order.no} created")
            barista.machine.showCustomScreen(display, Resources.elements.receiptElements(order))

            OrderWrapper(order).let {
                // The wrapper is published under this display so other code can fill its result
                // and count down its latches. It is removed after the try.
                barista.orders[display] = it

                // The await result is ignored: only the closed flag decides whether payment
                // follows. finishPayment runs either way.
                it.readyLatch.await(60L, TimeUnit.SECONDS)
                // check expiration
                if (it.closed) {
                    val method = requireNotNull(it.resultRef.get())
                    // first throws when no payment entry matches the method's code. That exception
                    // ends the order through handleError.
                    val payment = order.payments.first { it.code == method.code }
                    when (method) {
                        Resources.Payment.Octopus, Resources.Payment.CreditCard -> {
                            val eftType = if (method == Resources.Payment.Octopus) EFTType.OCTOPUS else EFTType.EDC
                            // Only Octopus and credit card start a terminal sale over EventBus.
                            // Other methods just show their payment screen.
                            EventBus.getDefault().post(PaymentService.Event.Sale.Request(order.no, payment.invoiceNo, order.amount, eftType))
                        }
                        else -> {}
                    }

                    barista.machine.showCustomScreen(display, Resources.elements.paymentElements(order, method))
                    // Octopus waits 310 s, credit card 70 s and any other method 60 s for
                    // doneLatch.
                    val timeout = when (requireNotNull(it.resultRef.get())) {
                        Resources.Payment.Octopus -> 310L
                        Resources.Payment.CreditCard -> 70L
                        else -> 60L
                    }
                    it.doneLatch.await(timeout, TimeUnit.SECONDS)

                    // third-party payments (WeChat Pay / Alipay) are confirmed with the server
                    if (method == Resources.Payment.WeChatPay || method == Resources.Payment.AliPay) {
                        if (it.isPending)
                            // Up to three server queries run here, but only while the wrapper is
                            // still pending after the wait.
                            reconfirm(order, it)
                    }
                }

                finishPayment(order, it)
            }
        } catch (ex: Exception) {
            handleError(ex)
        }

        // This runs after success, timeout or error alike, so the display never keeps a stale
        // wrapper.
        barista.orders.remove(display)

        if (productPending) {
            val machine = barista.machine
            val product = machine.getProductParameters(display, productKey)
            // spin until the product is free
            while (!product.lockup()) {}
            machine.stopRunningProcesses(product)
            product.unlock()
        }

        barista.machine.dismissCustomScreen(display)

        // The state only changes if it is still OrderedProduct, so any other state set meanwhile
        // is kept. first throws if no display has this position.
        barista.machine.displays.first { it.position == display }
            .state.compareAndSet(Display.State.OrderedProduct, Display.State.WaitingForOrder)
        barista.machine.notifyStatusChange()

        Logger.i("end of processing product@$productKey in display@$display")
    }

    private suspend fun reconfirm(order: Order, wrapper: OrderWrapper) {
        // Counts 3, 2, 1, giving at most three attempts. Success or cancellation breaks out; other
        // errors are logged and retried. If all three fail, the wrapper is left unchanged.
        for (i in 3 downTo 1) {
            try {
                Logger.w("reconfirm the payment status of order@${order.no}")

                val response = WebServiceClient.get().getCafeOrder(QueryOrderRequest(order.no))
                // cancelled becomes true exactly when the server's paidStatus is 1, and
                // finishPayment then makes the product.
                wrapper.cancelled = response.order.paidStatus == 1

                break
            } catch(ex: Exception) {
                if(ex !is CancellationException)
                    Logger.e(ex, "unexpected error")
                else
                    break
            }
        }
    }

    private fun finishPayment(order: Order, wrapper: OrderWrapper) {
        // When cancelled is false, one of three pages is shown: timeout if still pending, cancel
        // if done, error otherwise.
        if (!wrapper.cancelled) {
            if (wrapper.isPending) {
                Logger.i("order@${order.no} timeout in display@$display")

                barista.machine.showCustomScreen(display, Resources.elements.timeoutPage())
            } else {
                barista.machine.showCustomScreen(display, if (wrapper.isDone) Resources.elements.cancelPage() else Resources.elements.errorPage())
            }

            // Nothing counts down this fresh latch, so it blocks the thread for the full 7 s while
            // the page stays visible.
            CountDownLatch(1).await(7L, TimeUnit.SECONDS)

            return
        }

        Logger.i("order@${order.no} payment successful in display@$display")
        // This is cleared before doProduct, so the release step in invokeSuspend is skipped even
        // if making the product fails.
        productPending = false

        barista.machine.showCustomScreen(display, Resources.elements.paymentSuccessPage())

        val productDump = barista.machine.doProduct(display, productKey)
        Logger.i("productDump@$productDump")
        val finished = productDump.state == ProductState.Finished
        // finished is true only for ProductState.Finished. The full dump is uploaded with it.
        barista.uploadDoProductResult(order, finished, productDump)

        barista.machine.showCustomScreen(display, Resources.elements.productElements(finished))

        CountDownLatch(1).await(7, TimeUnit.SECONDS)
    }

    private fun handleError(e: Exception) {
        if(e is ProductNotFoundException) {
            Logger.i("product@$productKey not found")

            barista.machine.showCustomScreen(display, Resources.elements.productNotFoundElements(productKey.toInt(16)))
        } else {
            Logger.e(e, "unexpected error")

            barista.machine.showCustomScreen(display, Resources.elements.unknownErrorPage())
        }

        CountDownLatch(1).await(7, TimeUnit.SECONDS)
    }
}
