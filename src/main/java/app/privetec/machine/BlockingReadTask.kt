package app.privetec.machine

import app.device.protocol.Request
import app.device.protocol.Telegram
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Execute specified request with [CountDownLatch]. The result will
 * store in [result] after the latch is unlocked (counted down).
 */
internal class BlockingReadTask(
    private val owner: PrivetecMachine,
    private val result: Ref.ObjectRef<Telegram>,
    private val request: Request,
    private val latch: CountDownLatch
) : Runnable {

    override fun run() {
        try {
            result.element = with(owner) { request.execute() }
            // Counted down only after a successful execute; if it throws, the latch stays closed
            // and the waiter must rely on its own timeout.
            latch.countDown()
        } catch (ignored: InterruptedException) {
        }
    }
}
