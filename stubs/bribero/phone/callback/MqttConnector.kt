/*
 * Stand-in for the MQTT wrapper's adapter `MqttConnector` (not served by any registry), written
 * from app.mqtt.Mqtt's calls: it starts one BribeRoPhone on the broker and publishes through it.
 */
package bribero.phone.callback

import android.content.Context
import com.kevincheng.papercupphone.BribeRoPhone
import org.eclipse.paho.client.mqttv3.MqttAsyncClient

object MqttConnector {
    @Volatile private var phone: BribeRoPhone? = null

    fun generateClientId(): String = MqttAsyncClient.generateClientId()

    /** Replaces any earlier connection with one to [connectURL]. */
    @Synchronized
    fun connect(
        context: Context,
        connectURL: String,
        clientId: String,
        pub: Boolean,
        sub: Boolean,
        keepalive: Int,
        qualityOfService: Int,
        connectPayload: String?,
        willOnDisconnect: BribeRoPhone.Options.Will?,
        subscribeTopic: Array<String>,
        subscribeQualityOfService: IntArray,
        cleanSession: Boolean
    ) {
        phone?.disconnect()
        val options = BribeRoPhone.Options(
            connectURL, clientId, keepalive, qualityOfService, willOnDisconnect,
            if (sub) subscribeTopic else arrayOf(), subscribeQualityOfService, cleanSession
        )
        phone = BribeRoPhone(context, options).also { it.connect() }
    }

    fun publish(topic: String, payload: String, qos: Int, retained: Boolean): Boolean =
        phone?.publish(topic, payload, qos, retained) ?: false
}
