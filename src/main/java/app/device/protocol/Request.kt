package app.device.protocol

import java.util.concurrent.atomic.AtomicInteger

/**
 * The fields of one telegram to send, as hex strings. PrivetecMachine's `execute()` fills in the
 * packet number, addresses, data length and CRC, sends it and reads the answer.
 */
class Request {
    var pip: String? = null
    var pie: String? = null
    var pn: String? = null
    var sa: String? = null
    var da: String? = null
    var mi: String? = null
    var mp: String? = null
    var dl: String? = null
    var data: String = ""
    var crc: String? = null

    /**
     * Sets the API command: commands that the machine answers with data go as requests (6C, one
     * acknowledge and one answer), the others as commands (68, acknowledged only).
     */
    fun execute(command: ApiCommand) {
        pie = if (command in answered) PacketType.Request.hex else PacketType.Command.hex
        mi = command.hex
        if (mp == null) mp = "0000"
    }

    /**
     * Sets [data] to the elements, one after another, each as
     * `type (1 byte) | length of what follows (2 bytes, high first) | fields`:
     * - 01 Label: width, height, x, y (2 bytes each), font size, font style, text align (1 byte
     *   each), font colour, background colour (3 bytes each), length of the picture name (1 byte),
     *   picture name (UTF-8), then the text (UTF-8, as in contentHex);
     * - 02 Image, a QR code of its content: size, x, y (2 bytes each), then the content;
     * - 03 QRCode, a product's menu text: size (2 bytes), product key (1 byte), then the text;
     * - 04 Button, a picture stored on the machine: its file name (UTF-8);
     * - 05 Menu, a button: menu id (2 bytes), then its label and any extra label, each encoded as
     *   an element;
     * - 06 Parameter: number (2 bytes), index (1 byte), then the value.
     * Coordinates and sizes of Int.MAX_VALUE (none of their own) go as FFFF.
     */
    fun execute(elements: Array<DataElement>) {
        data = elements.joinToString("") { it.encode() }
    }

    companion object {
        /** Packet numbers of the telegrams sent, one after another. */
        val counter = AtomicInteger()

        private val answered = setOf(
            ApiCommand.GetApiVersion, ApiCommand.GetStatus, ApiCommand.GetRequests,
            ApiCommand.GetInfoMessages, ApiCommand.GetProductDump, ApiCommand.GetSensorValues,
            ApiCommand.GetProductParameters, ApiCommand.GetMachineCounters,
            ApiCommand.GetBlockedScreenState, ApiCommand.CustomScreenState, ApiCommand.GetOrder
        )
    }
}

/** The hex string left-padded with zeros to [bytes] bytes. */
fun String.toFieldHex(bytes: Int): String = uppercase().padStart(bytes * 2, '0')

private fun Int.field(bytes: Int) = String.format("%0${bytes * 2}X", if (this == Int.MAX_VALUE) (1 shl (bytes * 8)) - 1 else this)

private fun String.textHex() = toByteArray(Charsets.UTF_8).joinToString("") { String.format("%02X", it) }

private fun element(type: Int, fields: String) = type.field(1) + (fields.length / 2).field(2) + fields

/** This element in the encoding of [Request.execute]. */
fun DataElement.encode(): String = when (this) {
    is DataElement.Label -> {
        val picture = image?.contentHex?.textHex().orEmpty()
        element(
            1,
            width.field(2) + height.field(2) + x.field(2) + y.field(2) + fontSize.field(1) +
                fontStyle.value.field(1) + textAlign.value.field(1) + fontColorRGB.toFieldHex(3) +
                backgroundColorRGB.toFieldHex(3) + (picture.length / 2).field(1) + picture + contentHex
        )
    }
    is DataElement.Image -> element(2, width.field(2) + x.field(2) + y.field(2) + contentHex)
    is DataElement.QRCode -> element(3, size.field(2) + productKey.toFieldHex(1) + data)
    is DataElement.Button -> element(4, contentHex.textHex())
    is DataElement.Menu -> element(5, menuId.field(2) + label.encode() + extraLabel?.encode().orEmpty())
    is DataElement.Parameter -> element(6, number.field(2) + index.toFieldHex(1) + value)
}
