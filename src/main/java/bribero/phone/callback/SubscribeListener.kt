/*
 * Handles the broker's reply to a subscribe request: success sets the shared status flag, appends
 * the requested topics and QoS levels to the phone's pending arrays and logs them, while failure
 * only logs a warning. Both paths count down the latch so a waiting caller resumes and reads the
 * status.
 */
package bribero.phone.callback

import com.orhanobut.logger.Logger
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import com.kevincheng.papercupphone.BribeRoPhone
import kotlin.jvm.internal.Ref
import java.util.Arrays
import java.util.concurrent.CountDownLatch

class SubscribeListener(
    private val holder: BribeRoPhone.SubscribeHolder,
    private val status: Ref.BooleanRef,
    private val phone: BribeRoPhone,
    private val topics: Array<String>,
    private val qos: IntArray,
    private val latch: CountDownLatch
) : IMqttActionListener {
    override fun onSuccess(asyncActionToken: IMqttToken?) {
        status.element = true
        // Topics and QoS are kept as parallel arrays; TopicSyncTask later drains them into the
        // phone's live topics and qos.
        phone.pendingTopics += topics
        phone.pendingQos += qos
        val logger = Logger.t("PAPER_CUP_PHONE")
        logger.d(
            StringBuilder()
                .append("Topics")
                .append(Arrays.toString(holder.request.topics))
                .append(" Subscription Success")
                .append("\nCurrent: ")
                .append(Arrays.toString(phone.pendingTopics))
                .append(',')
                .append(Arrays.toString(phone.pendingQos))
                .toString(),
            *emptyArray<Any>()
        )
        latch.countDown()
    }

    /**
     * Status is not written here, so the caller sees whatever value it set before subscribing.
     */
    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        val logger = Logger.t("PAPER_CUP_PHONE")
        logger.w(
            StringBuilder()
                .append("Topics")
                .append(Arrays.toString(holder.request.topics))
                .append(" Subscription Failed")
                .toString()
        )
        latch.countDown()
    }


}
