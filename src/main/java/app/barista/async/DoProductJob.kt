/*
 * Runs one superuser product request on a chosen display. It shows a waiting page, makes the
 * product, shows a result screen for finished or not finished, holds that screen, then dismisses
 * it.
 */
package app.barista.async

import app.device.protocol.ProductState
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.model.SuCommand
import com.fenletor.gobarista.service.Barista
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class DoProductJob(private val barista: Barista, private val product: SuCommand.DoProduct) {
    fun invokeSuspend() {
        Logger.i("superuser do product@${product.productKey} in display@${product.display}")

        barista.machine.showCustomScreen(
            product.display,
            Resources.elements.waitingPage()
        )

        // Waits for the machine to return its product dump. Only ProductState.Finished counts as
        // finished; any other state shows the not-finished result.
        val productDump = barista.machine.doProduct(product.display, product.productKey)
        Logger.i("productDump@$productDump")
        val finished = productDump.state == ProductState.Finished
        barista.machine.showCustomScreen(
            product.display,
            Resources.elements.productElements(finished)
        )
        // leave the result on the display for 7 seconds before dismissing it
        CountDownLatch(1).await(7, TimeUnit.SECONDS)
        // The latch is never counted down, so the wait above always runs its full timeout and
        // blocks this thread before the dismiss.
        barista.machine.dismissCustomScreen(product.display)
        Logger.i("end of processing product@${product.productKey} in display@${product.display}")
    }
}
