package app.testing

import app.device.protocol.Crc
import app.device.protocol.Telegram
import app.device.protocol.TelegramFormatter
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The machine's end of a pseudo-terminal pair made by socat: it records each telegram the app
 * sends, acknowledges it (6A) and answers requests (6C) with a 68 telegram whose data comes from
 * [answers] by command (MI).
 */
class FakeMachine(link: String? = null) : Closeable {
    private val dir: File = Files.createTempDirectory("serial").toFile()

    /** The app's end: at [link] (a serial device path the app's DeviceFinder lists) when given. */
    val appSide = File(link ?: File(dir, "ttyApp").path)
    private val machineSide = File(dir, "ttyMachine")
    private val socat = ProcessBuilder(
        "socat", "pty,raw,echo=0,link=${appSide.path}", "pty,raw,echo=0,link=${machineSide.path}"
    ).redirectErrorStream(true).start()

    /** Answer data by command, hex. */
    val answers = Collections.synchronizedMap(
        mutableMapOf(
            "00" to "010203",                       // API version 1.2.3
            "01" to "00".repeat(19),                // status: nothing set
            "0D" to "000000",                       // no info messages
            "14" to "0000",                         // product parameters: coffee
            "17" to "00"                            // blocked screen state: idle
        )
    )

    /** The telegrams received as sent on the wire (stuffed, framed hex) and parsed. */
    val received: MutableList<Pair<String, Telegram>> = CopyOnWriteArrayList()

    private val reader: Thread

    init {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!(appSide.exists() && machineSide.exists())) {
            check(System.nanoTime() < deadline) { "socat made no pseudo-terminals" }
            Thread.sleep(20)
        }
        val input = FileInputStream(machineSide)
        val output = FileOutputStream(machineSide)
        reader = Thread {
            var hex = StringBuilder()
            val buffer = ByteArray(1024)
            try {
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    for (i in 0 until read) {
                        val byte = "%02X".format(buffer[i])
                        if (byte == "01") hex = StringBuilder()
                        hex.append(byte)
                        if (byte == "04") {
                            val wire = hex.toString()
                            // DATA may be longer than the 255 bytes that Telegram(hex) reads, so the
                            // fields are cut at their places after unstuffing
                            val body = TelegramFormatter.parse(wire.substring(2, wire.length - 2))
                            val telegram = Telegram(
                                body.substring(0, 2), body.substring(2, 4), body.substring(4, 6), body.substring(6, 8),
                                body.substring(8, 10), body.substring(10, 12), body.substring(12, 16),
                                body.substring(16, 20), body.substring(20, body.length - 4), body.takeLast(4)
                            )
                            received.add(wire to telegram)
                            if (telegram.getMi() == "18") showCustomScreen(telegram.getValue().substring(12, 16).toInt(16))
                            output.write(reply(telegram, "6A", ""))
                            if (telegram.getPie() == "6C") {
                                val answer = if (telegram.getMi() == "19") customScreenState() else answers[telegram.getMi()]
                                output.write(reply(telegram, "68", answer ?: ""))
                            }
                            output.flush()
                            hex = StringBuilder()
                        }
                    }
                }
            } catch (e: Exception) {
                // closed
            }
        }.apply {
            isDaemon = true
            start()
        }
    }

    /** Custom screens shown on the left and right display, answered to CustomScreenState (19). */
    private val showing = intArrayOf(0, 0)

    /** A button pressed on a display, reported once. */
    private val pressed = intArrayOf(0, 0)

    private fun showCustomScreen(mode: Int) {
        when (mode) {
            0 -> showing.fill(0)
            1, 3 -> showing[mode / 2] = 1
            2, 4 -> showing[mode / 2 - 1] = 0
        }
    }

    @Synchronized
    private fun customScreenState() = "%02X%02X%02X%02X".format(showing[0], showing[1], pressed[0], pressed[1]).also { pressed.fill(0) }

    /** A customer presses [button] on [display] (0 left, 1 right). */
    @Synchronized
    fun press(display: Int, button: Int) {
        pressed[display] = button
    }

    /** The telegrams received with this command (MI). */
    fun receivedWith(mi: String) = received.filter { it.second.getMi() == mi }

    fun awaitTelegram(mi: String, seconds: Long = 20): Pair<String, Telegram> {
        eventually(seconds) { receivedWith(mi).isNotEmpty() }
        return receivedWith(mi).last()
    }

    override fun close() {
        socat.destroy()
        socat.waitFor(5, TimeUnit.SECONDS)
        appSide.delete()
        dir.deleteRecursively()
    }

    companion object {
        /** The answer to [request] from the machine (addresses swapped), stuffed and framed. */
        fun reply(request: Telegram, pie: String, data: String): ByteArray {
            val mp = "0000"
            val dl = "%04X".format(data.length / 2)
            val content = "00$pie${request.getPn()}4142${request.getMi()}$mp$dl$data"
            val crc = "%04X".format(Crc.checksum(Crc.Algorithm.Default, bytes(content)))
            val telegram = Telegram("00", pie, request.getPn(), "41", "42", request.getMi(), mp, dl, data, crc)
            return bytes(telegram.getStuffedAndShifted())
        }

        fun bytes(hex: String) = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
