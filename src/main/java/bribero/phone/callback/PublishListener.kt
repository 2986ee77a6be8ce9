/*
 * Records an MQTT publish result in a shared boolean and counts down a latch, so a thread waiting
 * on the latch can then read it.
 */
package bribero.phone.callback

import com.orhanobut.logger.Logger
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

class PublishListener(
    private val status: Ref.BooleanRef,
    private val latch: CountDownLatch
) : IMqttActionListener {
    override fun onSuccess(asyncActionToken: IMqttToken?) {
        status.element = true
        latch.countDown()
    }

    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        val logger = Logger.t("PAPER_CUP_PHONE")
        logger.e(exception, "Publish Message Failed")
        status.element = false
        // The latch is counted down on failure too, so a waiting caller is released after a failed
        // publish.
        latch.countDown()
    }

}
