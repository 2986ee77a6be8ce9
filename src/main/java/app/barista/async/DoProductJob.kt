package app.barista.async

import app.device.protocol.ProductState
import common.logging.core.Log2
import com.fenletor.gobarista.model.SuCommand
import com.fenletor.gobarista.service.Barista
import status.StatusMessages
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs one superuser product on one display, then shows the result and clears the display.
 */
class DoProductJob(private val barista: Barista, private val product: SuCommand.DoProduct) {
    fun invokeSuspend() {
        Log2.log("superuser do product@${product.productKey} in display@${product.display}")

        barista.machine.showMessageOfDisplay(
            product.display,
            StatusMessages.getInstance().doingProduct()
        )

        val productDump = barista.machine.doProductOfDisplay(product.display, product.productKey)
        Log2.log("productDump@$productDump")
        // Any state other than Finished, including partial ones, is reported as not done.
        val finished = productDump.state == ProductState.Finished
        barista.machine.showMessageOfDisplay(
            product.display,
            StatusMessages.getInstance().productDone(finished)
        )
        // leave the result on the display for 7 seconds before dismissing it
        CountDownLatch(1).await(7, TimeUnit.SECONDS)
        // The latch is never counted down, so the await always lasts the full 7 seconds and blocks
        // this thread.
        barista.machine.dismiss(product.display)
        Log2.log("end of processing product@${product.productKey} in display@${product.display}")
    }
}
