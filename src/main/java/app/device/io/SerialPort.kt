package app.device.io

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * A serial device file, read on a thread of its own: every chunk read goes to
 * [Listener.onDataReceived]. The line is put into raw mode at [baudRate] with `stty`.
 */
class SerialPort(
    private val file: File,
    private val baudRate: Int,
    private val bufferSize: Int,
    private val listener: Listener
) {
    interface Listener {
        enum class Status { NoSuchDevice, NoPermission, CannotOpen }

        fun onDataReceived(input: ByteArray)

        fun onSuccessOpened(device: File)

        fun onFailOpen(device: File, status: Status)
    }

    @Volatile
    private var output: FileOutputStream? = null

    @Volatile
    private var reader: Thread? = null

    /** Opens the device and starts reading; false when it cannot be opened. */
    @Synchronized
    fun open(): Boolean {
        if (output != null) return true
        when {
            !file.exists() -> return failed(Listener.Status.NoSuchDevice)
            !file.canRead() || !file.canWrite() -> return failed(Listener.Status.NoPermission)
        }
        configure()
        val input = try {
            output = FileOutputStream(file)
            FileInputStream(file)
        } catch (e: IOException) {
            output?.close()
            output = null
            return failed(Listener.Status.CannotOpen)
        }
        reader = Thread({
            val buffer = ByteArray(bufferSize)
            try {
                while (!Thread.currentThread().isInterrupted) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    if (read > 0) listener.onDataReceived(buffer.copyOf(read))
                }
            } catch (e: IOException) {
                // closed
            } finally {
                input.close()
            }
        }, "serial-${file.name}").apply {
            isDaemon = true
            start()
        }
        listener.onSuccessOpened(file)
        return true
    }

    fun send(bytes: ByteArray) {
        val stream = output ?: throw IOException("serial port ${file.path} is not open")
        synchronized(stream) {
            stream.write(bytes)
            stream.flush()
        }
    }

    @Synchronized
    fun close() {
        reader?.interrupt()
        reader = null
        output?.close()
        output = null
    }

    private fun failed(status: Listener.Status): Boolean {
        listener.onFailOpen(file, status)
        return false
    }

    /** Raw 8-bit line at the baud rate; a device that takes no settings is used as it is. */
    private fun configure() {
        try {
            ProcessBuilder("stty", "-F", file.path, baudRate.toString(), "raw", "-echo")
                .redirectErrorStream(true).start().waitFor(5, TimeUnit.SECONDS)
        } catch (e: IOException) {
            // no stty here
        }
    }
}
