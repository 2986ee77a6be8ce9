package app.utils

object HexDigits {
    /** The hex digits, upper case, by value. */
    val digits = "0123456789ABCDEF".toCharArray()

    fun toHex(byte: Byte): String {
        val i = byte.toInt() and 0xff
        return "${digits[i ushr 4]}${digits[i and 0xf]}"
    }
}
