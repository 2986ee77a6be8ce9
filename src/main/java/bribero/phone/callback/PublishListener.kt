package bribero.phone.callback

import b.g.a.g_2
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

class PublishListener(
    private val status: Ref.BooleanRef,
    private val latch: CountDownLatch
) : g.a.a.b.a.c_2 {
    /**
     * Each outcome counts the latch down once, so the waiting caller always wakes.
     */
    override fun a(asyncActionToken: g.a.a.b.a.g_2?) {
        status.element = true
        latch.countDown()
    }

    /**
     * A failure sets status false, so the waiting caller sees it after the latch.
     */
    override fun a(asyncActionToken: g.a.a.b.a.g_2?, exception: Throwable?) {
        val logger = g_2.a
        logger.a("PAPER_CUP_PHONE")
        logger.a(6, exception, "Publish Message Failed")
        status.element = false
        latch.countDown()
    }

}
