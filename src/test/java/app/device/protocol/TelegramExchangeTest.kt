/*
 * Sends one telegram through PrivetecMachine to a FakeMachine under Robolectric. It then checks
 * both the bytes on the wire and the Telegram parsed back from them. The frame must open with 01
 * and close with 04, with neither byte appearing raw in between. The parsed value must end in a
 * CRC over everything before it.
 */
package app.device.protocol

import android.app.Application
import app.privetec.machine.Display
import app.privetec.machine.PrivetecMachine
import app.testing.FakeMachine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TelegramExchangeTest {

    private class Listener : PrivetecMachine.Listener {
        val sent: MutableList<String> = Collections.synchronizedList(ArrayList())
        override fun onButtonPressed(button: Int, position: Display.Position) {}
        override fun onTelegramReceived(telegram: String) {}
        override fun onProductOrdered(productKey: String, position: Display.Position) {}
        override fun onMessage(message: String) { sent.add(message) }
        override val orderElements: Array<DataElement>? = null
        override val blockedMessage: DataElement.Button? = null
        override val initialScreen: Array<DataElement>? = null
        override fun onStatusChanged() {}
    }

    @Test
    fun `a telegram sent through Request execute is framed, stuffed and checksummed so Telegram parses it back`() {
        FakeMachine().use { fake ->
            val listener = Listener()
            val machine = PrivetecMachine(fake.appSide, MachineModel.Cameo, listener)
            try {
                // data with bytes that must be escaped: SOH, DLE, EOT
                machine.input("68", "18", "0001", "00011004")

                val (wire, telegram) = fake.awaitTelegram("18")
                // Drops one byte, two hex digits, from each end: the frame markers.
                val body = wire.substring(2, wire.length - 2)
                assertTrue(wire.startsWith("01") && wire.endsWith("04"))
                // chunked(2) compares whole bytes only, so a 0 ending one byte followed by a 1
                // starting the next is not a false hit.
                assertFalse("special bytes are stuffed", body.chunked(2).any { it == "01" || it == "04" })
                assertTrue(body.contains("1041") && body.contains("1050") && body.contains("1044"))

                assertEquals("00", telegram.getRaw().substring(2, 4))
                assertEquals("68", telegram.getPie())
                assertEquals("18", telegram.getMi())
                assertEquals("00011004", telegram.getData())
                val value = telegram.getValue()
                // The last four hex digits, two bytes, are the checksum, and content is everything
                // it covers.
                val content = value.dropLast(4)
                assertEquals("4241", content.substring(6, 10))        // SA 42, DA 41
                assertEquals("00010004", content.substring(12, 20))  // MP 0001, DL 4 bytes
                assertEquals("%04X".format(Crc.checksum(Crc.Algorithm.Default, FakeMachine.bytes(content))), value.takeLast(4))
                // The listener's logged messages must show the same MI and data the test sent.
                assertTrue(listener.sent.any { it.contains("MI[18]") && it.contains("DATA[00011004]") })
            } finally {
                // Runs even when an assertion fails, so the port and both threads do not outlive
                // the test.
                machine.serialPort.close()
                machine.inputThread.quit()
                machine.outputThread.quit()
            }
        }
    }
}
