/*
 * Connects the device to an MQTT broker, subscribes to its per-device topics, and bridges broker
 * traffic with the EventBus. start() opens the connection. Connection-status events then record
 * the state and announce the connected value, while the broker's will message announces the
 * disconnected value when the link drops. Incoming messages are routed by testing their topic
 * against the patterns in turn and become order, dashboard, restart or su-command actions.
 * Dashboard status changes flow back out as retained publishes.
 */
package app.mqtt

import app.barista.async.OrderEvent
import app.core.AppInstance
import app.core.AppPreferences
import app.device.Device
import app.order.json.JsonAdapters
import com.orhanobut.logger.Logger
import com.kevincheng.papercupphone.BribeRoPhone
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import bribero.phone.callback.MqttConnector
import java.util.regex.Pattern

class Mqtt{

    companion object {
        /**
         * Building the instance registers it on EventBus in init, so none of the subscribe
         * handlers run until this is first read.
         */
        val shared: Mqtt by lazy { Mqtt() }

        /**
         * Every topic below is rebuilt from Device.getUuid() on each read, so each one addresses
         * only this device.
         */
        val restartTopics: Array<String>
            get() = arrayOf(
                "goBarista/devices/${Device.getUuid()}/restart",
                "goBarista/devices/${Device.getUuid()}/reboot"
            )

        val connectedTopic: String get() = "goBarista/connected/${Device.getUuid()}"

        val shortcutsTopic: String
            get() =
                "goBarista/devices/${Device.getUuid()}/dashboard/shortcuts/#"

        /**
         * The last group captures one word segment: with uuid U,
         * ".../U/dashboard/shortcuts/inService" yields "inService", while a deeper path fails to
         * match even though shortcutsTopic's # subscribes to it.
         */
        val shortcutsPattern: String
            get() =
                "goBarista/devices/${Device.getUuid()}/dashboard/shortcuts(/(\\w+))"

        val statusTopic: String
            get()  =
                "goBarista/devices/${Device.getUuid()}/dashboard/status"

        val orderTopic: String
            get()  {
                return "goBarista/devices/${Device.getUuid()}/order/#"
            }

        val orderPattern: String
            get() {
                return "goBarista/devices/${Device.getUuid()}/order(/(\\w+))"
            }
        /**
         * Matches exactly one segment after the device id, e.g. ".../U/restart"; \\w excludes '/',
         * so order and shortcut topics never reach this branch.
         */
        val devicePattern: String
            get() {
                return "goBarista/devices/${Device.getUuid()}/(\\w+)"
            }


        val suDeviceTopic: String
            get() {
                return "goBarista/su/devices/${Device.getUuid()}"
            }
    }

    enum class RemoteAction (val value: String){
        DoProduct("doProduct"),
        Restart("restart"),
        Reboot("reboot"),
        RestartService("restartService"),
        StopService("stopService"),
        InService("inService"),
        OutOfService("outOfService"),
    }

    /**
     * Payload strings sent on connectedTopic: the will carries the disconnected value, and the
     * connection-status handler publishes the connected one.
     */
    enum class Connection (val value: String){
        Disconnected("0"),
        Connected("2"),
    }

    private var _isConnected: Boolean = false

    init {
        EventBus.getDefault().register(this)
    }

    val isConnected: Boolean
        get() = _isConnected

    fun start() {
        val brokerIP = AppPreferences.getStringWithDefault(R.string.pref_mqttBrokerIP_key,
            R.string.pref_mqttBrokerIP_def
        )

        val topics = restartTopics + arrayOf(suDeviceTopic, orderTopic, shortcutsTopic)

        Logger.d(topics)

        // The broker stores the will and publishes it to connectedTopic if the client drops
        // without a clean disconnect. Every subscription uses QoS 1, and cleanSession false asks
        // the broker to keep the session for this client id.
        MqttConnector.connect(
            context = AppInstance.instance.context(),
            connectURL = brokerIP,
            clientId = MqttConnector.generateClientId(),
            pub = true,
            sub = true,
            keepalive = 10,
            qualityOfService = 1,
            connectPayload = null,
            willOnDisconnect = BribeRoPhone.Options.Will(
                connectedTopic,
                Connection.Disconnected.value,
                1,
                false
            ),
            subscribeTopic = topics,
            subscribeQualityOfService = IntArray(topics.size) { 1 },
            cleanSession = false
        )

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun  onMessageEvent(event: BribeRoPhone.Event.ConnectionStatus) {
        // Set from a background thread and read back through isConnected.
        this._isConnected = event.isConnected
        if (event.isConnected) {
            // Each connect or reconnect publishes the connected value, replacing the disconnected
            // value that the will may have sent earlier.
            EventBus.getDefault().post(
                BribeRoPhone.Event.Outgoing.Message(connectedTopic, Connection.Connected.value, 1, false)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun  onMessageEvent(event: BribeRoPhone.Event.IncomingMessage) {
        try {
            // the last group of each pattern holds the action name
            if (Regex(orderPattern).matches(event.topic)) {
                val m = Pattern.compile(orderPattern).matcher(event.topic)
                // matches() must run before group(), which throws if no match was attempted; the
                // Regex check above already guarantees that it succeeds.
                m.matches()

                when (m.group(m.groupCount())) {
                    RemoteAction.DoProduct.value -> {
                        // A null parse result throws, and the catch below logs it, so no
                        // PaymentCallback is posted.
                        EventBus.getDefault().post(
                            OrderEvent.PaymentCallback(
                                JsonAdapters.paymentResultAdapter.fromJson(event.message)
                                    ?: throw IllegalArgumentException("Required value was null.")
                            )
                        )
                    }
                }

            }  else if (Regex(shortcutsPattern).matches(event.topic)) {
                val m = Pattern.compile(shortcutsPattern).matcher(event.topic)
                m.matches()

                val str = m.group(m.groupCount())

                // Any action other than these four is ignored without a log entry.
                when (str) {
                    RemoteAction.InService.value -> {
                        EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.InService)
                    }
                    RemoteAction.OutOfService.value -> {
                        EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.OutOfService)
                    }
                    RemoteAction.RestartService.value -> {
                        EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.RestartService)
                    }
                    RemoteAction.StopService.value -> {
                        EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.StopService)
                    }
                }

            } else if (Regex(devicePattern).matches(event.topic)) {
                val m = Pattern.compile(devicePattern).matcher(event.topic)
                m.matches()
                val str = m.group(m.groupCount())

                when (str) {
                    RemoteAction.Restart.value -> {
                        AppInstance.instance.restart()
                    }
                    RemoteAction.Reboot.value -> {
                        // Falls back to an app restart when su is not available.
                        if (Device.isSuAvailable()) {
                            Device.restartAndroid()
                        } else {
                            AppInstance.instance.restart()
                        }
                    }
                }

            }
            else if (event.topic == suDeviceTopic) {
                EventBus.getDefault().post(
                    JsonAdapters.suCommandAdapter.fromJson(event.message)
                )
            } else {
                Logger.w("Not Yet Supported\n${event.message}")
            }
        } catch (e: Exception) {
            // A parse or dispatch failure is logged here instead of propagating out of the
            // handler.
            Logger.e(e, "unexpected error")
        }

    }

    /**
     * Runs on the poster's thread. QoS 2 with retain set leaves the latest status on the broker
     * for clients that subscribe later.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun  onMessageEvent(event: PrivetecDashboardActivity.Event.Dashboard.StatusChanged) {
        val jsonString = JsonAdapters.machineViewModelAdapter.toJson(
            event.viewModel
        )

        MqttConnector.publish(statusTopic, jsonString, 2, true)
    }
}
