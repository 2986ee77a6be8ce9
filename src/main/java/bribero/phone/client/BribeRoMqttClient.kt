/*
 * MQTT async client with in-memory persistence whose forced disconnect asks the broker to
 * disconnect with zero quiesce time, blocks until that finishes, and logs each step.
 */
package bribero.phone.client

import android.content.Context
import com.orhanobut.logger.Logger
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class BribeRoMqttClient(
    context: Context,
    serverURI: String,
    clientId: String
) : MqttAsyncClient(serverURI, clientId, MemoryPersistence()) {

    override fun disconnectForcibly() {
        try {
            val logger = Logger.t("PAPER_CUP_PHONE")
            logger.i("Connection[" + clientId + "] Trying To Disconnect From The Broker")
            // A quiesce time of zero means outstanding work is not waited for; waitForCompletion
            // blocks the calling thread until the disconnect ends.
            disconnect(0L).waitForCompletion()
            logger.t("PAPER_CUP_PHONE")
            logger.i("Connection[" + clientId + "] Disconnected From The Broker")
        } catch (e: Exception) {
            // a NullPointerException during disconnect is ignored silently
            if (e !is NullPointerException) {
                val logger = Logger.t("PAPER_CUP_PHONE")
                logger.e(e, "throwable")
            }
        }
    }

}
