/*
 * Wraps a Paho client that connects at construction, with a clean session, to the fixed local URL,
 * so a broker must be listening there before a Broker is built. subscribe adds every message on
 * its topic to heard as topic and payload text, and heardOn filters that by topic. Subscriptions
 * and publishes use QoS 1.
 */
package app.testing

import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

/** A client of the local MQTT broker (mosquitto on 127.0.0.1:1883) that records what it hears. */
class Broker : Closeable {
    val url = "tcp://127.0.0.1:1883"
    /**
     * A generated client id per instance, so two Brokers do not take over each other's session.
     */
    private val client = MqttClient(url, MqttClient.generateClientId(), MemoryPersistence())
    /**
     * Copy-on-write, because Paho's callback thread adds while tests read.
     */
    val heard: MutableList<Pair<String, String>> = CopyOnWriteArrayList()

    init {
        client.connect(MqttConnectOptions().apply { isCleanSession = true })
    }

    fun subscribe(topic: String) {
        client.subscribe(topic, 1) { t, message -> heard.add(t to String(message.payload)) }
    }

    fun publish(topic: String, payload: String) {
        client.publish(topic, MqttMessage(payload.toByteArray()).apply { qos = 1 })
    }

    fun heardOn(topic: String) = heard.filter { it.first == topic }.map { it.second }

    override fun close() {
        client.disconnect()
        client.close()
    }
}
