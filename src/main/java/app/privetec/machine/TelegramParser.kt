/*
 * Splits a chunk of received bytes into telegrams, each running from an 01 byte to an 04 byte and
 * kept as uppercase two-digit hex text. An unfinished telegram is carried to the next chunk
 * through machine.lastInput. Command replies are stored by packet number and release its lock.
 * ACKs only release the lock.
 */
package app.privetec.machine

import app.device.protocol.PacketType
import app.device.protocol.Telegram
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference

/**
 * Dispatch incoming telegrams to proper consumers (threads).
 */
internal class TelegramParser(
    private val connectionRef: WeakReference<PrivetecMachine>,
    private val bytes: ByteArray
) : Runnable {

    override fun run() {
        val machine = connectionRef.get() ?: return
        // Resumes the telegram left unfinished by the previous chunk.
        var input = machine.lastInput.get()
        var octet: String
        for (b in bytes) {
            octet = "%02X".format(b)

            // Check the octet is a start or stop byte
            if (octet == "01") {
                // An 01 byte drops any partial text and starts a new telegram.
                input = octet
                continue
            }
            input += octet
            // Bytes are only accumulated until the 04 stop byte; e.g. 01 0A 04 builds "010A04".
            if (octet != "04") continue

            try {
                // Parse telegram
                val telegram = Telegram(input)
                when (PacketType.fromHex(telegram.getPie())) {
                    PacketType.Command -> {
                        // The reply is stored before the lock for its packet number is released.
                        machine.responses.put(telegram.getPn(), telegram)
                        machine.releaseLock(telegram.getPn())
                    }
                    PacketType.ACK -> {
                        machine.releaseLock(telegram.getPn())
                    }
                    PacketType.NACK -> {
                        Logger.w("unacknowledged telegram@$telegram")
                    }
                    else -> {
                        Logger.i("TODO: not yet support this packet type@${telegram.getPie()}\ntelegram@$telegram")
                    }
                }

                // Notify
                machine.weakListener.get()?.onTelegramReceived(telegram.getDebug())
            } catch (x: Exception) {
                // A telegram that fails to parse is dropped; the rest of the chunk is still read.
                Logger.w("invalid telegram@$input: $x")
            }

            // Reset
            input = ""
        }
        // Only a non-empty partial telegram is saved for the next chunk.
        if (input.isNotEmpty()) machine.lastInput.set(input)
    }
}
