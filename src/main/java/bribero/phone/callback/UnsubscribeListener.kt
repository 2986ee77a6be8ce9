package bribero.phone.callback

import b.g.a.g_2
import com.kevincheng.papercupphone.BribeRoPhone
import kotlin.jvm.internal.Ref
import java.util.Arrays
import java.util.concurrent.CountDownLatch

class UnsubscribeListener(
    private val holder: BribeRoPhone.UnsubscribeHolder,
    private val status: Ref.BooleanRef,
    private val latch: CountDownLatch
) : g.a.a.b.a.c_2 {
    /**
     * A success sets status true before the latch is released.
     */
    override fun a(asyncActionToken: g.a.a.b.a.g_2?) {
        status.element = true
        val logger = g_2.a
        logger.a("PAPER_CUP_PHONE")
        logger.a(
            StringBuilder()
                .append("Topics")
                .append(Arrays.toString(holder.request.topics))
                .append(" Unsubscribe Successfully")
                .toString(),
            *emptyArray<Any>()
        )
        latch.countDown()
    }

    /**
     * A failure leaves status unchanged and only logs it, but the latch is still counted down. The
     * waiter always resumes.
     */
    override fun a(asyncActionToken: g.a.a.b.a.g_2?, exception: Throwable?) {
        val logger = g_2.a
        logger.a("PAPER_CUP_PHONE")
        logger.d(
            StringBuilder()
                .append("Topics")
                .append(Arrays.toString(holder.request.topics))
                .append(" Unsubscribe Failed")
                .toString()
        )
        latch.countDown()
    }


}
