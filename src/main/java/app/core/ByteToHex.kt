/*
 * Turns a byte into two hex digit characters, high nibble first.
 */
package app.core

import app.utils.HexDigits

internal class ByteToHex : (Byte) -> String {
    override fun invoke(byte: Byte): String = CharArray(2).apply {
        // Masking turns -1 into 255, so both indexes stay within 0..15.
        var i = byte.toInt() and 0xff

        this[0] = HexDigits.digits[i ushr 4]
        this[1] = HexDigits.digits[i and 0xf]
    }.let(::String)

    internal companion object {
        val instance = ByteToHex()
    }
}
