/*
 * Turns a hopper code, given as hex text or a byte, into a hopper by ordinal; 0xFF and any unknown
 * code give Undef.
 */
package app.device.protocol

enum class BeanHopper {

    Front,
    Rear,
    Mix,
    PowderChute,
    Max,
    Undef;

    companion object {

        fun fromHex(hex: String): BeanHopper {
            val code = hex.toInt(16)
            return byCode[code] ?: Undef
        }

        fun fromByte(b: Byte) = fromHex(String.format("%02X", b))

        private val byCode = values()
            .associateBy{ if (it == Undef) 0xff else it.ordinal }

    }

}
