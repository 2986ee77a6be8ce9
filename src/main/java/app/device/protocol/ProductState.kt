/*
 * Turns a machine status code, given as hex text or a raw byte, into a state by its ordinal.
 */
package app.device.protocol

enum class ProductState {
    Finished, Stopped, AbortedByMachine, AbortedByUser;

    companion object {
        private val valuesByCode = values().associateBy { it.ordinal }

        /**
         * Only codes 0 to 3 map; any other code throws.
         */
        fun fromHex(hex: String): ProductState = requireNotNull(valuesByCode[hex.toInt(16)])
        fun fromByte(byte: Byte): ProductState = fromHex("%02X".format(byte))
    }
}
