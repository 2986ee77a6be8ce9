/*
 * Wraps an order with cross-thread state: volatile flags, two one-shot latches and a slot for the
 * payment result.
 */
package app.order.json

import app.barista.async.Resources
import com.fenletor.gobarista.model.Order
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

data class OrderWrapper(val order: Order) {
    @Volatile
    var closed = false

    @Volatile
    var cancelled = false

    @Volatile
    var done = false

    val resultRef: AtomicReference<Resources.Payment?> = AtomicReference(null)

    val readyLatch: CountDownLatch = CountDownLatch(1)

    val doneLatch: CountDownLatch = CountDownLatch(1)

    /**
     * True only while neither flag is set and at least one latch still awaits countDown.
     */
    val isPending
        get() = !done && !cancelled && (readyLatch.count.toInt() != 0 || doneLatch.count.toInt() != 0)

    val isDone
        get() = done
}
