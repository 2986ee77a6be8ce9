/*
 * Runs the Barista service against a mock cloud, a fake machine on a serial path and an MQTT
 * broker. All three are wired in through shared preferences before the service is created. One
 * test checks that status is published and that an MQTT shortcut becomes a machine telegram. The
 * other sends a superuser product order and plays the machine's answers until the job ends.
 */
package app.mqtt

import android.app.Application
import app.device.Device
import app.testing.Broker
import app.testing.FakeMachine
import app.testing.MockCloud
import app.testing.eventually
import app.testing.hostStartsApp
import app.testing.preferences
import com.fenletor.gobarista.service.Barista
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** Needs the MQTT broker on 127.0.0.1:1883 (.ci/run starts Debian's mosquitto). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MqttRemoteControlTest {
    private val cloud = MockCloud()
    private val machine = FakeMachine("/dev/ttyS251")
    private val broker = Broker()
    private lateinit var barista: ServiceController<Barista>

    @Before
    fun setUp() {
        // modules ready, nothing chosen
        machine.answers["01"] = "00" + "0101111121" + "0000000000" + "0000" + "000000000000"
        hostStartsApp()
        preferences().edit()
            .putString("pref_webServiceUrl", cloud.url())
            .putString("pref_mqttBrokerIP", broker.url)
            .putString("pref_serialPort", machine.appSide.path)
            .putString("pref_privetecMachine", "e4")
            .commit()
        // Created last, so the MI 01 answer and the committed preferences are in place when the
        // service starts.
        barista = Robolectric.buildService(Barista::class.java).create()
    }

    @After
    fun tearDown() {
        // The service goes first, so it stops using the fakes before they close.
        barista.destroy()
        broker.close()
        machine.close()
        cloud.close()
    }

    @Test
    fun `the machine status is published, and a shortcut reaches the machine through Barista`() {
        val id = Device.getUuid()
        broker.subscribe("goBarista/connected/$id")
        broker.subscribe("goBarista/devices/$id/dashboard/status")

        eventually(30) { broker.heardOn("goBarista/connected/$id").contains("2") }
        eventually(40) { broker.heardOn("goBarista/devices/$id/dashboard/status").any { it.contains("\"apiVersion\":\"v1.2.3\"") } }
        val status = broker.heardOn("goBarista/devices/$id/dashboard/status").last()
        assertTrue(status, status.contains("\"model\":\"e4\"") && status.contains("\"isSynchronize\":true"))
        assertTrue(status, status.contains("\"displayStates\":[\"WaitingForOrder\",\"WaitingForOrder\"]"))

        broker.publish("goBarista/devices/$id/dashboard/shortcuts/outOfService", "")
        // substring(12, 16) of the value is the MP field, so this waits for an MI 16 telegram
        // carrying MP 0001.
        eventually(20) { machine.receivedWith("16").any { it.second.getValue().substring(12, 16) == "0001" } }
    }

    @Test
    fun `a superuser product command is made on the machine`() {
        val id = Device.getUuid()
        eventually(40) { machine.receivedWith("01").isNotEmpty() }
        machine.answers["14"] = "0300"

        broker.publish("goBarista/su/devices/$id", """{"type":"doProduct","display":1,"productKey":"04"}""")
        val (_, made) = machine.awaitTelegram("13", 30)
        assertTrue(made.getValue().substring(12, 16) == "0001" && made.getData() == "04")
        // the machine reports the product dump, so the job ends
        machine.answers["10"] = "0011000C07EA0005000A000E0001000200030004" + "01" + "00A0009E00180028005D" + "030004010100" + "0000".repeat(15)
        machine.answers["01"] = "02" + "0101111121" + "0000000000" + "0000" + "000000000000"
        // The MI 10 answer follows ProductDump.fromBytes: ten numbers, the display byte, five
        // numbers, six single bytes whose third is the key 04, then fifteen zero numbers. That is
        // 67 bytes, or 134 hex digits, in all.
        eventually(20) { machine.receivedWith("10").isNotEmpty() }
    }
}
