/*
 * Exercises PrivetecMachine against a FakeMachine across a socat pseudo-terminal pair. Each test
 * sets the fake's canned answers by command (MI), builds the machine with start(), then waits with
 * awaitTelegram or eventually for the machine's threads to act, and checks the telegrams the fake
 * recorded, the machine's state and what the listener collected. The status helper builds the
 * 19-byte GetStatus answer: 2 flag hex digits, 10 state, 10 action, 4 unused and 12 key digits
 * make 38 hex digits. tearDown reads the lateinit machine, so every test must call start() first.
 */
package app.privetec.machine

import android.app.Application
import app.device.protocol.DataElement
import app.device.protocol.MachineModel
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleStatus
import app.device.protocol.Product
import app.device.protocol.ProductState
import app.device.protocol.ProductType
import app.testing.FakeMachine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import app.testing.eventually
import com.fenletor.gobarista.privetec.core.ProductDump

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivetecMachineTest {
    /**
     * A new FakeMachine per test, since JUnit builds a fresh instance for each test method; its
     * pseudo-terminals exist as soon as it is constructed.
     */
    private val fake = FakeMachine()
    /**
     * Synchronized, because the machine's threads add orders while the test thread reads them.
     */
    private val ordered: MutableList<Pair<String, Display.Position>> = Collections.synchronizedList(ArrayList())
    private val received: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var machine: PrivetecMachine

    /**
     * The listener only records: products ordered go to ordered and telegrams to received.
     * blockedMessage's image name is what the warnings test looks for in the data of the 16
     * telegram.
     */
    private val listener = object : PrivetecMachine.Listener {
        override fun onButtonPressed(button: Int, position: Display.Position) {}
        override fun onTelegramReceived(telegram: String) { received.add(telegram) }
        override fun onProductOrdered(productKey: String, position: Display.Position) { ordered.add(productKey to position) }
        override fun onMessage(message: String) {}
        override val orderElements: Array<DataElement>? = null
        override val blockedMessage: DataElement.Button = DataElement.Button("img_outofservice.jpg")
        override val initialScreen: Array<DataElement>? = null
        override fun onStatusChanged() {}
    }

    /**
     * Only the product-dump test passes a model other than e4.
     */
    private fun start(model: MachineModel = MachineModel.e4) {
        machine = PrivetecMachine(fake.appSide, model, listener)
    }

    @After
    fun tearDown() {
        // The port is closed before the threads quit and before the fake's socat goes, so neither
        // thread is left reading a vanished device.
        machine.serialPort.close()
        machine.inputThread.quit()
        machine.outputThread.quit()
        fake.close()
    }

    /** GetStatus data: flags, five module states and actions, two unused bytes, six product keys. */
    private fun status(flags: Int = 0, states: String = "0101111121", actions: String = "0000000000", keys: String = "000000000000") =
        "%02X".format(flags) + states + actions + "0000" + keys

    @Test
    fun `bring-up, then the status polling reads the modules and product keys and orders once`() {
        // Action digits 06 for the first module, which the test later expects as
        // ModuleAction.Started; all six product keys are 00, so nothing is ordered yet.
        fake.answers["01"] = status(actions = "0600000000", keys = "000000000000")
        start()

        // The first status poll comes only after the bring-up telegrams, so they are all recorded
        // by the time this returns.
        fake.awaitTelegram("01")
        // The bring-up order is checked: 0B, 00, 1A, then 17, before any poll.
        assertEquals(listOf("0B", "00", "1A", "17"), fake.received.map { it.second.getMi() }.take(4))
        // parameter 694, index 0, value "1" in UTF-8
        assertEquals("06000402B60031", fake.receivedWith("1A").first().second.getData())
        // Comes from the fake's default answer to 00.
        assertEquals("v1.2.3", machine.apiVersion.get())
        // Module state is set by a poll on the machine's threads, so it is awaited and not read at
        // once.
        eventually { machine.virtualModules[0].action == ModuleAction.Started }
        assertEquals(ModuleStatus.Ready, machine.virtualModules[2].status)
        assertEquals(Product.Process.Steam, machine.virtualModules[2].process)

        // the customer chooses product 04 on the right display (coffee key of display 1)
        fake.answers["01"] = status(keys = "000400000000")
        // Key 04 sits in the second of the six two-digit key slots, so it belongs to display 1,
        // the right one.
        eventually { ordered.isNotEmpty() }
        // Counting polls and then waiting for more than two further ones gives the machine time to
        // order again while the key stays set; the next assertion requires exactly one order.
        val polled = fake.receivedWith("01").size
        eventually { fake.receivedWith("01").size > polled + 2 }
        assertEquals(listOf("04" to Display.Position.Right), ordered.toList())
        assertEquals(Display.State.OrderedProduct, machine.displays[1].state.get())
        // productKeys mirrors the six slots of the last status, with 04 in the second.
        assertEquals(listOf("00", "04", "00", "00", "00", "00"), machine.productKeys.toList())
        // The status answer reaches onTelegramReceived as text that names its PIE and MI.
        assertTrue(received.any { it.contains("PIE[68]") && it.contains("MI[01]") })
    }

    @Test
    fun `info messages come in three groups, and warnings block the displays`() {
        // two warnings (18, 24), no service message, one error (5)
        fake.answers["0D"] = "02121800" + "0105"
        // Flag 0x04 is the case the test relies on to make the machine fetch the info messages
        // (0D) and block the displays.
        fake.answers["01"] = status(flags = 0x04)
        start()

        // 16 is the telegram that carries the blocked screen.
        eventually { fake.receivedWith("16").isNotEmpty() }
        // The two warning codes, 12 and 18 hex, are 18 and 24 in decimal, hence W-018 and W-024;
        // the error code 05 gives E-005.
        assertEquals(listOf("W-018", "W-024"), machine.status.warnings.toList())
        assertEquals(emptyList<String>(), machine.status.serviceMessages.toList())
        assertEquals(listOf("E-005"), machine.status.errors.toList())
        val blocked = fake.receivedWith("16").first().second
        // The same slice of the value that FakeMachine reads as the mode of an 18 telegram; 0001
        // is expected here.
        assertEquals("0001", blocked.getValue().substring(12, 16))
        assertTrue(blocked.getData().contains("696D675F6F75746F66736572766963652E6A7067"))   // img_outofservice.jpg
        // Both displays must reach Blocked, not only the first.
        eventually { machine.displays.all { it.state.get() == Display.State.Blocked } }
    }

    @Test
    fun `a telegram that fails on the input thread fails its caller, and the status polling goes on`() {
        fake.answers["01"] = status()
        start()
        fake.awaitTelegram("01")

        // a telegram typed on the dashboard with a packet type that execute does not handle
        val typed = Executors.newSingleThreadExecutor().submit { machine.input("6A", "01", "0000", "") }
        // The input runs on its own executor so that a failure thrown back to the caller shows as
        // an ExecutionException from get; the 10-second limit stops the test hanging if the call
        // never returns.
        val failure = assertThrows(ExecutionException::class.java) { typed.get(10, TimeUnit.SECONDS) }

        // The cause is the error raised on the input thread, handed back to the caller unchanged.
        assertTrue(failure.cause is NotImplementedError)
        val polled = fake.receivedWith("01").size
        // More than one further poll shows the failure did not stop the status polling.
        eventually { fake.receivedWith("01").size > polled + 1 }
    }

    @Test
    fun `a product made on a display returns its product dump, decoded`() {
        fake.answers["01"] = status()
        // Cameo is the only model these tests build the dump with.
        start(MachineModel.Cameo)
        fake.awaitTelegram("01")
        // Each field is a four-digit hex word, so day 17 becomes 0011 and year 2026 becomes 07EA;
        // the next words give second 5, minute 10 and hour 14, as asserted below. The 15 words at
        // the end run from 10 to 150, and airQuantity is expected to be 150.
        val dump = "%04X".format(17) + "%04X".format(12) + "%04X".format(2026) + "0005000A000E" +
            "0001000200030004" + "00" + "00A0009E00180028005D" + "03" + "01" + "02" + "01" + "00" + "00" +
            (1..15).joinToString("") { "%04X".format(it * 10) }
        fake.answers["14"] = "0300"                          // product type Espresso, process coffee
        // The dump is answered to command 10; per the assertions, 00A0 (160) in the dump is
        // expected as powderQuantity.
        fake.answers["10"] = dump

        // Set by the background thread once doProduct returns.
        var made: ProductDump? = null
        // doProduct blocks until the dump is ready, so it runs on its own thread while the test
        // drives the fake.
        Thread { made = machine.doProduct(Display.Position.Left, "02") }.start()
        // The dump-ready flag is set only after the 13 request is seen, so the machine is already
        // waiting for it.
        fake.awaitTelegram("13")
        fake.answers["01"] = status(flags = 0x02)           // product dump ready
        eventually { made != null }
        val product = made!!

        assertEquals("02", product.key)
        assertEquals(Display.Position.Left, product.displayPosition)
        assertEquals(ProductState.Finished, product.state)
        assertEquals(ProductType.Coffee, product.productType)
        assertEquals(listOf(17, 12, 2026, 5, 10, 14), listOf(product.day, product.month, product.year, product.second, product.minute, product.hour))
        assertEquals(160, product.powderQuantity)
        assertTrue(product.doubleProd)
        assertEquals(150, product.airQuantity)
        // The 13 telegram's value slice and its data padded to four digits must read 00000002
        // together for the left display and key 02.
        assertEquals("00000002", fake.receivedWith("13").first().second.getValue().substring(12, 16) + fake.receivedWith("13").first().second.getData().padStart(4, '0'))
    }
}
