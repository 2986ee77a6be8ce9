/*
 * Handles the broker's reply to an unsubscribe request: success sets the shared status flag and
 * logs the topics, while failure only logs a warning. Either way the latch is counted down,
 * releasing a caller that waits for the outcome.
 */
package bribero.phone.callback

import com.orhanobut.logger.Logger
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import com.kevincheng.papercupphone.BribeRoPhone
import kotlin.jvm.internal.Ref
import java.util.Arrays
import java.util.concurrent.CountDownLatch

class UnsubscribeListener(
    private val holder: BribeRoPhone.UnsubscribeHolder,
    private val status: Ref.BooleanRef,
    private val latch: CountDownLatch
) : IMqttActionListener {
    override fun onSuccess(asyncActionToken: IMqttToken?) {
        status.element = true
        val logger = Logger.t("PAPER_CUP_PHONE")
        logger.d(
            StringBuilder()
                .append("Topics")
                .append(Arrays.toString(holder.request.topics))
                .append(" Unsubscribe Successfully")
                .toString(),
            *emptyArray<Any>()
        )
        // Counting down after the status write lets the woken caller read the updated flag.
        latch.countDown()
    }

    /**
     * Status is not written on failure, so the caller keeps the value it set before the request.
     */
    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        val logger = Logger.t("PAPER_CUP_PHONE")
        logger.w(
            StringBuilder()
                .append("Topics")
                .append(Arrays.toString(holder.request.topics))
                .append(" Unsubscribe Failed")
                .toString()
        )
        latch.countDown()
    }


}
