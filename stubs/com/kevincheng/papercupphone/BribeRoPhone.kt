/*
 * Stand-in for the MQTT wrapper service `com.kevincheng.papercupphone.BribeRoPhone`, which no
 * registry serves. Written from its callers in this tree (app.mqtt.Mqtt and the listeners and tasks in bribero.phone), with
 * only the members they use, on Paho's org.eclipse.paho.client.mqttv3 client.
 */
package com.kevincheng.papercupphone

import android.content.Context
import bribero.phone.callback.PhoneStateTask
import bribero.phone.callback.PublishListener
import bribero.phone.callback.SubscribeListener
import bribero.phone.callback.TopicSyncTask
import bribero.phone.client.BribeRoMqttClient
import com.orhanobut.logger.Logger
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class BribeRoPhone(context: Context, private val options: Options) : MqttCallbackExtended {

    class Options(
        val connectURL: String,
        val clientId: String,
        val keepalive: Int,
        val qualityOfService: Int,
        val will: Will?,
        val subscribeTopic: Array<String>,
        val subscribeQualityOfService: IntArray,
        val cleanSession: Boolean
    ) {
        data class Will(val topic: String, val payload: String, val qos: Int, val retained: Boolean)
    }

    /** What the reconnect and topic tasks read; they hold the phone weakly. */
    class State(val weakSelf: WeakReference<BribeRoPhone>) {
        @Volatile var connected = false
        @Volatile var pending = false
    }

    class SubscribeHolder(val request: Request) {
        class Request(val topics: Array<String>, val qos: IntArray)
    }

    class UnsubscribeHolder(val request: Request) {
        class Request(val topics: Array<String>)
    }

    sealed class Event {
        data class ConnectionStatus(val isConnected: Boolean) : Event()
        data class IncomingMessage(val topic: String, val message: String) : Event()
        sealed class Outgoing : Event() {
            data class Message(val topic: String, val payload: String, val qos: Int, val retained: Boolean) : Outgoing()
        }
    }

    val state = State(WeakReference(this))
    @Volatile var topics: Array<String> = arrayOf()
    @Volatile var qos: IntArray = intArrayOf()
    @Volatile var pendingTopics: Array<String> = arrayOf()
    @Volatile var pendingQos: IntArray = intArrayOf()

    private val client = BribeRoMqttClient(context, options.connectURL, options.clientId)
    private val tasks = Executors.newSingleThreadScheduledExecutor()

    init {
        client.setCallback(this)
        EventBus.getDefault().register(this)
    }

    fun connect() {
        val connectOptions = MqttConnectOptions().apply {
            keepAliveInterval = options.keepalive
            isCleanSession = options.cleanSession
            options.will?.let { setWill(it.topic, it.payload.toByteArray(), it.qos, it.retained) }
        }
        try {
            client.connect(connectOptions, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) = Unit
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Logger.t("PAPER_CUP_PHONE").w("connection to ${options.connectURL} failed: $exception")
                    retryLater()
                }
            })
        } catch (e: Exception) {
            Logger.t("PAPER_CUP_PHONE").e(e, "connect")
            retryLater()
        }
    }

    fun disconnect() {
        EventBus.getDefault().unregister(this)
        tasks.shutdownNow()
        if (client.isConnected) client.disconnectForcibly()
        try {
            client.close(true)
        } catch (e: Exception) {
            Logger.t("PAPER_CUP_PHONE").w("close: $e")
        }
    }

    /** Subscribes and waits for the broker's answer; the topics reach [topics] through TopicSyncTask. */
    fun subscribe(topics: Array<String>, qos: IntArray, userContext: Any?) {
        val status = Ref.BooleanRef()
        val latch = CountDownLatch(1)
        val holder = SubscribeHolder(SubscribeHolder.Request(topics, qos))
        try {
            client.subscribe(topics, qos, userContext, SubscribeListener(holder, status, this, topics, qos, latch))
            latch.await(10, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Logger.t("PAPER_CUP_PHONE").e(e, "subscribe")
        }
        state.pending = !status.element
        tasks.execute(TopicSyncTask(state))
    }

    /** Topics merged more than once from the pending arrays. */
    fun hasTopicChanges() = topics.distinct().size != topics.size

    /** Keeps each topic once, with the quality of service it was first given. */
    fun syncTopics() {
        val merged = LinkedHashMap<String, Int>()
        topics.forEachIndexed { index, topic -> merged.putIfAbsent(topic, qos.getOrElse(index) { 1 }) }
        topics = merged.keys.toTypedArray()
        qos = merged.values.toIntArray()
    }

    fun publish(topic: String, payload: String, qos: Int, retained: Boolean): Boolean {
        val status = Ref.BooleanRef()
        val latch = CountDownLatch(1)
        try {
            client.publish(topic, payload.toByteArray(), qos.coerceIn(0, 2), retained, null, PublishListener(status, latch))
            latch.await(10, TimeUnit.SECONDS)
        } catch (e: Exception) {
            Logger.t("PAPER_CUP_PHONE").e(e, "publish")
        }
        return status.element
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: Event.Outgoing.Message) {
        publish(event.topic, event.payload, event.qos, event.retained)
    }

    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
        state.connected = true
        state.pending = true
        tasks.execute {
            val topics = this.topics.takeIf { it.isNotEmpty() } ?: options.subscribeTopic
            val qos = this.qos.takeIf { it.isNotEmpty() } ?: options.subscribeQualityOfService
            subscribe(topics, qos, null)
            EventBus.getDefault().post(Event.ConnectionStatus(true))
        }
    }

    override fun connectionLost(cause: Throwable?) {
        state.connected = false
        EventBus.getDefault().post(Event.ConnectionStatus(false))
        retryLater()
    }

    override fun messageArrived(topic: String, message: MqttMessage) {
        EventBus.getDefault().post(Event.IncomingMessage(topic, String(message.payload)))
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) = Unit

    private fun retryLater() {
        if (!tasks.isShutdown) tasks.schedule(PhoneStateTask(state), 5, TimeUnit.SECONDS)
    }
}
